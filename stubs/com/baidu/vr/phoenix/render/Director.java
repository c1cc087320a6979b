// Stand-in for the VR renderer's director (the renderer is not rebuilt here): one frame's matrices.
package com.baidu.vr.phoenix.render;

import android.opengl.Matrix;

/**
 * The matrices and viewport of the frame being drawn, made from the camera.
 */
public class Director {
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private float[] head = new float[16];
    private int width;
    private int height;

    void update(Camera camera, int width, int height) {
        this.width = width;
        this.height = height;
        Matrix.perspectiveM(projection, 0, camera.getFov(), height > 0 ? (float) width / height : 1f, 0.1f, 500f);
        camera.getEyeMatrix(view);
        head = camera.getViewMatrix();
    }

    public float[] getProjectionMatrix() {
        return projection;
    }

    /**
     * World to eye.
     */
    public float[] getViewMatrix() {
        return view;
    }

    /**
     * The head's orientation, eye to world.
     */
    public float[] getHeadMatrix() {
        return head;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
