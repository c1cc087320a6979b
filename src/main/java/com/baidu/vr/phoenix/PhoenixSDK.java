/*
 * Lazily creates one shared SDK object and hands authorization requests (context, source id,
 * secret key, listener) to AuthManager's own singleton. The result reaches the caller through
 * OnAuthorizeListener.
 */
package com.baidu.vr.phoenix;

import android.content.Context;

import com.baidu.vr.phoenix.auth.AuthManager;

public class PhoenixSDK {

    private static volatile PhoenixSDK instance;
    private PhoenixSDK() {
    }

    /**
     * Get instance
     * @return
     */
    public static PhoenixSDK getInstance() {
        // Volatile plus the second null check inside the lock let concurrent first callers create
        // only one instance, while later calls skip the lock.
        if (instance == null) {
            synchronized (PhoenixSDK.class) {
                if (instance == null) {
                    instance = new PhoenixSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 鉴权接口
     * @param context
     * @param sourceId ak
     * @param secretKey sk
     * @param listener 鉴权成功-失败监听
     */
    public void authorize(Context context, String sourceId, String secretKey, final OnAuthorizeListener listener) {
        AuthManager.getInstance().authorize(context, sourceId, secretKey, listener);
    }

    public interface OnAuthorizeListener {
        void onAuthSuccess();
        void onAuthFailed();
    }
}
