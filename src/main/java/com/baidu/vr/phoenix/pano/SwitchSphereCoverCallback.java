/*
 * Hands the switched sphere image to the renderer's BitmapCallback whole, with no cropping; a null
 * callback drops it. A failed load reports result -1 with "load cover failed" to the view's load
 * listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.BitmapCallback;
import com.baidu.vr.phoenix.image.loader.ImageManager;

class SwitchSphereCoverCallback implements ImageManager.LoadCallback {
    final SwitchSphereCallback parent;
    final BitmapCallback callback;

    SwitchSphereCoverCallback(SwitchSphereCallback parent, BitmapCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (callback != null) {
            callback.onBitmapReady(bitmap);
        }
    }

    @Override
    public void onFailure(String url) {
        parent.panoView.notifyLoadFinish(-1, "load cover failed");
    }
}
