package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.spin.SpinView;

/**
 * Spin config
 */
public class SpinConfiguration {
    /**
     * Row and column default to 0. The setters do no range check against the resource's grid.
     */
    private int initRow = 0;
    private int initCol = 0;
    private SpinView.EnterAnimationType enterAnimationType = SpinView.EnterAnimationType.none;
    /**
     * Default is 500 ms.
     */
    private int tileUpdateDuration = 500;
    /**
     * Null when the config string could not be parsed into a supported resource.
     */
    private VRResource vrResource;

    public SpinConfiguration(String configString) {
        vrResource = VRResource.load(configString);
    }

    /**
     * Get init row.
     *
     * @return init row
     */
    public int getInitRow() {
        return initRow;
    }

    /**
     * Set init row
     *
     * @param initRow row index
     */
    public void setInitRow(int initRow) {
        this.initRow = initRow;
    }

    /**
     * Get init col
     *
     * @return col index
     */
    public int getInitCol() {
        return initCol;
    }

    /**
     * Set init col
     *
     * @param initCol col index
     */
    public void setInitCol(int initCol) {
        this.initCol = initCol;
    }

    public SpinView.EnterAnimationType getEnterAnimationType() {
        return enterAnimationType;
    }

    public void setEnterAnimationType(SpinView.EnterAnimationType enterAnimationType) {
        this.enterAnimationType = enterAnimationType;
    }

    public VRResource getVrResource() {
        return vrResource;
    }

    /**
     * Get tile update duration.
     *
     * @return update duration, in ms
     */
    public int getTileUpdateDuration() {
        return tileUpdateDuration;
    }

    /**
     * Set tile update duration.
     *
     * @param tileUpdateDuration tile update duration, in ms.
     */
    public void setTileUpdateDuration(int tileUpdateDuration) {
        this.tileUpdateDuration = tileUpdateDuration;
    }

  }
