/*
 * Signs each outgoing OkHttp request: the URL and method go into a JSON map, PhoenixSigner signs
 * it with AuthManager's app and secret keys, and the signature plus client identity headers are
 * added before the request proceeds.
 */
package com.baidu.vr.phoenix.net;

import com.baidu.vr.phoenix.auth.AuthManager;
import com.baidu.vr.phoenix.utils.GsonUtils;
import com.baidu.vr.phoenix.utils.PhoenixSigner;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签名拦截器 - 类似 Java 中的filter
 */
class SignInterceptor implements Interceptor {

    /**
     * Intercept request and response.添加 header 参数
     * @return - Response of current interception
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // 记录请求URL和请求方式
        String url = originalRequest.url().toString();
        String method = originalRequest.method();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        String paramJson = GsonUtils.toJson(params);
        String authSign = PhoenixSigner.sign(AuthManager.appKey, AuthManager.secretKey,
                paramJson);
        // header() replaces any value already set under the same name, so these win over headers
        // set by the caller; host is the URL's host without its port.
        return chain.proceed(originalRequest.newBuilder()
                .header("Authorization", authSign)
                .header("os_type", "android")
                .header("package", AuthManager.packageName)
                .header("app_signature", AuthManager.deviceId)
                .header("host", originalRequest.url().host())
                .build());
    }

}
