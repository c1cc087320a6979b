package com.baidu.vr.phoenix.geometry;

/**
 * Something placed in the scene by a 4x4 column-major model matrix.
 */
public abstract class Transform {
    public abstract float[] getMatrix();
}
