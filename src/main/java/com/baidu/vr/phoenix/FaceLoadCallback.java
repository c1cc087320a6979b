/*
 * Handles one cube face image request: on success the bitmap goes to the given face, unless the
 * face is null; on failure the controller rolls back its view index and reports code 308.
 */
package com.baidu.vr.phoenix;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.texture.CubeFace;

class FaceLoadCallback implements ImageManager.LoadCallback {
    final CubeFace cubeFace;
    final RendererCallback owner;

    FaceLoadCallback(RendererCallback owner, CubeFace cubeFace) {
        this.owner = owner;
        this.cubeFace = cubeFace;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (cubeFace != null) {
            cubeFace.setBitmap(bitmap);
        }
    }

    @Override
    public void onFailure(String url) {
        // Restores the index saved by switchToView, so later lookups by viewIndex read the view
        // shown before the failed switch.
        owner.controller.viewIndex = owner.controller.previousViewIndex;
        owner.controller.notifyResult(308);
    }
}
