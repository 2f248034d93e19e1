/*
 * Writes a Bitmap to a file path as PNG. Returns the File on success, and null when the bitmap is
 * null or recycled or the write fails.
 */
package com.garvalin.app.libcommon.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
    }

    public static File saveBitmap(String path, Bitmap bitmap) {
        File file = null;
        // A recycled bitmap has no pixel data to compress, so it is skipped and null is returned.
        if (bitmap != null && !bitmap.isRecycled()) {
            file = new File(path);
            file.setWritable(true);
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bos.flush();
            } catch (FileNotFoundException exception) {
                file = null;
                Logger.error(TAG, "FileNotFoundException message = " + exception.getMessage());
            } catch (IOException exception) {
                file = null;
                Logger.error(TAG, "IOException message = " + exception.getMessage());
            }
        }
        return file;
    }
}
