// Stand-in for the VR renderer's scene view (the renderer is not rebuilt here): the view it renders into.
package com.baidu.vr.phoenix.render;

import android.view.View;

/**
 * Wraps the view (a GLSurfaceView, SurfaceView or TextureView) that a renderer draws into and
 * takes touch from.
 */
public class PanoSceneView {
    private final View view;

    private PanoSceneView(View view) {
        this.view = view;
    }

    public static PanoSceneView create(View view) {
        return new PanoSceneView(view);
    }

    public View getView() {
        return view;
    }
}
