/*
 * Passes a cube-list face bitmap to the renderer's provider unchanged, since each face comes from
 * its own image. When the image fails to load, it reports result -1 with "load cover failed" to
 * the view's load listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;

class InitCubeListCoverCallback implements ImageManager.LoadCallback {
    final InitCubeListCallback parent;
    final CubeScene.CubeProvider callback;

    InitCubeListCoverCallback(InitCubeListCallback parent, CubeScene.CubeProvider callback) {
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
