package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A cube of six images, one per face; order names the face of each image, e.g. "fblrud".
 */
@Keep
public class PanoCubeListModel extends ResourceModel {
    private List<String> image;
    private String order;

    public List<String> getImage() {
        return image;
    }

    public String getOrder() {
        return order;
    }
}
