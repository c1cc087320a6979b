/*
 * Crops one face out of a switched cube-multi scene's preview image and passes it to the
 * renderer's provider; the preview is cut as six equal stacked strips. A failed load reports
 * result -1 to the view's load listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;

class SwitchMultiCubeCoverCallback implements ImageManager.LoadCallback {
    final SwitchMultiCubeCallback parent;
    final CubeScene.CubeProvider callback;
    final int face;

    SwitchMultiCubeCoverCallback(SwitchMultiCubeCallback parent, CubeScene.CubeProvider callback, int face) {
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
