// Stand-in for the VR renderer's cube face texture (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render.texture;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.render.scene.CubeScene;

/**
 * One face of a cube scene; the scene completes once all six faces have a bitmap.
 */
public class CubeFace implements CubeScene.CubeProvider {
    private final CubeScene scene;
    private Bitmap bitmap;

    public CubeFace(CubeScene scene) {
        this.scene = scene;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        scene.onFaceReady(this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
