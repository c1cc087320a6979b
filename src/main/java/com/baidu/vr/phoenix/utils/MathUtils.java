/*
 * Float math helpers for approximating angles and clamping values into a range.
 */
package com.baidu.vr.phoenix.utils;

public final class MathUtils {
    private static final float PI = (float) Math.PI;

    /** Fast atan2 approximation
     */
    public static float atan2Approx(float y, float x) {
        if (x == 0.0f) {
            return y > 0 ? PI / 2 : (y == 0 ? 0 : -PI / 2);
        }
        float atan;
        float z = y / x;
        if (Math.abs(z) < 1.0f) {
            atan = z / (1.0f + 0.28f * z * z);
            if (x < 0.0f) {
                atan += y < 0.0f ? -PI : PI;
            }
        } else {
            // Used when |y/x| is at least 1 and approximates PI/2 - atan(1/z); for y = x = 1 this
            // gives 1.5708 - 1/1.28 ≈ 0.7895 against the exact 0.7854.
            atan = PI / 2 - z / (z * z + 0.28f);
            if (y < 0.0f) {
                atan -= PI;
            }
        }
        return atan;
    }

    public static float clamp(float val, float min, float max) {
        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        }
        return val;
    }

}
