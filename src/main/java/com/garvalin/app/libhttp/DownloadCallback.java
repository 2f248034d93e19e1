/*
 * Streams a GET response body into the file from getApkFile on the network thread and posts
 * progress, failure and completion to the main thread. It is meant for RequestQueue, which calls
 * onResponse and then closes the response, and which turns any IOException thrown here into
 * onFailure. Progress is posted only when the whole percentage changes, and installApk is posted
 * only after the file is fully written and closed.
 */
package com.garvalin.app.libhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 下载文件到getApkFile()，在主线程报告进度、失败和完成
 */
public abstract class DownloadCallback implements ResponseListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract File getApkFile();

    /** 下载完成，文件已保存 */
    public abstract void installApk();

    public abstract void onDownloadProgress(int progress);

    public abstract void onDownloadFailed(Exception e);

    @Override
    public void onResponse(Response response) throws IOException {
        // Any status outside 200 to 299 throws, and RequestQueue redelivers that exception to
        // onFailure, so onDownloadFailed reports HTTP errors and broken transfers alike.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // contentLength is -1 when the server sends no length; progress then stays 0 for the whole
        // download.
        long total = response.body().contentLength();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(getApkFile());
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Example: total 2,000,000 and done 1,000,000 gives 50. The multiplication is done
                // in long before dividing, so it neither overflows nor truncates to 0 early.
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // reported starts at -1, so the first chunk always posts, and afterwards posts
                // happen at most once per percentage point.
                if (progress != reported) {
                    reported = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadProgress(progress);
                        }
                    });
                }
            }
        } finally {
            // The file stream is closed even when a read fails; the input stream is released when
            // RequestQueue closes the response.
            out.close();
        }
        // Reached only when the loop ends normally; an exception above skips this post and
        // surfaces as a failure instead.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                installApk();
            }
        });
    }

    @Override
    public void onFailure(final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadFailed(e);
            }
        });
    }
}
