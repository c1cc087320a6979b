// Stand-in for the VR renderer's GL view (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view a renderer makes for a PanoView; the renderer takes its touch once a scene starts
 * on it.
 */
public class PanoGLView extends GLSurfaceView {
    public PanoGLView(Context context) {
        super(context);
    }
}
