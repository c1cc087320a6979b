package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A multi-resolution cube. url is a prefix ending in "/": the cover is url + "preview.jpg". The
 * tiles are tile_size pixels square; face_sizes holds the face's size in pixels at level 1, 2, ...
 */
@Keep
public class PanoCubeMutiModel extends ResourceModel {
    private String url;

    @SerializedName("tile_size")
    private int tileSize;

    @SerializedName("face_sizes")
    private List<Integer> faceSizes;

    public String getUrl() {
        return url;
    }

    public int getTileSize() {
        return tileSize;
    }

    public List<Integer> getFaceSizes() {
        return faceSizes;
    }
}
