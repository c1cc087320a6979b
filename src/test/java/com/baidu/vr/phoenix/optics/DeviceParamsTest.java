/*
 * Checks the lens math of DeviceParams, and Transform's reset, against fixed numbers. The
 * distortion polynomial is evaluated, inverted, and round-tripped through the default lens's
 * fitted inverse. The default parameters then give field-of-view bounds, both as tangents and as
 * undistorted values, plus a viewport built from the tangents. A lens with a narrow top angle
 * shows that each bound slot is limited on its own.
 */
package com.baidu.vr.phoenix.optics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceParamsTest {
    /**
     * The test treats these coefficients as the default lens's distortion: the round trip and the
     * bound checks below pair them with DeviceParams.DEFAULT.
     */
    private static final Lens.Polynomial DISTORTION = new Lens.Polynomial(new float[]{0.34f, 0.55f});

    @Test
    public void polynomialEvaluatesInvertsAndFits() {
        // The expected values fit r·(1 + 0.34r² + 0.55r⁴): at r = 1 that is 1.89, and at r = 0.5
        // it is 0.5·(1 + 0.085 + 0.034375) ≈ 0.5597. With no coefficients the input comes back
        // unchanged.
        assertEquals(1.89f, DeviceParams.evaluatePolynomial(DISTORTION, 1f), 1e-5f);
        assertEquals(0.5597f, DeviceParams.evaluatePolynomial(DISTORTION, 0.5f), 1e-4f);
        assertEquals(0.7f, DeviceParams.evaluatePolynomial(new Lens.Polynomial(new float[0]), 0.7f), 0f);

        // Inversion must recover the radius from those two outputs to within 1e-3.
        assertEquals(1f, DeviceParams.inversePolynomial(DISTORTION, 1.89f), 1e-3f);
        assertEquals(0.5f, DeviceParams.inversePolynomial(DISTORTION, 0.5597f), 1e-3f);

        Lens.Polynomial inverse = DeviceParams.DEFAULT.lens.inverse;
        assertEquals(6, inverse.coefficients.length);
        // The fitted six-coefficient inverse must undo the distortion to within 0.02 at each 0.1
        // step across the range.
        for (float r = 0.1f; r <= 1f; r += 0.1f) {
            float distorted = DeviceParams.evaluatePolynomial(DISTORTION, r);
            assertEquals(r, DeviceParams.evaluatePolynomial(inverse, distorted), 0.02f);
        }
    }

    @Test
    public void fovBoundsAndViewport() {
        DeviceParams params = DeviceParams.DEFAULT;
        assertEquals(0f, params.getVerticalOffset(), 1e-6f);

        float[] tangent = new float[4];
        params.computeFovBoundsTangent(tangent);
        // Each bound is the more limiting of the lens angle and the distorted screen edge.
        assertEquals(Math.max(-1.7320508f, DeviceParams.evaluatePolynomial(DISTORTION, (0.032f - 0.055f) / 0.039f)),
                tangent[0], 1e-5f);
        assertEquals(Math.min(1.7320508f, DeviceParams.evaluatePolynomial(DISTORTION, 0.031f / 0.039f)),
                tangent[1], 1e-5f);
        // Slots 0 and 3 are negative and slots 1 and 2 positive, so each pair spans zero.
        assertTrue(tangent[0] < 0 && tangent[1] > 0 && tangent[2] > 0 && tangent[3] < 0);

        float[] direct = new float[4];
        // Direct bounds are radii before distortion: slot 1 is the smaller of the inverted
        // 1.7320508 and 0.031 / 0.039.
        params.computeFovBoundsDirect(direct);
        assertEquals(Math.min(DeviceParams.inversePolynomial(DISTORTION, 1.7320508f), 0.031f / 0.039f),
                direct[1], 1e-4f);

        // Each viewport edge is 0.039 times a tangent plus an offset, divided by 0.11 horizontally
        // or 0.062 vertically. Here baseX is (0.11 − 0.064) / 2 = 0.023, and width and height are
        // the far edge minus the near one.
        DeviceParams.Rect viewport = params.computeViewport(tangent);
        float baseX = (0.11f - 0.064f) / 2f;
        assertEquals((0.039f * tangent[0] + baseX) / 0.11f, viewport.x, 1e-5f);
        assertEquals((0.039f * tangent[3] + 0.031f) / 0.062f, viewport.y, 1e-5f);
        assertEquals((0.039f * tangent[2] + baseX) / 0.11f - viewport.x, viewport.width, 1e-5f);
        assertEquals((0.039f * tangent[1] + 0.031f) / 0.062f - viewport.y, viewport.height, 1e-5f);

        // A lens narrowed only at the top limits the top slot, not the right one.
        Lens lens = DeviceParams.DEFAULT_LENS;
        // Only the third angle of FieldOfView(50, 50, 8, 50) is narrow, and it lands in slot 1 as
        // tan 8°, while slot 2 keeps tan 50°.
        DeviceParams lowTop = new DeviceParams(DeviceParams.DEFAULT_SCREEN,
                new Lens(lens.geometry, new Lens.FieldOfView(50, 50, 8, 50), lens.distortion, lens.inverse));
        lowTop.computeFovBoundsTangent(tangent);
        assertEquals(Math.tan(Math.toRadians(8)), tangent[1], 1e-5f);
        assertEquals(Math.tan(Math.toRadians(50)), tangent[2], 1e-5f);
        // The direct bounds invert those same tangents through the distortion polynomial.
        lowTop.computeFovBoundsDirect(direct);
        assertEquals(DeviceParams.inversePolynomial(DISTORTION, (float) Math.tan(Math.toRadians(8))), direct[1], 1e-4f);
        assertEquals(DeviceParams.inversePolynomial(DISTORTION, (float) Math.tan(Math.toRadians(50))), direct[2], 1e-4f);
    }

    @Test
    public void transformResetsToScaleOne() {
        // Reset must bring a scaled and shifted transform back to scale 1 and offset 0.
        Transform transform = new Transform().setScale(3).setOffsetX(2);
        transform.reset();
        assertEquals(1, transform.getScale(), 0);
        assertEquals(0, transform.getOffsetX(), 0);
    }
}
