/*
 * Wraps a homogeneous four-float vector (x, y, z, w) with chainable setters and in-place
 * transformation by a 4x4 column-major android.opengl.Matrix. w starts at 1, so a transform also
 * applies the matrix's translation.
 */
package com.baidu.vr.phoenix.geometry;

import android.opengl.Matrix;

public class Vector3D {
    private float[] matrix;

    public Vector3D() {
        matrix = new float[4];
        matrix[3] = 1.0f;
    }

    /**
     * Euclidean length of (x, y, z); for example, (3, 4, 0) gives 5.
     */
    public static float length(float x, float y, float z) {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public Vector3D setX(float x) {
        matrix[0] = x;
        return this;
    }

    public Vector3D setY(float y) {
        matrix[1] = y;
        return this;
    }

    public Vector3D setZ(float z) {
        matrix[2] = z;
        return this;
    }

    public float getX() {
        return matrix[0];
    }

    public float getY() {
        return matrix[1];
    }

    public float getZ() {
        return matrix[2];
    }

    /**
     * getFirst and getSecond return the same values as getX and getY.
     */
    public float getFirst() {
        return matrix[0];
    }

    public float getSecond() {
        return matrix[1];
    }

    public float getW() {
        return matrix[3];
    }

    public void transform(float[] rMatrix) {
        // multiplyMV needs the input apart from the result.
        Matrix.multiplyMV(matrix, 0, rMatrix, 0, matrix.clone(), 0);
    }

    @Override
    public String toString() {
        return "MDVector3D{" +
                "x=" + getX() +
                ", y=" + getY() +
                ", z=" + getZ() +
                '}';
    }

}
