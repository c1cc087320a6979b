package com.baidu.vr.phoenix.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {
    /**
     * Returns dp in pixels at the system's display density, so no context is needed.
     */
    public static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
