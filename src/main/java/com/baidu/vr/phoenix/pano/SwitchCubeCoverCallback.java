/*
 * Crops the requested face out of a switched cube scene's cover image and passes it to the
 * renderer's provider; a null provider drops it. A failed load reports result -1 to the view's
 * load listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;

class SwitchCubeCoverCallback implements ImageManager.LoadCallback {
    final SwitchCubeCallback parent;
    final CubeScene.CubeProvider callback;
    final int face;

    SwitchCubeCoverCallback(SwitchCubeCallback parent, CubeScene.CubeProvider callback, int face) {
        this.parent = parent;
        this.callback = callback;
        this.face = face;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (callback != null) {
            callback.setBitmap(parent.panoView.cropCubeFace(bitmap, face));
        }
    }

    @Override
    public void onFailure(String url) {
        parent.panoView.notifyLoadFinish(-1, "load cover failed");
    }
}
