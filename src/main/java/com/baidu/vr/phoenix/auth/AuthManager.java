/*
 * Holds the app's credentials and the privilege list returned by a remote service, in one lazily
 * created instance. authorize writes the key pair, the app signature MD5 (as deviceId) and the
 * package name into shared static fields, then fetches privileges asynchronously and tells the
 * listener whether it worked. hasPrivilege answers from whatever list the last callback left,
 * which starts empty.
 */
package com.baidu.vr.phoenix.auth;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.vr.phoenix.PhoenixSDK;
import com.baidu.vr.phoenix.model.bean.AuthRequestModel;
import com.baidu.vr.phoenix.net.HttpClient;
import com.baidu.vr.phoenix.net.JsonCallback;
import com.baidu.vr.phoenix.utils.AppSignatureUtils;
import com.baidu.vr.phoenix.utils.BdvrLogger;

import java.util.ArrayList;
import java.util.List;

public class AuthManager {

    /**
     * Static and process-wide, so a later authorize call overwrites the values for every reader.
     */
    public static String appKey;
    public static String secretKey;
    public static String packageName;
    public static String deviceId;

    private List<String> privileges = new ArrayList<>();
    /**
     * Volatile so that, with the double check below, other threads see a fully built instance.
     */
    private static volatile AuthManager instance = null;

    static {
        appKey = "";
        secretKey = "";
        packageName = "";
        deviceId = "";
    }

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                // Checked again under the lock so two threads racing past the first check create
                // only one instance.
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the privileges granted to the given ak / sk and reports the result to the listener.
     */
    public void authorize(final Context context, String ak, String sk, final PhoenixSDK.OnAuthorizeListener listener) {
        // Stored before validation, so even a call rejected for an empty key replaces the earlier
        // values.
        appKey = ak;
        secretKey = sk;
        deviceId = AppSignatureUtils.getSignatureMd5(context);
        packageName = context.getApplicationContext().getPackageName();

        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            BdvrLogger.error("Auth", "ak or sk is empty");
            if (listener != null) {
                listener.onAuthFailed();
            }
            return;
        }

        String marder_url = "https://auth-service.example/vr/authentication/api/v1/app/privilege/get";
        HttpClient.getInstance().enqueueGet(marder_url, new JsonCallback<AuthRequestModel>(){

            @Override
            public void onResult(AuthRequestModel authRequestModel, int id) {
                // A non-zero id clears privileges granted earlier. A server error code leaves them
                // as they were.
                if (id == 0) {
                    if (authRequestModel.getErrorCode() == 0) {
                        // Replaces the whole list with the server's list rather than merging into
                        // it.
                        privileges = authRequestModel.getData();
                        if (listener != null) {
                            listener.onAuthSuccess();
                        }
                    } else {
                        BdvrLogger.error("Auth", authRequestModel.getErrorMsg());
                        if (listener != null) {
                            listener.onAuthFailed();
                        }
                    }
                } else {
                    privileges.clear();
                    if (listener != null) {
                        listener.onAuthFailed();
                    }
                }
            }

        });
    }

    /**
     * 是否有该权限
     */
    public boolean hasPrivilege(String privilege) {
        // contains uses equals, so the match is exact and case-sensitive.
        if (privileges.contains(privilege)) {
            return true;
        } else {
            return false;
        }
    }

}
