package com.baidu.vr.phoenix.spin;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * A view shown over one frame of a SpinView, centred on a point of that frame's image given
 * relative to the image (0 to 1 each way). It follows the image as it is zoomed and panned, and is
 * hidden while another frame shows or while its point lies outside the SpinView.
 */
public class SpinHotspot {
    private final View view;
    private final float x;
    private final float y;
    private int attachRow;
    private int attachCol;
    private float offsetX;
    private float offsetY;
    private RectF visibleRect = new RectF();
    private final Matrix displayMat = new Matrix();
    private int drawableW;
    private int drawableH;

    /**
     * @param view      The view to show; the SpinView adds it to its parent.
     * @param attachRow The row of the frame it belongs to.
     * @param attachCol The column of the frame it belongs to.
     * @param x         The relative horizontal position on the frame's image, from 0 to 1.
     * @param y         The relative vertical position on the frame's image, from 0 to 1.
     */
    public SpinHotspot(View view, int attachRow, int attachCol, float x, float y) {
        this.view = view;
        this.attachRow = attachRow;
        this.attachCol = attachCol;
        this.x = x;
        this.y = y;
    }

    public View getView() {
        return view;
    }

    public int getAttachRow() {
        return attachRow;
    }

    public void setAttachRow(int attachRow) {
        this.attachRow = attachRow;
    }

    public int getAttachCol() {
        return attachCol;
    }

    public void setAttachCol(int attachCol) {
        this.attachCol = attachCol;
    }

    /**
     * The SpinView's position in the parent that holds the hotspot's view.
     */
    void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The SpinView's rect in the parent; the view is hidden while its point is outside it.
     */
    void setVisibleRect(RectF visibleRect) {
        this.visibleRect = new RectF(visibleRect);
    }

    /**
     * The matrix from the image's pixels to the SpinView's.
     */
    void setDisplayMat(Matrix displayMat) {
        this.displayMat.set(displayMat);
    }

    void setDrawableW(int drawableW) {
        this.drawableW = drawableW;
    }

    void setDrawableH(int drawableH) {
        this.drawableH = drawableH;
    }

    /**
     * Shows the view at its point; called when it is attached on the frame that shows.
     */
    void show() {
        layOut();
    }

    /**
     * Lays the view out over its point while its frame shows.
     */
    void layOut() {
        float[] point = {x * drawableW, y * drawableH};
        displayMat.mapPoints(point);
        point[0] += offsetX;
        point[1] += offsetY;
        if (!visibleRect.contains(point[0], point[1])) {
            hide();
            return;
        }
        view.setTranslationX(point[0] - view.getWidth() / 2f);
        view.setTranslationY(point[1] - view.getHeight() / 2f);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view while another frame shows.
     */
    void hide() {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view before it is removed.
     */
    void release() {
        hide();
    }
}
