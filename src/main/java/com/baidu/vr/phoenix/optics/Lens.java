package com.baidu.vr.phoenix.optics;

/**
 * A viewer's lenses: their placement, field of view, distortion and its fitted inverse.
 */
public class Lens {
    public LensGeometry geometry;
    public FieldOfView fieldOfView;
    public Polynomial distortion;
    public Polynomial inverse;

    public Lens(LensGeometry geometry, FieldOfView fieldOfView, Polynomial distortion, Polynomial inverse) {
        this.geometry = geometry;
        this.fieldOfView = fieldOfView;
        this.distortion = distortion;
        this.inverse = inverse;
    }

    /**
     * Distances in metres; direction is 1 or -1, the side of the screen the lens centre lies on.
     */
    public static class LensGeometry {
        public float separation;
        public float screenDistance;
        public float scale;
        public int direction;

        public LensGeometry(float separation, float screenDistance, float scale, int direction) {
            this.separation = separation;
            this.screenDistance = screenDistance;
            this.scale = scale;
            this.direction = direction;
        }
    }

    /**
     * Half angles in degrees.
     */
    public static class FieldOfView {
        public float left;
        public float right;
        public float top;
        public float bottom;

        public FieldOfView(float left, float right, float top, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Coefficients of the even powers of r after 1, as DeviceParams.evaluatePolynomial reads them.
     */
    public static class Polynomial {
        public float[] coefficients;

        public Polynomial(float[] coefficients) {
            this.coefficients = coefficients;
        }
    }
}
