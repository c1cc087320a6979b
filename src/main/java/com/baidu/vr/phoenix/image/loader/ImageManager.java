/*
 * Process-wide entry point: init builds the singleton with a two-level bitmap cache and starts a
 * RequestQueue of dispatch threads. load and enqueue wrap a URL in an ImageRequest for those
 * threads, while loadSync decodes on the calling thread. Loaders and requests read the config
 * through getInstance, so init must come first.
 */
package com.baidu.vr.phoenix.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.vr.phoenix.cache.TwoLevelBitmapCache;
import com.baidu.vr.phoenix.config.CacheConfig;
import com.baidu.vr.phoenix.io.IoUtils;
import com.baidu.vr.phoenix.image.request.ImageRequest;
import com.baidu.vr.phoenix.image.request.RequestQueue;

public class ImageManager {
    private CacheConfig config;
    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance.
     */
    private static volatile ImageManager instance;
    private RequestQueue queue;

    public interface LoadCallback{
        void onSuccess(Bitmap bitmap, String url);
        void onFailure(String url);
    }

    private ImageManager(){}

    private ImageManager(CacheConfig config){
        this.config = config;
        queue = new RequestQueue(config.getThreadCount());
        // Threads start before init assigns instance and block on the empty queue until a request
        // arrives.
        queue.start();
    }

    public static ImageManager init(Context context){
        if (instance == null){
            synchronized (ImageManager.class) {
                if (null == instance) {
                    CacheConfig config = new CacheConfig.ConfigBuilder()
                            .setImageCache(new TwoLevelBitmapCache(context))
                            .build();
                    instance = new ImageManager(config);
                }
            }
        }
        // Later calls return the first instance and ignore their context argument.
        return instance;
    }

    /**
     * Returns null until init has run. ImageRequest and every loader dereference this.
     */
    public static ImageManager getInstance(){
        return instance;
    }

    public void load(String url, LoadCallback callback) {
        // Non-network requests keep priority 0, which under DefaultRequestComparator ranks below
        // the rising priorities given to network requests.
        enqueue(url,false,callback);
    }

    public void enqueue(String url, boolean fromNetwork, LoadCallback callback) {
        ImageRequest request = new ImageRequest(url,callback);

        queue.add(request,fromNetwork);
    }

    public Bitmap loadSync(String url){
        ImageRequest request = new ImageRequest(url,null);
        String scheme = IoUtils.scheme(request.getUrl());
        // Runs on the caller's thread, outside the queue; no callback fires, and the result is
        // null when decoding fails or the scheme is unknown.
        return LoaderFactory.getInstance().getLoader(scheme).get(request);
    }

    public CacheConfig getConfig(){
        return config;
    }
}
