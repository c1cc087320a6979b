package com.baidu.vr.phoenix.net;

import okhttp3.Callback;

/**
 * An OkHttp callback whose response is read as a T.
 */
public interface ResultCallback<T> extends Callback {
}
