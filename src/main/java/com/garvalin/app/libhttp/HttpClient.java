/*
 * Process-wide okhttp wrapper that sends every request here as an asynchronous POST through a
 * single OkHttpClient. Each url first passes through route, so requests under GATEWAY go to
 * another base when the shellpark.gateway system property is set. RequestQueue reuses the same
 * client and route for its GET requests.
 */
package com.garvalin.app.libhttp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 基于okhttp的网络请求客户端
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    /** ParkApi请求的网关地址；系统属性shellpark.gateway设置时改发到该地址 */
    private static final String GATEWAY = "https://gateway.service.example";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE_TYPE = MediaType.parse("image/png");

    private static volatile HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        // Double-checked locking; the volatile field ensures a thread that skips the lock still
        // sees a fully built instance.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    OkHttpClient getClient() {
        return client;
    }

    /**
     * Example: with the property set to B, GATEWAY followed by "/bind" becomes B followed by
     * "/bind". Urls outside GATEWAY, and every url when the property is unset, pass through
     * unchanged.
     */
    static String route(String url) {
        String base = System.getProperty("shellpark.gateway");
        if (base != null && url.startsWith(GATEWAY)) {
            return base + url.substring(GATEWAY.length());
        }
        return url;
    }

    public void post(String url, String json, HttpCallback callback) {
        send(url, RequestBody.create(JSON_TYPE, json), callback);
    }

    /** 上传单个文件，附带用户token */
    public void uploadFile(String url, String token, File file, HttpCallback callback) {
        // A null token is sent as an empty string, and the file part is declared image/png
        // whatever its content.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("file", file.getName(), RequestBody.create(IMAGE_TYPE, file))
                .build();
        send(url, body, callback);
    }

    /** 按数组顺序上传多个文件 */
    public void uploadFiles(String url, File[] files, HttpCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every part uses the field name "file" in array order. files must be non-empty, because
        // okhttp's builder refuses a multipart body with no parts.
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(IMAGE_TYPE, file));
        }
        send(url, builder.build(), callback);
    }

    private void send(String url, RequestBody body, HttpCallback callback) {
        Request request = new Request.Builder().url(route(url)).post(body).build();
        // enqueue returns at once; the callback runs later on okhttp's thread, and HttpCallback
        // moves it to the main thread.
        client.newCall(request).enqueue(callback);
    }
}
