/*
 * Loads images cache-first: a subclass's decode runs only on a cache miss, and only non-null
 * results are stored. load posts the outcome to the main thread, while get returns it to the
 * caller.
 */
package com.baidu.vr.phoenix.image.loader;

import android.graphics.Bitmap;

import com.baidu.vr.phoenix.cache.ImageCache;
import com.baidu.vr.phoenix.image.request.ImageRequest;
import com.baidu.vr.phoenix.utils.ThreadUtils;

public abstract class AbstractLoader implements ImageLoader {
    /**
     * Read when the loader is constructed, so ImageManager.init must already have run or this
     * throws NullPointerException.
     */
    private ImageCache cache = ImageManager.getInstance().getConfig().getImageCache();

    @Override
    public void load(ImageRequest request) {
        Bitmap bitmap = cache.get(request);
        if (null == bitmap) {
            // A null result from decode is not cached and ends in onFailure.
            bitmap = decode(request);
            cacheBitmap(request, bitmap);
        }
        deliver(request, bitmap);
    }

    @Override
    public Bitmap get(ImageRequest request) {
        Bitmap bitmap = cache.get(request);
        if (bitmap == null) {
            bitmap = decode(request);
            cacheBitmap(request, bitmap);
        }
        return bitmap;
    }

    protected abstract Bitmap decode(ImageRequest request);

    private void cacheBitmap(ImageRequest request, Bitmap bitmap) {
        if (null == request || null == bitmap) {
            return;
        }
        // The class-wide lock serializes puts from every loader instance; reads from the cache
        // take no lock.
        synchronized (AbstractLoader.class) {
            cache.put(request, bitmap);
        }
    }

    protected void deliver(final ImageRequest request, final Bitmap bitmap) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ImageManager.LoadCallback callback = request.callback;
                if (null != callback && null != bitmap) {
                    callback.onSuccess(bitmap, request.getUrl());
                } else {
                    if (null != callback && null == bitmap) {
                        callback.onFailure(request.getUrl());
                    }
                }
            }
        });
    }
}
