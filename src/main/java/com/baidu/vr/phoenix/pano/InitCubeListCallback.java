/*
 * Fills the cube-list scene. Each face the renderer requests is loaded from its own URL in images,
 * which orderCubeImages has already put in face order, and the bitmap is handed over uncropped. On
 * completion it marks the scene loaded and starts rendering if the view is resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class InitCubeListCallback implements BDVRRender.CubeMutiProvider {
    final PanoView panoView;
    final String[] images;

    InitCubeListCallback(PanoView panoView, String[] images) {
        this.panoView = panoView;
        this.images = images;
    }

    @Override
    public void onFaceTileLoaded(CubeScene.CubeProvider callback, int face) {
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            // face indexes images directly, so images needs a slot for every face index the
            // renderer asks for.
            ImageManager.init(panoView.getContext()).load(images[face], new InitCubeListCoverCallback(this,
                    callback));
        } else {
            BdvrLogger.debug("PanoView", "initPanoCubeListScene onProvideCube validateContext false");
        }

    }

    @Override
    public void onComplete() {
        panoView.onSceneLoaded();
        // 1: resumed
        if (panoView.lifecycleState == 1) {
            panoView.renderer.startRendering();
        }
    }

}
