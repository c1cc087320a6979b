/*
 * Keeps bitmaps in an in-heap LRU map keyed by request key. Its budget is 38% of the maximum heap,
 * measured in KB, and each entry is weighed by its pixel bytes.
 */
package com.baidu.vr.phoenix.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public class MemoryBitmapCache implements ImageCache {
    private LruCache<String, Bitmap> lruCache;
    public MemoryBitmapCache() {
        // For a 256 MB heap: 262,144 KB * 0.38 = 99,614 KB.
        int lruCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 * 0.38);
        if (lruCacheSize == 0) {
            // Falls back to 40,960 KB if the computed budget rounds down to zero.
            lruCacheSize = 1024 * 40;
        }
        lruCache = new LruCache<String, Bitmap>(lruCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfEntry(key, bitmap);
            }

            protected int sizeOfEntry(String key, Bitmap bitmap) {
                // In KB, as the budget is: a 1024x512 ARGB_8888 bitmap weighs 4096 * 512 / 1024 = 2,048.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    @Override
    public void put(ImageRequest request, Bitmap bitmap) {
        // Replaces any bitmap under the same key, then evicts least recently used entries until
        // the total fits the budget.
        lruCache.put(request.getKey(), bitmap);
    }

    @Override
    public Bitmap get(ImageRequest request) {
        return lruCache.get(request.getKey());
    }
}
