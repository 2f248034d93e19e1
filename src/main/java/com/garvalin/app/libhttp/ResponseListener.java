/*
 * Callback pair for RequestQueue; an IOException thrown by onResponse is passed back to onFailure.
 */
package com.garvalin.app.libhttp;

import java.io.IOException;

import okhttp3.Response;

/**
 * RequestQueue的应答监听，在网络线程回调
 */
public interface ResponseListener {

    void onResponse(Response response) throws IOException;

    void onFailure(IOException e);
}
