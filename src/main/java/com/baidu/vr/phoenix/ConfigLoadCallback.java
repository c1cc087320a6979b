package com.baidu.vr.phoenix;

import com.baidu.vr.phoenix.engine.util.ThreadUtils;
import com.baidu.vr.phoenix.model.bean.VRConfig;
import com.baidu.vr.phoenix.net.JsonCallback;

class ConfigLoadCallback extends JsonCallback<VRConfig> {
    final SceneController controller;

    ConfigLoadCallback(SceneController controller) {
        this.controller = controller;
    }

    @Override
    public void onConfigLoaded(VRConfig data, int from) {
        // Posts to the ThreadUtils handler instead of calling loadConfig here, so config handling
        // runs on that handler's thread.
        ThreadUtils.getHandler().post(new ConfigDispatchRunnable(this, data, from));
    }
}
