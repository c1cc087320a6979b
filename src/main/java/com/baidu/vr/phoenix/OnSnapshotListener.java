package com.baidu.vr.phoenix;

import android.graphics.Bitmap;

/**
 * Receives the frame asked for by requestSnapshot.
 */
public interface OnSnapshotListener {
    void onSnapshot(Bitmap bitmap);
}
