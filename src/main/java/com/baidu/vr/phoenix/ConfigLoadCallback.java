/*
 * Receives the parsed config response for a SceneController and posts a ConfigDispatchRunnable to
 * the ThreadUtils handler, which later calls loadConfig with the same data and from value.
 */
package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.model.bean.VRConfig;
import com.baidu.vr.phoenix.net.JsonCallback;
import com.baidu.vr.phoenix.utils.ThreadUtils;

class ConfigLoadCallback extends JsonCallback<VRConfig> {
    final SceneController controller;

    ConfigLoadCallback(SceneController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(VRConfig data, int from) {
        ThreadUtils.getHandler().post(new ConfigDispatchRunnable(this, data, from));
    }
}
