package com.baidu.vr.phoenix.io;

import com.baidu.vr.phoenix.utils.AppSignatureUtils;

import java.nio.charset.Charset;

/**
 * Makes cache keys from URLs.
 */
public class KeyGenerator {

    /**
     * The hex MD5 of the URL: 32 characters of [0-9a-f], as DiskLruCache keys must be.
     */
    public static String generate(String url) {
        return AppSignatureUtils.toHexMd5(url.getBytes(Charset.forName("UTF-8")));
    }
}
