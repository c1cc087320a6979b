/*
 * Fills the first load of a cube-multi scene. For each requested face it loads one preview image,
 * and InitMultiCubeCoverCallback crops that face out of it. On completion it marks the scene
 * loaded and starts rendering if the view is resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class InitMultiCubeCallback implements BDVRRender.CubeMutiProvider {
    final PanoView panoView;

    InitMultiCubeCallback(PanoView panoView) {
        this.panoView = panoView;
    }

    @Override
    public void onFaceTileLoaded(CubeScene.CubeProvider callback, int face) {
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            PanoCubeMutiModel cubeMutiModel = (PanoCubeMutiModel) panoView.resource.getResource();
            // The name is simply appended, so a URL ending in "/" yields ".../preview.jpg";
            // without the slash the name joins onto the last path segment.
            String uri = cubeMutiModel.getUrl() + "preview.jpg";
            ImageManager.init(panoView.getContext()).load(uri,
                    new InitMultiCubeCoverCallback(this, callback, face));
        } else {
            BdvrLogger.debug("PanoView", "initPanoCubeMultiScene onProvideCube validateContext false");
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
