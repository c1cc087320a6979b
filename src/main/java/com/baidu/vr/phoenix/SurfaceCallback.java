package com.baidu.vr.phoenix;

import android.view.Surface;

/**
 * Receives the surface that a video scene renders from.
 */
public interface SurfaceCallback {
    void onSurfaceAvailable(Surface surface);
}
