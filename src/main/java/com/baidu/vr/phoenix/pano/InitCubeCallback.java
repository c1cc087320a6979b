/*
 * Fills the cube scene that initCubeScene starts. For each face the renderer asks for, it loads
 * the single cover image of the PanoCubeModel, and InitCubeCoverCallback crops that face out of
 * it. On completion it marks the scene loaded and starts rendering only while the view is resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;
import com.baidu.vr.phoenix.model.bean.PanoCubeModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class InitCubeCallback implements BDVRRender.CubeMutiProvider {

    final PanoView panoView;

    InitCubeCallback(PanoView panoView) {
        this.panoView = panoView;
    }

    @Override
    public void onFaceTileLoaded(CubeScene.CubeProvider callback, int face) {
        // If the renderer is gone, or its activity is finishing or destroyed, the face is only
        // logged and never gets a bitmap.
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            PanoCubeModel cubeModel = (PanoCubeModel) panoView.resource.getResource();
            String uri = cubeModel.getImage();
            ImageManager.init(panoView.getContext()).load(uri, new InitCubeCoverCallback(this, callback, face));
        } else {
            BdvrLogger.debug("PanoView", "initPanoCubeScene onProvideCube validateContext false");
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
