/*
 * Sends plain GET requests through HttpClient's shared client and routed url, and hands the raw
 * response to a ResponseListener on okhttp's callback thread.
 */
package com.garvalin.app.libhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 按URL直接GET的请求队列（例如下载安装包）
 */
public class RequestQueue {
    private static final String TAG = RequestQueue.class.getSimpleName();

    private static volatile RequestQueue instance;

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public void enqueue(String url, final ResponseListener listener) {
        // No method is set, so the builder defaults to GET; the url goes through the same gateway
        // routing as POSTs.
        Request request = new Request.Builder().url(HttpClient.route(url)).build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An IOException thrown while the listener reads the body becomes onFailure,
                    // and the finally block closes the response in every case so its connection is
                    // released.
                    listener.onResponse(response);
                } catch (IOException e) {
                    listener.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
