/*
 * Turns okhttp's background callbacks into main-thread calls. On HTTP 200 the body is parsed into
 * the ResponseResult envelope, and its data field is parsed again into the type argument the
 * subclass declared. Parsing happens on the okhttp thread, and each call then posts exactly one of
 * onResponseSuccess, onResponseFailure, onFailure or onParseError to the main looper.
 */
package com.garvalin.app.libhttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libhttp.model.ResponseResult;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 解析网关的应答：ResponseResult，再把其中的data解析为子类声明的类型T，在主线程回调
 */
public abstract class HttpCallback<T> implements Callback {
    private static final String TAG = HttpCallback.class.getSimpleName();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Type dataType;

    public HttpCallback() {
        Type superType = getClass().getGenericSuperclass();
        // Only the direct superclass is read: for BindCarCallback extends
        // HttpCallback<BindCarResponse> the type is BindCarResponse, and a raw subclass gets
        // Object.class.
        dataType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public final void onResponse(Call call, final Response response) {
        // Any other status, 201 included, is treated as a failure; the response is closed because
        // its body is never read.
        if (response.code() != 200) {
            response.close();
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onResponseFailure(response.code());
                }
            });
            return;
        }
        Runnable outcome;
        try {
            // string() reads the whole body and closes it. An empty or malformed body, or a null
            // envelope that fails on the next line, ends in onParseError.
            final ResponseResult result = JSON.parseObject(response.body().string(), ResponseResult.class);
            // data stays null when the envelope carries none, so onResponseSuccess must accept a
            // null T.
            final T data = result.data == null ? null : JSON.<T>parseObject(result.data, dataType);
            outcome = new Runnable() {
                @Override
                public void run() {
                    onResponseSuccess(response, result, data);
                }
            };
        } catch (final Exception e) {
            outcome = new Runnable() {
                @Override
                public void run() {
                    onParseError(e);
                }
            };
        }
        MAIN_HANDLER.post(outcome);
    }

    /** HTTP 200：网关的应答码在result.respCode中 */
    protected abstract void onResponseSuccess(Response response, ResponseResult result, T data);

    /** HTTP状态码不是200 */
    protected abstract void onResponseFailure(int httpResponseCode);

    /** 网络不通 */
    protected abstract void onFailure(IOException e);

    /** 应答无法解析 */
    protected void onParseError(Exception e) {
        // The default only logs, and the subclass gets no other call for that response.
        Logger.error(TAG, "onParseError: " + e);
    }
}
