/*
 * Holds the description of a spin as Gson reads it from a configuration, with snake_case keys
 * mapped by @SerializedName; the fields are private and have only getters, so each value comes
 * from parsing or from its initializer.
 */
package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A spin of rowCount x colCount frames. Each frame's cover is tilePath + "/" + coverImage with
 * ${row} and ${col} replaced, and its tiles lie under tilePath.
 */
@Keep
public class SpinMutiModel extends ResourceModel {
    private int width;
    private int height;
    @SerializedName("row_count")
    private int rowCount;
    @SerializedName("col_count")
    private int colCount;
    @SerializedName("tile_size")
    private int tileSize;
    @SerializedName("tile_path")
    private String tilePath;
    @SerializedName("cover_image")
    private String coverImage;
    /**
     * Stays "jpg" when the key is absent, because Gson builds this class through its implicit
     * no-arg constructor, which runs the field initializers before the parsed keys are written.
     */
    private String extension = "jpg";
    /**
     * Stays 1 when the key is absent, for the same reason as extension; the other ints default to
     * 0 and the strings to null.
     */
    @SerializedName("min_level")
    private int minLevel = 1;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public int getTileSize() {
        return tileSize;
    }

    public String getTilePath() {
        return tilePath;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getExtension() {
        return extension;
    }

    public int getMinLevel() {
        return minLevel;
    }
}
