/*
 * Takes the cover image loaded for one cube face, cuts that face's strip out of it and passes the
 * strip to the renderer's provider. A failed load reports result -1 to the view's load listener.
 */
package com.baidu.vr.phoenix.pano;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;

class InitCubeCoverCallback implements ImageManager.LoadCallback {
    final InitCubeCallback parent;
    final CubeScene.CubeProvider callback;
    final int face;

    InitCubeCoverCallback(InitCubeCallback parent, CubeScene.CubeProvider callback, int face) {
        this.parent = parent;
        this.callback = callback;
        this.face = face;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (callback != null) {
            // The full cover is loaded once per face, and face picks which sixth of it is cut; a
            // null provider drops the bitmap.
            callback.setBitmap(parent.panoView.cropCubeFace(bitmap, face));
        }
    }

    @Override
    public void onFailure(String url) {
        parent.panoView.notifyLoadFinish(-1, "load cover failed");
    }
}
