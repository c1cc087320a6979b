/*
 * Holds a process-wide debug flag and keeps the logger level in step with it through setDebug.
 */
package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.utils.BdvrLogger;

public class BDVRConfig {

    /**
     * Starts false, but BdvrLogger's level is changed only when setDebug runs.
     */
    private static boolean debugMode = false;

    /**
     * 控制调试模式，便于日志输出
     * @return
     */
    public static boolean isDebug() {
        return debugMode;
    }

    public static void setDebug(boolean debugMode) {
        BDVRConfig.debugMode = debugMode;
        if (debugMode) {
            BdvrLogger.setLevel(1);
        } else {
            BdvrLogger.setLevel(3);
        }
    }
}
