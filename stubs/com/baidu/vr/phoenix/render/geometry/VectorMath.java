// Stand-in for the VR renderer's vector helpers (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render.geometry;

/**
 * Vector maths on float[3] vectors.
 */
public final class VectorMath {
    private VectorMath() {
    }

    /**
     * The angle between a and b in radians; 0 when either has no length.
     */
    public static double angleBetween(float[] a, float[] b) {
        double lengths = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2])
                * Math.sqrt(b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);
        if (lengths == 0) {
            return 0;
        }
        double cos = (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]) / lengths;
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
