/*
 * Holds one mutable set of placement values: offsets on three axes, rotations about X and Y, a
 * scale and a three-axis pivot. Setters return the same instance so calls chain, as in new
 * Transform().setScale(2).setOffsetZ(-1), and reset() restores scale 1 with every other value at
 * 0.
 */
package com.baidu.vr.phoenix.optics;

public class Transform {
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private float rotationX;
    private float rotationY;
    private float scale;
    private float pivotX;
    private float pivotY;
    private float pivotZ;

    /**
     * Assigns the same defaults reset() sets, so the final call leaves state unchanged; because
     * reset() is public and the class is not final, a subclass override would run before that
     * subclass's own fields are initialised.
     */
    public Transform() {
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        rotationX = 0;
        rotationY = 0;
        scale = 1;
        pivotX = 0;
        pivotY = 0;
        pivotZ = 0;

        reset();
    }

    /**
     * Sets scale to 1 and the other eight fields to 0.
     */
    public void reset(){
        setRotationX(0);
        setRotationY(0);
        setOffsetX(0);
        setOffsetY(0);
        setOffsetZ(0);
        setScale(1);
        setPivotY(0);
        setPivotZ(0);
        setPivotX(0);
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * Each setter only stores its value and checks no range, so a zero or negative scale is kept
     * as given.
     */
    public Transform setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public Transform setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public Transform setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
        return this;
    }

    public float getRotationX() {
        return rotationX;
    }

    public Transform setRotationX(float rotationX) {
        this.rotationX = rotationX;
        return this;
    }

    public float getRotationY() {
        return rotationY;
    }

    public Transform setRotationY(float rotationY) {
        this.rotationY = rotationY;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public Transform setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public float getPivotY() {
        return pivotY;
    }

    public Transform setPivotY(float pivotY) {
        this.pivotY = pivotY;
        return this;
    }

    public float getPivotX() {
        return pivotX;
    }

    public Transform setPivotX(float pivotX) {
        this.pivotX = pivotX;
        return this;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public Transform setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
        return this;
    }
}
