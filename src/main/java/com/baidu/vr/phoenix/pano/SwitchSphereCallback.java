/*
 * Fills a sphere scene that renderer.switchSphere swaps in. It loads the PanoSphereModel image,
 * and SwitchSphereCoverCallback returns the bitmap whole. The renderer's onImageCleared call is
 * treated as load completion: the scene is marked loaded and rendering starts if the view is
 * resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.BitmapCallback;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.model.bean.PanoSphereModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class SwitchSphereCallback implements BDVRRender.ImageProvider {
    final PanoView panoView;

    SwitchSphereCallback(PanoView panoView) {
        this.panoView = panoView;
    }

    @Override
    public void onImageReady(BitmapCallback callback) {
        // Without a renderer, or with a finishing or destroyed activity, nothing loads and no
        // finish event reaches the load listener.
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            PanoSphereModel sphereModel = (PanoSphereModel) panoView.resource.getResource();
            String uri = sphereModel.getImage();
            ImageManager.init(panoView.getContext()).load(uri, new SwitchSphereCoverCallback(this, callback));
        } else {
            BdvrLogger.debug("PanoView", "switchPanoSphereScene onProvideBitmap validateContext false");
        }
    }

    @Override
    public void onImageCleared() {
        panoView.onSceneLoaded();
        // 1: resumed
        if (panoView.lifecycleState == 1) {
            panoView.renderer.startRendering();
        }
    }
}
