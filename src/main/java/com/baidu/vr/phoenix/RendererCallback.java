package com.baidu.vr.phoenix;

import android.content.Context;

import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.texture.CubeFace;

class RendererCallback implements BDVRRender.CubemapProvider {
    final SceneController controller;

    RendererCallback(SceneController controller) {
        this.controller = controller;
    }

    /**
     * faceIndex indexes controller.cubeFaces, so it must be a face slot from 0 to 5 as laid out by
     * resolveCubeFaces.
     */
    @Override
    public void onCubeFaceLoaded(CubeFace cubeFace, int faceIndex) {
        // The controller may already have been destroyed.
        if (controller.renderer == null) {
            return;
        }
        Context context = controller.renderer.getContext();
        String uri = controller.cubeFaces[faceIndex];
        ImageManager.init(context).load(uri, new FaceLoadCallback(this, cubeFace));
    }

    @Override
    public void onComplete() {
        // Code 300 signals success to the listener.
        controller.notifyResult(300);

        // Apply camera and add hotspots.
        controller.applyCurrentView();

        // Play enter animation if desired.
        if (controller.needsEnterAnimation) {
            controller.needsEnterAnimation = false;
            controller.startEntryAnimation();
        } else if (controller.scene.getAutoRotate().isEnable() && controller.autoRotatePending) {
            controller.autoRotatePending = false;
            controller.startAutoRotate();
        }

        // Resume the renderer if the host is already resumed.
        if (controller.state == 1) {
            controller.renderer.onResume();
        }
    }
}
