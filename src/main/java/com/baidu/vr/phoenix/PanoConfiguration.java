package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.pano.PanoView;

/**
 * PanoView config
 */
public class PanoConfiguration {
    private PanoView.EnterAnimationType enterAnimationType = PanoView.EnterAnimationType.none;
    /**
     * Default is 500 ms.
     */
    private int tileUpdateDuration = 500;
    /**
     * Null when the config string could not be parsed into a supported resource.
     */
    private VRResource vrResource;

    public PanoConfiguration(String configString) {
        vrResource = VRResource.load(configString);
    }

    public VRResource getVrResource() {
        return vrResource;
    }

    public PanoView.EnterAnimationType getEnterAnimationType() {
        return enterAnimationType;
    }

    public void setEnterAnimationType(PanoView.EnterAnimationType enterAnimationType) {
        this.enterAnimationType = enterAnimationType;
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
