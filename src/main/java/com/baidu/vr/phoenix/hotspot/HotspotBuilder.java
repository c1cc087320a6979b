/*
 * Fluent builder that gathers a view, a 3D position, a pixel offset and a tag into one Params
 * object, then hands it to a new Hotspot. Unset values stay zero, and the view and tag stay null.
 */
package com.baidu.vr.phoenix.hotspot;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public class HotspotBuilder {
    private Params mParam;

    public HotspotBuilder() {
        mParam = new Params();
    }

    public static HotspotBuilder create() {
        return new HotspotBuilder();
    }

    public HotspotBuilder provider(View view) {
        mParam.view = view;
        return this;
    }

    public HotspotBuilder position(float x, float y, float z) {
        mParam.x = x;
        mParam.y = y;
        mParam.z = z;
        return this;
    }

    public HotspotBuilder offset(int x, int y) {
        mParam.offsetX = x;
        mParam.offsetY = y;
        return this;
    }

    public HotspotBuilder tag(String tag) {
        mParam.tag = tag;
        return this;
    }

    /**
     * The Params instance is passed, not copied, so calling setters on this builder after build()
     * also changes the built Hotspot.
     */
    public Hotspot build() {
        return new Hotspot(mParam);
    }

    /**
     * Fields are set only by the enclosing builder; Hotspot reads them through the getters.
     */
    public static class Params {
        private View   view;
        private float  x;
        private float  y;
        private float  z;
        private int    offsetX;
        private int    offsetY;
        private String tag;

        public Params() {
            x = y = z = 0;
            offsetX = offsetY = 0;
        }

        public View getView() {
            return view;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public String getTag() {
            return tag;
        }
    }
}
