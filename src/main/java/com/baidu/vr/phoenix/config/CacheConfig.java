package com.baidu.vr.phoenix.config;

import com.baidu.vr.phoenix.cache.ImageCache;
import com.baidu.vr.phoenix.cache.MemoryBitmapCache;
import com.baidu.vr.phoenix.image.priority.DefaultRequestComparator;
import com.baidu.vr.phoenix.image.priority.RequestComparator;

public class CacheConfig {
    /**
     * Defaults to memory-only. Pass a TwoLevelBitmapCache to setImageCache to add disk.
     */
    private ImageCache imageCache = new MemoryBitmapCache();
    private RequestComparator comparator = new DefaultRequestComparator();
    /**
     * Four threads per core, for example 8 cores give 32. There is no setter, so this and the
     * comparator keep their defaults.
     */
    private int threadCount = Runtime.getRuntime().availableProcessors() * 4;

    private CacheConfig() { }

    /**
     * make CacheConfig
     */
    public static class ConfigBuilder {
        private CacheConfig config;

        /**
         * build returns this same object, so setters called after build still change it.
         */
        public ConfigBuilder() {
            config = new CacheConfig();
        }

        public ConfigBuilder setImageCache(ImageCache imageCache) {
            config.imageCache = imageCache;
            return this;
        }

        public CacheConfig build() {
            return config;
        }
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public RequestComparator getComparator() {
        return comparator;
    }

    public int getThreadCount() {
        return threadCount;
    }

}
