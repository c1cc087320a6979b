package com.baidu.vr.phoenix;

/**
 * Told of a display or interactive mode that the device can't serve.
 */
public interface NotSupportCallback {
    void onNotSupport(int displaymode);
}
