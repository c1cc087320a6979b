package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

/**
 * A sphere in one equirectangular image.
 */
@Keep
public class PanoSphereModel extends ResourceModel {
    private String image;

    public String getImage() {
        return image;
    }
}
