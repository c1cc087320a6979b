/*
 * Wraps a single GLSurfaceView in a FrameLayout so layouts place one view, while callers reach the
 * surface itself through getGLSurfaceView.
 */
package com.baidu.vr.phoenix.widges;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class VRRenderView extends FrameLayout {

    private GLSurfaceView glSurfaceView;

    public VRRenderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VRRenderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VRRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VRRenderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this, so the surface exists as soon as the view is built; addView
     * with no layout params lets FrameLayout give it match_parent in both dimensions.
     */
    private void initView() {
        glSurfaceView = new GLSurfaceView(getContext());
        addView(glSurfaceView);
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }
}
