package com.baidu.vr.phoenix.spin;

import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomUtils {
    /**
     * Ensures the minimum, medium and maximum zoom levels are strictly increasing
     *
     * @throws IllegalArgumentException if they are not
     */
    static void checkZoomLevels(float minZoom, float mediumZoom,
                                float maxZoom) {
        // Equal values are rejected as well; the levels must be strictly increasing.
        if (minZoom >= mediumZoom) {
            throw new IllegalArgumentException(
                    "Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        } else if (mediumZoom >= maxZoom) {
            throw new IllegalArgumentException(
                    "Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }

    }

    /**
     * Checks whether ImageView has drawable attached to it or not
     *
     * @return true if there is drawable, false otherwise
     */
    static boolean hasDrawable(ImageView imageView) {
        return imageView.getDrawable() != null;
    }

    /**
     * Check if scaleType is supported
     */
    static boolean isScaleTypeSupported(ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return false;
        }

        // MATRIX throws instead of returning false, while null just returns false.
        if (scaleType == ImageView.ScaleType.MATRIX) {
            throw new IllegalStateException("Matrix scale type is not supported");
        }

        return true;
    }

    static int getPointerIndex(int action) {
        // The pointer index that an ACTION_POINTER_DOWN or ACTION_POINTER_UP carries in bits 8 to 15.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public static String formatTwoDigits(int number) {
        // e.g. 7 becomes "07"; 10 and above are unchanged.
        if (number >= 10) {
            return number + "";
        } else {
            return "0" + number;
        }
    }


    /**
     * Limits x to the range 0 to max inclusive.
     */
    static int clamp(int x, int max) {
        if (x < 0) {
            return 0;
        }
        if (x > max) {
            return max;
        }
        return x;
    }
}
