/*
 * Passes a switched cube-list face bitmap to the renderer's provider unchanged, because each face
 * has its own image. A failed load reports result -1 with "load cover failed" to the view's load
 * listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;

class SwitchCubeListCoverCallback implements ImageManager.LoadCallback {
    final SwitchCubeListCallback parent;
    final CubeScene.CubeProvider callback;

    SwitchCubeListCoverCallback(SwitchCubeListCallback parent, CubeScene.CubeProvider callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (callback != null) {
            callback.setBitmap(bitmap);
        }
    }

    @Override
    public void onFailure(String url) {
        parent.panoView.notifyLoadFinish(-1, "load cover failed");
    }
}
