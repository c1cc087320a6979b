package com.baidu.vr.phoenix.optics;

/**
 * Physical screen size in metres, and the gap between the screen's bottom and the lens.
 */
public class Screen {
    public float width;
    public float height;
    public float gap;

    public Screen(float width, float height, float gap) {
        this.width = width;
        this.height = height;
        this.gap = gap;
    }
}
