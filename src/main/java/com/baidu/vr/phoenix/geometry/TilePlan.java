/*
 * Holds the description of one image tile: its zoom level, pixel width and height, row and column,
 * corner coordinates, the list of sizes per level, and the base URL and template. Tile fills one
 * for each child it creates and reads it to build geometry and the image URL. formatRow and
 * formatColumn check only whether the template contains "%0" to choose between two-digit and plain
 * numbering.
 */
package com.baidu.vr.phoenix.geometry;

import com.baidu.vr.phoenix.spin.ZoomUtils;

import java.util.List;

public class TilePlan {
    private int currentLevel;
    private float width;
    private float height;
    private int row;
    private int column;
    /**
     * As Tile.subdivide writes it, this holds twelve floats: four corners of x, y, z each, in the
     * order top-left, top-right, bottom-left, bottom-right.
     */
    private float[] corners;
    /**
     * Index 0 is read as the tile edge length, and index n as the face edge length at level n.
     */
    private List<Integer> sizes;
    private String urlTemplate;
    private String url;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getRow() {
        return row;
    }

    /**
     * urlTemplate must be non-null here because contains is called on it; formatColumn has the
     * same requirement.
     */
    public String formatRow() {
        if (urlTemplate.contains("%0")) {
            return ZoomUtils.formatTwoDigits(row);
        } else {
            return row + "";
        }
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public String formatColumn() {
        if (urlTemplate.contains("%0")) {
            return ZoomUtils.formatTwoDigits(column);
        } else {
            return column + "";
        }
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float[] getCorners() {
        return corners;
    }

    public void setCorners(float[] corners) {
        this.corners = corners;
    }

    public List<Integer> getSizes() {
        return sizes;
    }

    public void setSizes(List<Integer> sizes) {
        this.sizes = sizes;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }

    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    @Override
    public String toString() {
        return "TilePlanModel{" +
                "currentLevel=" + currentLevel +
                ", width=" + width +
                ", height=" + height +
                ", row=" + row +
                ", column=" + column +
                ", url='" + url + '\'' +
                '}';
    }
}
