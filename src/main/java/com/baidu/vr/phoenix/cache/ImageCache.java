package com.baidu.vr.phoenix.cache;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.Request2;

/** Implement this class, to offer  image cache support */
public interface ImageCache {
    /**
     * The implementations shown key entries by Request2.getKey(), not by URL.
     */
    void put(Request2 httpRequest, Bitmap bitmap);

    /**
     * may do IO, just do in the background thread
     */
    Bitmap get(Request2 httpRequest);
}
