package com.baidu.vr.phoenix.cache;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.ImageRequest;

/** Implement this class, to offer  image cache support */
public interface ImageCache {
    /**
     * The implementations shown key entries by ImageRequest.getKey(), not by URL.
     */
    void put(ImageRequest request, Bitmap bitmap);

    /**
     * may do IO, just do in the background thread
     */
    Bitmap get(ImageRequest request);
}
