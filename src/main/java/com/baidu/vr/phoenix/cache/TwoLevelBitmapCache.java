/*
 * Puts a per-instance memory cache in front of the shared disk cache. put writes to both. get
 * tries memory first, then disk, and copies any disk hit into memory.
 */
package com.baidu.vr.phoenix.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public class TwoLevelBitmapCache implements ImageCache{

    private DiskBitmapCache diskCache;
    /**
     * Each instance has its own memory cache, while all instances share the one disk cache.
     */
    private MemoryBitmapCache memoryCache = new MemoryBitmapCache();

    public TwoLevelBitmapCache(Context context) {
        diskCache = DiskBitmapCache.getInstance(context);
    }

    @Override
    public void put(ImageRequest request, Bitmap bitmap) {
        memoryCache.put(request, bitmap);
        diskCache.put(request, bitmap);
    }

    @Override
    public Bitmap get(ImageRequest request) {
        Bitmap bitmap = memoryCache.get(request);

        if (bitmap == null) {
            bitmap = diskCache.get(request);
            if (bitmap != null) {
                // Copying the hit into memory lets the next get for this key skip disk IO and
                // decoding.
                memoryCache.put(request, bitmap);
            }
        }

        return bitmap;
    }

}
