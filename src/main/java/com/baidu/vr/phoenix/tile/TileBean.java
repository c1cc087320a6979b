package com.baidu.vr.phoenix.tile;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baidu.vr.phoenix.spin.ZoomUtils;

/**
 * One tile of a tiled image. levelBean must be set before the first getFilePath call, because the
 * path reads its level.
 */
public class TileBean {
    private int imageWidth;
    private int imageHeight;
    private String baseDir;
    private int level;
    private int col;
    private int row;
    private RectF clipRect;
    private RectF bounds;
    private boolean loaded;
    private Bitmap bitmap;
    private LevelBean levelBean;
    private String filePath;
    /**
     * Default extension used in the path unless setExtension runs before getFilePath.
     */
    private String extension = "jpg";

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setMipLevel(int mipLevel) {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    public void setClipRect(RectF clipRect) {
        this.clipRect = clipRect;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 瓦片路径格式：${baseDir}/${1}_${2}_files/${3}/${4}_${5}.${6}
     * {1},{2}:图片宽高
     * {3}:表示瓦片的层级
     * {4},{5}:第N行，第M列
     * {6}:扩展名
     */
    public String getFilePath() {
        // The path is built on the first call and cached. Setters called afterwards do not change
        // it. For example, row 1, col 2, level 3 and the default extension end in "/3/1_2.jpg".
        if (TextUtils.isEmpty(filePath)) {
            filePath = String.format("%s/%s_%s_files/%d/%d_%d.%s",
                    baseDir, ZoomUtils.formatTwoDigits(imageWidth), ZoomUtils.formatTwoDigits(imageHeight),
                    levelBean.getLevel(), row, col, extension);
        }
        return filePath;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public LevelBean getLevelBean() {
        return levelBean;
    }

    public void setLevelBean(LevelBean levelBean) {
        this.levelBean = levelBean;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * A root tile stands for the frame's cover, which is already shown, so it counts as loaded.
     */
    public void setRoot(boolean root) {
        this.loaded = root;
    }

    /**
     * The tile's x in its level, written to the path as its row.
     */
    public void setTileX(int tileX) {
        this.row = tileX;
    }

    /**
     * The tile's y in its level, written to the path as its col.
     */
    public void setTileY(int tileY) {
        this.col = tileY;
    }

    /**
     * The rect on screen, kept as bounds.
     */
    public void setShowRect(RectF showRect) {
        this.bounds = showRect;
    }

    /**
     * The rect in level pixels, kept as clipRect.
     */
    public void setTileRect(RectF tileRect) {
        this.clipRect = tileRect;
    }

    /**
     * The model's tile path, kept as baseDir.
     */
    public void setTilePath(String tilePath) {
        this.baseDir = tilePath;
    }

    /**
     * The tile size, kept as level, which SpinTile reads as the tile size.
     */
    public void setTileSize(int tileSize) {
        this.level = tileSize;
    }
}
