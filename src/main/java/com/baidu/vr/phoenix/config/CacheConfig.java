package com.baidu.vr.phoenix.config;

import com.baidu.vr.phoenix.cache.ImageCache;
import com.baidu.vr.phoenix.cache.MemoryBitmapCache;
import com.baidu.vr.phoenix.image.priority.DefaultRequestComparator;
import com.baidu.vr.phoenix.image.priority.RequestComparator;

public class CacheConfig {
    /**
     * Defaults to memory-only. Pass a TwoLevelBitmapCache to setMemoryCache to add disk.
     */
    private ImageCache memoryCache = new MemoryBitmapCache();
    private RequestComparator scheduler = new DefaultRequestComparator();
    /**
     * Four threads per core, for example 8 cores give 32. There is no setter, so this and the
     * scheduler keep their defaults.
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

        public ConfigBuilder setMemoryCache(ImageCache memoryCache) {
            config.memoryCache = memoryCache;
            return this;
        }

        public CacheConfig build() {
            return config;
        }
    }

    public ImageCache getMemoryCache() {
        return memoryCache;
    }

    public RequestComparator getScheduler() {
        return scheduler;
    }

    public int getThreadCount() {
        return threadCount;
    }

}
