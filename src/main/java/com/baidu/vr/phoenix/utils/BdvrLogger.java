/*
 * Writes Android log messages under a shared tag, filtered by one static threshold that every
 * method reads; a message is logged only when the threshold is at or below the method's own level,
 * so the default of 3 when BDVRConfig.isDebug() is false lets only warn and error through.
 */
package com.baidu.vr.phoenix.utils;

import android.util.Log;

import com.baidu.vr.phoenix.BDVRConfig;

public final class BdvrLogger {
    private static final String TAG = "BDVRLOG-VRPLAYER";

    // 1 debug, 2 info, 3 warn, 4 error
    private static int level = BDVRConfig.isDebug() ? 1 : 3;

    /**
     * Any value above 4 silences every method; 0 or less logs everything.
     */
    public static void setLevel(int level) {
        BdvrLogger.level = level;
    }

    public static void debug(String prefix, String content) {
        prefix = TAG + "-" + prefix;
        if (level <= 1) {
            Log.d(prefix, content);
        }
    }

    public static void info(String prefix, String content) {
        prefix = TAG + "-" + prefix;
        if (level <= 2) {
            Log.i(prefix, content);
        }
    }

    public static void warn(String prefix, String content) {
        prefix = TAG + "-" + prefix;
        if (level <= 3) {
            Log.w(prefix, content);
        }
    }

    public static void error(String prefix, String content) {
        prefix = TAG + "-" + prefix;
        if (level <= 4) {
            Log.e(prefix, content);
        }
    }

    public static void error(String prefix, String content, Throwable throwable) {
        prefix = TAG + "-" + prefix;
        if (level <= 4) {
            Log.e(prefix, content, throwable);
        }
    }
}
