package com.baidu.vr.phoenix.net;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP client, enqueue get request
 */
public class HttpClient {

    private volatile static HttpClient instance = null;
    private OkHttpClient client;

    /**
     * 获取 OKHttpClient 单例对象
     */
    public static HttpClient getInstance() {
        // Double-checked locking. The volatile field lets the first null check skip the lock once
        // the instance exists.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    // Published only once built, so the unlocked check never returns it clientless.
                    HttpClient built = new HttpClient();
                    built.buildClient();
                    instance = built;
                }
            }
        }
        return instance;
    }

    /**
     * Build the client
     */
    public void buildClient() {
        // Every request from this client goes through SignInterceptor and gets its signing
        // headers.
        client = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .build();
    }

    /**
     * Enqueue request.
     * GET 请求
     *
     * @param url      url
     * @param callback Callback of request result
     */
    public Call enqueueGet(String url, ResultCallback<?> callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        // The call is asynchronous and the callback runs off the main thread. The returned Call
        // can be used to cancel it.
        call.enqueue(callback);
        return call;
    }

}
