// Stand-in for the VR renderer's camera (the renderer is not rebuilt here): pose and fov as plain values.
package com.baidu.vr.phoenix.render;

import android.opengl.Matrix;

/**
 * Looks from the origin towards the look-at point, turned by the device sensor, roll, pitch (down
 * is positive) and yaw (right is positive), then steps back eyeZ along the gaze. fov is the
 * vertical field of view in degrees, kept within its range.
 */
public class Camera {
    private float pitch;
    private float yaw;
    private float roll;
    private float eyeZ;
    private float fov = 90f;
    private float minFov = 30f;
    private float maxFov = 120f;
    private final float[] lookAt = new float[16];
    private final float[] sensor = new float[16];
    private final float[] rotation = new float[16];
    private final float[] step = new float[16];

    public Camera() {
        Matrix.setIdentityM(lookAt, 0);
        Matrix.setIdentityM(sensor, 0);
    }

    public float getPitch() {
        return pitch;
    }

    public Camera setPitch(float pitch) {
        this.pitch = pitch;
        return this;
    }

    public float getYaw() {
        return yaw;
    }

    public Camera setYaw(float yaw) {
        this.yaw = yaw;
        return this;
    }

    public float getRoll() {
        return roll;
    }

    public Camera setRoll(float roll) {
        this.roll = roll;
        return this;
    }

    public float getEyeZ() {
        return eyeZ;
    }

    public Camera setEyeZ(float eyeZ) {
        this.eyeZ = eyeZ;
        return this;
    }

    public float getFov() {
        return fov;
    }

    public float getMaxFov() {
        return maxFov;
    }

    /**
     * Sets the fov, kept within its range.
     */
    public Camera setFov(float fov) {
        this.fov = Math.max(minFov, Math.min(maxFov, fov));
        return this;
    }

    void setFovRange(float fov, float minFov, float maxFov) {
        this.minFov = minFov;
        this.maxFov = maxFov;
        setFov(fov);
    }

    /**
     * The origin itself leaves the default gaze, straight ahead along -z.
     */
    void lookAt(float x, float y, float z) {
        if (x == 0 && y == 0 && z == 0) {
            Matrix.setIdentityM(lookAt, 0);
            return;
        }
        boolean vertical = x == 0 && z == 0;
        Matrix.setLookAtM(lookAt, 0, 0, 0, 0, x, y, z, 0, vertical ? 0 : 1, vertical ? -1 : 0);
    }

    void setSensorMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, sensor, 0, 16);
    }

    /**
     * World to eye: the turns, then the step back of eyeZ.
     */
    void getEyeMatrix(float[] out) {
        rotate();
        Matrix.setIdentityM(step, 0);
        Matrix.translateM(step, 0, 0, 0, -eyeZ);
        Matrix.multiplyMM(out, 0, step, 0, rotation, 0);
    }

    /**
     * The camera's orientation: it turns the eye's forward (0, 0, -1) into the world direction
     * the camera looks at.
     */
    public float[] getViewMatrix() {
        rotate();
        float[] out = new float[16];
        Matrix.transposeM(out, 0, rotation, 0);
        return out;
    }

    private void rotate() {
        float[] turns = sensor.clone();
        Matrix.rotateM(turns, 0, roll, 0, 0, 1);
        Matrix.rotateM(turns, 0, pitch, 1, 0, 0);
        Matrix.rotateM(turns, 0, yaw, 0, 1, 0);
        Matrix.multiplyMM(rotation, 0, turns, 0, lookAt, 0);
    }
}
