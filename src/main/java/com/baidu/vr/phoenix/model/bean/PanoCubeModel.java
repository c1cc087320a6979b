package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

/**
 * A cube in one image: six faces stacked vertically.
 */
@Keep
public class PanoCubeModel extends ResourceModel {
    private String image;

    public String getImage() {
        return image;
    }
}
