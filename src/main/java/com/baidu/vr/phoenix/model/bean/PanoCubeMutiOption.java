package com.baidu.vr.phoenix.model.bean;

/**
 * Options of a multi-resolution cube scene.
 */
public class PanoCubeMutiOption {
    private final int tileUpdateDuration;

    public PanoCubeMutiOption(int tileUpdateDuration) {
        this.tileUpdateDuration = tileUpdateDuration;
    }

    /**
     * How often, in ms, the tiles are brought to the level that the fov needs.
     */
    public int getTileUpdateDuration() {
        return tileUpdateDuration;
    }
}
