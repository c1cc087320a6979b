/*
 * Carries a parsed config and its from code back to the controller of the owning callback, calling
 * loadConfig when the runnable is run on the handler it was posted to.
 */
package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.model.bean.VRConfig;

/**
 * Passes a loaded {@link VRConfig} back to the controller.
 */
class ConfigDispatchRunnable implements Runnable {
    final VRConfig config;
    final int from;
    final ConfigLoadCallback owner;

    ConfigDispatchRunnable(ConfigLoadCallback owner, VRConfig config, int from) {
        this.owner = owner;
        this.config = config;
        this.from = from;
    }

    @Override
    public void run() {
        owner.controller.loadConfig(config, from);
    }
}
