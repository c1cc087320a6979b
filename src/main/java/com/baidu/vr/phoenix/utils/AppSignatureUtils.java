package com.baidu.vr.phoenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AppSignatureUtils {
    /**
     * get the app sign's md5
     * @param context the context of the app
     * @return the md5 string
     */
    public static String getSignatureMd5(Context context){
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            return toHexMd5(signatures[0].toByteArray());
        }
        catch (Exception e){
            // Any failure, including a missing signature array, gives null, not an empty string.
            return null;
        }
    }

    /**
     * get md5 digest for an input byte buffer
     * @param data a byte array
     * @return md5 string about the input byte buffer
     */
    public static String toHexMd5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            data   = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte aData : data) {
                // Java bytes are signed, so adding 256 maps -1..-128 onto 255..128.
                int i = aData;
                if (i < 0) {
                    i += 256;
                }
                // Pads to two hex digits, e.g. 0x0a becomes "0a", so the result is always 32
                // characters.
                if (i < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable or hashing throws.
        return "";
    }
}
