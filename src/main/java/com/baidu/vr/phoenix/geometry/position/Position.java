/*
 * Builds a 4x4 model matrix from a translation and two sets of rotations, and rebuilds it lazily
 * only when a setter has changed a value. Setters mark the object dirty and return this for
 * chaining. getMatrix calls updateMatrix and returns the same array each time, so a caller holding
 * the array sees later rebuilds. Instances come only from create.
 */
package com.baidu.vr.phoenix.geometry.position;

import android.opengl.Matrix;

import com.baidu.vr.phoenix.geometry.Transform;

public class Position extends Transform {
    /**
     * Scratch array for the parent multiply; it is static, so all instances share it.
     */
    private static final float[] tempMatrix = new float[16];

    private float translationX = 0, translationY = 0, translationZ = 0,
            angleX = 0, angleY = 0, angleZ = 0, roll = 0, yaw = 0, pitch = 0;

    /**
     * Starts true so the first getMatrix builds the matrix. Each setter ORs in whether its value
     * changed, so setting an equal value keeps the cached matrix.
     */
    private boolean dirty = true;
    private float[] matrix = null;
    private float[] parentMatrix = null;

    private Position() {
    }

    public static Position create() {
        return new Position();
    }

    private void updateMatrix() {
        if (matrix == null) {
            matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
        }
        if (!dirty) {
            return;
        }
        // rotateM and translateM each post-multiply, so the result is
        // Rx(angleX)·Ry(angleY)·Rz(angleZ)·T·Rx(pitch)·Ry(yaw)·Rz(roll). A vertex is turned by
        // roll, yaw and pitch first, then translated, then turned by the three angles, all in
        // degrees.
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, getAngleX(), 1, 0, 0);
        Matrix.rotateM(matrix, 0, getAngleY(), 0, 1, 0);
        Matrix.rotateM(matrix, 0, getAngleZ(), 0, 0, 1);

        Matrix.translateM(matrix, 0, getTranslationX(), getTranslationY(),
                getTranslationZ());

        Matrix.rotateM(matrix, 0, getPitch(), 1, 0, 0);
        Matrix.rotateM(matrix, 0, getYaw(), 0, 1, 0);
        Matrix.rotateM(matrix, 0, getRoll(), 0, 0, 1);
        // When a parent matrix is present, the result becomes this matrix times the parent. The
        // product goes through the scratch array because multiplyMM's output must not overlap its
        // inputs.
        if (parentMatrix != null) {
            Matrix.multiplyMM(tempMatrix, 0, matrix, 0, parentMatrix, 0);
            System.arraycopy(tempMatrix, 0, matrix, 0, 16);
        }
        dirty = false;
    }

    public float getPitch() {
        return pitch;
    }

    public Position setPitch(float pitch) {
        dirty |= (this.pitch != pitch);
        this.pitch = pitch;
        return this;
    }

    public float getYaw() {
        return yaw;
    }

    public Position setYaw(float yaw) {
        dirty |= (this.yaw != yaw);
        this.yaw = yaw;
        return this;
    }

    public float getRoll() {
        return roll;
    }

    public Position setRoll(float roll) {
        dirty |= (this.roll != roll);
        this.roll = roll;
        return this;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getTranslationZ() {
        return translationZ;
    }

    public Position setTranslationZ(float translationZ) {
        dirty |= (this.translationZ != translationZ);
        this.translationZ = translationZ;
        return this;
    }

    public float getAngleX() {
        return angleX;
    }

    public float getAngleY() {
        return angleY;
    }

    public float getAngleZ() {
        return angleZ;
    }

    @Override
    public String toString() {
        return "MDPosition{" +
                "mX=" + translationX +
                ", mY=" + translationY +
                ", mZ=" + translationZ +
                ", mAngleX=" + angleX +
                ", mAngleY=" + angleY +
                ", mAngleZ=" + angleZ +
                ", mPitch=" + pitch +
                ", mYaw=" + yaw +
                ", mRoll=" + roll +
                '}';
    }

    @Override
    public float[] getMatrix() {
        updateMatrix();
        return matrix;
    }
}
