/*
 * Models a headset's screen and lens and derives rendering bounds from them. Distortion is an odd
 * polynomial in radius: evaluatePolynomial applies it, inversePolynomial inverts it at one value,
 * and fitPolynomial fits a whole inverse by least squares through solveNormalEquations and
 * solveLinearSystem. The computeFovBounds methods fill a left, top, right, bottom array of tangent
 * bounds that computeViewport turns into a rectangle in fractions of the screen.
 */
package com.baidu.vr.phoenix.optics;

public class DeviceParams {

    public static final Screen DEFAULT_SCREEN = new Screen(0.11f, 0.062f, 0.004f);
    /**
     * The fourth argument is a least-squares inverse of the same coefficients, fitted over radii
     * up to 1 with 100 samples.
     */
    public static final Lens DEFAULT_LENS = new Lens(
            new Lens.LensGeometry(0.064f, 0.035f, 0.039f, 1),
            new Lens.FieldOfView(60, 60, 60, 60),
            new Lens.Polynomial(new float[]{0.34f, 0.55f}),
            fitPolynomial(new float[]{0.34f, 0.55f}, 1.0f, 100));

    /**
     * Must follow DEFAULT_SCREEN and DEFAULT_LENS, since static fields initialise in textual order
     * and an earlier position would capture nulls.
     */
    public static final DeviceParams DEFAULT = new DeviceParams(DEFAULT_SCREEN, DEFAULT_LENS);

    public Screen screen;
    public Lens lens;
    private boolean enabled = false;

    public DeviceParams(Screen screen, Lens lens) {
        this.screen = screen;
        this.lens = lens;
    }

    /**
     * Computes x·(1 + k0·x² + k1·x⁴ + …) by Horner's rule in x². With {0.34, 0.55} and x = 1, sum
     * becomes 0.55, then 0.89, and the result is 1.89; no coefficients returns x.
     */
    public static float evaluatePolynomial(Lens.Polynomial poly, float x) {
        float s2 = x * x;
        float sum = 0;
        for (int i = poly.coefficients.length - 1; i >= 0; i--) {
            sum += poly.coefficients[i];
            sum *= s2;
        }
        return (sum + 1) * x;
    }

    /**
     * Solves evaluatePolynomial(poly, x) = y, looping until successive estimates differ by at most
     * 0.0001. With the default coefficients and y = 1.89, the first step lands exactly on x = 1
     * and the loop stops.
     */
    public static float inversePolynomial(Lens.Polynomial poly, float y) {
        // secant method, starting from x = 0 and x = 1
        float x0 = 0;
        float x1 = 1;
        float y0 = y - evaluatePolynomial(poly, 0);
        float dx;

        while (Math.abs(dx = x1 - x0) > 0.0001f) {
            float y1 = y - evaluatePolynomial(poly, x1);
            float x2 = x1 - y1 * (dx / (y1 - y0));

            y0 = y1;
            x0 = x1;
            x1 = x2;
        }
        return x1;
    }

    public static Lens.Polynomial fitPolynomial(float[] coefficients, float maxRadius, int samples) {
        return fitPolynomial(new Lens.Polynomial(coefficients), maxRadius, samples);
    }

    /**
     * Fits six coefficients c so that evaluatePolynomial(c, evaluatePolynomial(poly, r)) ≈ r for r
     * sampled in (0, maxRadius], giving an approximate inverse in the same polynomial form.
     */
    public static Lens.Polynomial fitPolynomial(Lens.Polynomial coefficients, float maxRadius, int samples) {

        int order = 6;
        double[][] mat = new double[samples][order];
        double[] vec = new double[samples];

        for (int n = 0; n < samples; n++) {
            double sampleR = (n + 1) * maxRadius / samples;
            double distortR = evaluatePolynomial(coefficients, (float) sampleR);

            double r = distortR;
            // Column j holds d^(2j+3) for the distorted radius d, that is d³ through d¹³, the
            // terms coefficient j adds in evaluatePolynomial; the target omits the plain d term,
            // which the +1 there supplies.
            for (int j = 0; j < order; ++j) {
                r *= (distortR * distortR);
                mat[n][j] = r;
            }

            vec[n] = sampleR - distortR;
        }

        double[] solution = solveNormalEquations(mat, vec);

        float[] result = new float[solution.length];

        for (int i = 0; i < solution.length; i++) {
            result[i] = (float) solution[i];
        }
        return new Lens.Polynomial(result);
    }

    /**
     * Gaussian elimination without row swaps, in place on A and y, then back substitution, so each
     * pivot A[i][i] must be nonzero. Entries below the diagonal are never cleared because back
     * substitution reads only the upper triangle.
     */
    private static double[] solveLinearSystem(double[][] A, double[] y) {
        int n = A.length;

        for (int i = 0, k = n - 1; i < k; i++) {

            int i1 = i + 1;

            for (int j = i1; j < n; j++) {
                double c = A[j][i] / A[i][i];
                for (int p = i1; p < n; p++)
                    A[j][p] -= c * A[i][p];
                y[j] -= c * y[i];
            }
        }
        double[] x = new double[n];
        for (int i = n - 1; i >= 0; i--) {
            double sum = y[i];
            for (int j = i + 1; j < n; j++)
                sum -= A[i][j] * x[j];
            x[i] = sum / A[i][i];
        }
        return x;
    }

    /**
     * Least squares: forms AᵀA and Aᵀy and solves that square system; returns null when A's row
     * count differs from y's length.
     */
    private static double[] solveNormalEquations(double[][] A, double[] y) {

        int m = A.length;
        int n = A[0].length;

        if (m != y.length)
            return null;

        double[][] N = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double s = 0;
                for (int k = 0; k < m; ++k) {
                    s += A[k][i] * A[k][j];
                }
                N[j][i] = s;
            }
        }

        double[] b = new double[n];
        for (int i = 0; i < n; i++) {
            double s = 0;
            for (int k = 0; k < m; ++k) {
                s += A[k][i] * y[k];
            }
            b[i] = s;
        }

        return solveLinearSystem(N, b);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getVerticalOffset() {
        float direction = lens.geometry.direction;
        return (lens.geometry.screenDistance - screen.gap - screen.height / 2f) * direction;
    }

    /**
     * Writes the tangent bounds left, top, right, bottom into fov[0..3], taking per side the
     * tighter of the lens's rated angle and the screen edge pushed through the distortion; left
     * and bottom are negative, so max picks the tighter there and min does on the positive sides.
     */
    public void computeFovBoundsTangent(float[] fov) {

        float leftDist = (float) Math.tan(-Math.toRadians(lens.fieldOfView.left));
        float topDist = (float) Math.tan(Math.toRadians(lens.fieldOfView.top));
        float rightDist = (float) Math.tan(Math.toRadians(lens.fieldOfView.right));
        float bottomDist = (float) Math.tan(-Math.toRadians(lens.fieldOfView.bottom));

        float halfWidth = screen.width / 4f;
        float halfHeight = screen.height / 2f;

        // Each eye gets half the screen, so halfWidth is a quarter of it; eyePos is the lens
        // centre measured from the middle of that eye's area, putting the edges at eyePos ± the
        // half sizes.
        float eyePosX = lens.geometry.separation / 2f - halfWidth;
        float eyePosY = -1 * getVerticalOffset();

        float leftDist2 = evaluatePolynomial(lens.distortion, (eyePosX - halfWidth) / lens.geometry.scale);
        float topDist2 = evaluatePolynomial(lens.distortion, (eyePosY + halfHeight) / lens.geometry.scale);
        float rightDist2 = evaluatePolynomial(lens.distortion, (eyePosX + halfWidth) / lens.geometry.scale);
        float bottomDist2 = evaluatePolynomial(lens.distortion, (eyePosY - halfHeight) / lens.geometry.scale);

        fov[0] = Math.max(leftDist, leftDist2);
        fov[1] = Math.min(topDist, topDist2);
        fov[2] = Math.min(rightDist, rightDist2);
        fov[3] = Math.max(bottomDist, bottomDist2);
    }

    /**
     * Same bounds with the distortion taken the other way: rated angles go through
     * inversePolynomial, screen edges are only divided by scale, and the tighter side is kept.
     */
    public void computeFovBoundsDirect(float[] fov) {

        float leftAngle = inversePolynomial(lens.distortion, (float) Math.tan(-Math.toRadians(lens.fieldOfView.left)));
        float topAngle = inversePolynomial(lens.distortion, (float) Math.tan(Math.toRadians(lens.fieldOfView.top)));
        float rightAngle = inversePolynomial(lens.distortion, (float) Math.tan(Math.toRadians(lens.fieldOfView.right)));
        float bottomAngle = inversePolynomial(lens.distortion, (float) Math.tan(-Math.toRadians(lens.fieldOfView.bottom)));

        float halfWidth = screen.width / 4f;
        float halfHeight = screen.height / 2f;

        float eyePosX = lens.geometry.separation / 2f - halfWidth;
        float eyePosY = -1 * getVerticalOffset();

        float leftDist = (eyePosX - halfWidth) / lens.geometry.scale;
        float topDist = (eyePosY + halfHeight) / lens.geometry.scale;
        float rightDist = (eyePosX + halfWidth) / lens.geometry.scale;
        float bottomDist = (eyePosY - halfHeight) / lens.geometry.scale;

        fov[0] = Math.max(leftAngle, leftDist);
        fov[1] = Math.min(topAngle, topDist);
        fov[2] = Math.min(rightAngle, rightDist);
        fov[3] = Math.max(bottomAngle, bottomDist);
    }

    /**
     * Turns tangent bounds back into screen distance by scaling with lens.geometry.scale and
     * shifting to the lens centre, then divides by the screen size. With screen width 0.11 and
     * separation 0.064, baseX is 0.023, and fov[0] = -1, fov[2] = 1 at scale s give a width of
     * 2s/0.11.
     */
    public Rect computeViewport(float[] fov) {

        float distance = lens.geometry.scale;
        float separation = lens.geometry.separation;

        float baseX = (screen.width - separation) / 2f;
        float baseY = getVerticalOffset() + screen.height / 2f;

        float left = distance * fov[0] + baseX;
        float top = distance * fov[1] + baseY;
        float right = distance * fov[2] + baseX;
        float bottom = distance * fov[3] + baseY;

        float leftOffset = left / screen.width;
        float bottomOffset = bottom / screen.height;
        float width = right / screen.width - leftOffset;
        float height = top / screen.height - bottomOffset;
        return new Rect(leftOffset, bottomOffset, width, height);
    }

    public static class Rect {
        public float x, y;
        public float width, height;

        public Rect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public enum Alignment {
        Left,
        Right,
        Center
    }
}
