package com.baidu.vr.phoenix.io;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the image loaders and caches: the app's version code, a URL's scheme and a
 * quiet close.
 */
public class IoUtils {

    /**
     * The host app's version code, or 1 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * The scheme of the URL, such as "http" or "file"; null when it has none.
     */
    public static String scheme(String url) {
        return Uri.parse(url).getScheme();
    }

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
