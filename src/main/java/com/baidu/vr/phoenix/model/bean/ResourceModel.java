package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

/**
 * Base of the models parsed from the "resource" object of a configuration.
 */
@Keep
public abstract class ResourceModel {
}
