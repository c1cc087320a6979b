package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.Request2;

/**
 * load passes the result to the request's callback, while get returns it to the caller.
 */
public interface ImageLoader {
    void load(Request2 request);
    Bitmap get(Request2 request);
}
