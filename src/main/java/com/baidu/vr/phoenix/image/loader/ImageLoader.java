/*
 * Per-scheme loader contract: load answers through the request callback, get returns the bitmap.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public interface ImageLoader {
    void load(ImageRequest request);
    Bitmap get(ImageRequest request);
}
