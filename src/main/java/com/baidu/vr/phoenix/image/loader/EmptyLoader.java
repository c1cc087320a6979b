/*
 * Fallback for unrecognised schemes; decode yields null, so a load that misses the cache ends in
 * onFailure.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public class EmptyLoader extends AbstractLoader {
    @Override
    protected Bitmap decode(ImageRequest request) {
        return null;
    }
}
