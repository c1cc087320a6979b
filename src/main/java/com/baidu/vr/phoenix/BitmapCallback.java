package com.baidu.vr.phoenix;

import android.graphics.Bitmap;

/**
 * Hands a loaded image to the renderer.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
