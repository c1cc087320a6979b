/*
 * Fills the sphere scene that initSphereScene starts. When the renderer asks for the image, it
 * loads the PanoSphereModel's single image, and SphereCoverCallback hands the whole bitmap back.
 * The renderer's onImageCleared call is taken as the end of loading: the scene is marked loaded
 * and rendering starts if the view is resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.BitmapCallback;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.model.bean.PanoSphereModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class InitSphereCallback implements BDVRRender.ImageProvider {
    final PanoView panoView;

    InitSphereCallback(PanoView panoView) {
        this.panoView = panoView;
    }

    @Override
    public void onImageReady(BitmapCallback callback) {
        // When the renderer is null or its activity is finishing or destroyed, nothing is loaded,
        // and the load listener gets no finish event from this path.
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            PanoSphereModel sphereModel = (PanoSphereModel) panoView.resource.getResource();
            String uri = sphereModel.getImage();
            ImageManager.init(panoView.getContext()).load(uri,
                    new SphereCoverCallback(this, callback));
        } else {
            BdvrLogger.debug("PanoView", "initPanoSphereScene onProvideBitmap validateContext false");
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
