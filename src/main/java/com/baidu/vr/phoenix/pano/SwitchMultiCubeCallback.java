/*
 * Fills a switched cube-multi scene. Each requested face queues the preview image, named by
 * appending "preview.jpg" to the model URL, and SwitchMultiCubeCoverCallback crops the face out of
 * it. On completion it marks the scene loaded and starts rendering if the view is resumed.
 */
package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.render.scene.CubeScene;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.utils.BdvrLogger;

class SwitchMultiCubeCallback implements BDVRRender.CubeMutiProvider {
    final PanoView panoView;

    SwitchMultiCubeCallback(PanoView panoView) {
        this.panoView = panoView;
    }

    @Override
    public void onFaceTileLoaded(CubeScene.CubeProvider callback, int face) {
        if (panoView.renderer != null && panoView.validateContext(panoView.renderer.getContext())) {
            PanoCubeMutiModel cubeMutiModel = (PanoCubeMutiModel) panoView.resource.getResource();
            String uri = cubeMutiModel.getUrl() + "preview.jpg";
            // The first load calls load, but a switch goes through enqueue with true as its second
            // argument.
            ImageManager.init(panoView.getContext()).enqueue(uri, true,
                    new SwitchMultiCubeCoverCallback(this, callback, face));
        } else {
            BdvrLogger.debug("PanoView", "switchPanoCubeMultiScene onProvideCube validateContext false");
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
