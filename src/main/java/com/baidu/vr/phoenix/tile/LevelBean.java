/*
 * Immutable description of one tile level: its pixel width and height, how many rows and columns
 * of tiles cover it, and its level number; built once through the constructor and read through
 * getters.
 */
package com.baidu.vr.phoenix.tile;

/**
 * level 层级
 * rows,cols 行列数
 */
public class LevelBean {
    private int width;
    private int height;
    private int rows;
    private int cols;
    private int level;

    /**
     * Arguments are stored as given with no checks, so zero or negative sizes pass straight
     * through.
     */
    public LevelBean(int width, int height, int rows, int cols, int level) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.cols = cols;
        this.level = level;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "LevelBean{" +
                "width=" + width +
                ", height=" + height +
                ", rows=" + rows +
                ", cols=" + cols +
                ", level=" + level +
                '}';
    }
}
