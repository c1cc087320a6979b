package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

/**
 * A multi-resolution cube. url is a prefix ending in "/": the cover is url + "preview.jpg".
 */
@Keep
public class PanoCubeMutiModel extends ResourceModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
