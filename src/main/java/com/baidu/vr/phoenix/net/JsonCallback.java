/*
 * Turns an OkHttp response into a typed result with Gson and hands it to onResult through
 * ThreadUtils.runOnMainThread, with a code: 0 parsed, 1 failed or unparsable, 2 cancelled. The
 * target type is read from the subclass's generic superclass, so a subclass must bind T to a
 * concrete type, e.g. new JsonCallback<Foo>() {...}.
 */
package com.baidu.vr.phoenix.net;

import androidx.annotation.NonNull;

import com.baidu.vr.phoenix.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Json 结果请求回调
 */
public abstract class JsonCallback<T> implements ResultCallback<T> {

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Network failure: code 1 with a null result.
                onResult(null, 1);
            }
        });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // A call cancelled after the response arrived still reports 2, and its body is closed unread.
        if (call.isCanceled()) {
            response.close();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onResult(null, 2);
                }
            });
            return;
        }
        ResponseBody body = response.body();
        // Non-2xx and bodyless responses skip parsing and fall through to code 1; parse and read
        // errors do too, after logging.
        if (response.isSuccessful() && body != null) {
            try {
                // string() reads the whole body and closes it, so the success path needs no
                // explicit close.
                String json = body.string();
                Gson gson = new Gson();
                // A body holding the JSON literal null makes fromJson return null, which is still
                // reported with code 0.
                final T result = gson.fromJson(json, getResponseType());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result, 0);
                    }
                });
                return;
            } catch (JsonSyntaxException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
        response.close();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onResult(null, 1);
            }
        });
    }

    public abstract void onResult(T result, int code);

    /**
     * 获取 Response 对应的 Type
     */
    public Type getResponseType() {
        // Takes the first type argument of the direct superclass; e.g. for class A extends
        // JsonCallback<List<Foo>> it returns List<Foo>, so Gson keeps the element type.
        ParameterizedType parameterizedType = (ParameterizedType) this.getClass().
                getGenericSuperclass();
        Type[] actualTypeArguments = new Type[0];
        if (parameterizedType != null) {
            actualTypeArguments = parameterizedType.getActualTypeArguments();
        }
        return actualTypeArguments[0];
    }

}
