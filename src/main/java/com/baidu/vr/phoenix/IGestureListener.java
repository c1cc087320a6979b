package com.baidu.vr.phoenix;

import android.view.MotionEvent;

/**
 * Gestures recognised on a panorama.
 */
public interface IGestureListener {
    void onFling();

    void onClick(MotionEvent e);

    void onPinch();

    void onDrag();
}
