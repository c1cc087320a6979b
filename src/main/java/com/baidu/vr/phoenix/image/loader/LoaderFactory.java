/*
 * Maps URL schemes, matched exactly, to shared loader instances built once when the class
 * initializes; http and https each get their own NetworkLoader.
 */
package com.baidu.vr.phoenix.image.loader;

import java.util.HashMap;
import java.util.Map;

public class LoaderFactory {
    private static LoaderFactory instance = new LoaderFactory();
    private Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();

    private LoaderFactory(){
        register("http", new NetworkLoader());
        register("https", new NetworkLoader());
        register("file", new FileLoader());
    }

    public static LoaderFactory getInstance(){
        return instance;
    }

    private void register(String scheme, ImageLoader loader){
        loaders.put(scheme,loader);
    }

    public ImageLoader getLoader(String scheme){
        if (loaders.containsKey(scheme)){
            return loaders.get(scheme);
        }else {
            // An unknown or null scheme gets a fresh EmptyLoader on each call.
            return new EmptyLoader();
        }
    }
}
