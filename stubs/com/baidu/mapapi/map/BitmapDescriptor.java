// Stand-in for the Baidu map SDK's BitmapDescriptor: the bitmap a marker is drawn with.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap, or null when it could not be made. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
