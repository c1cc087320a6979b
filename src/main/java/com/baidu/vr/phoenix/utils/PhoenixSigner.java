package com.baidu.vr.phoenix.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the Authorization header of the SDK's requests.
 */
public class PhoenixSigner {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns "appKey/seconds/signature", the signature being the hex HMAC-SHA256 of
     * "appKey\nseconds\njson" keyed by the secret key. Empty or null keys are allowed.
     */
    public static String sign(String appKey, String secretKey, String json) {
        String ak = appKey == null ? "" : appKey;
        // HMAC pads its key with zeros, so one zero byte is the same key as the empty one that
        // SecretKeySpec refuses.
        byte[] key = secretKey == null || secretKey.isEmpty() ? new byte[1] : secretKey.getBytes(UTF_8);
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] digest = mac.doFinal((ak + "\n" + seconds + "\n" + json).getBytes(UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return ak + "/" + seconds + "/" + builder;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
