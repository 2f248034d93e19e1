// Stand-in for the PhotoView library's view info: where an ImageView sat on
// screen and how it scaled its picture, taken by PhotoView.getImageViewInfo(ImageView).
package com.bm.library;

import android.graphics.Rect;
import android.widget.ImageView;

public class Info {
    final Rect screenRect;
    final ImageView.ScaleType scaleType;

    Info(Rect screenRect, ImageView.ScaleType scaleType) {
        this.screenRect = screenRect;
        this.scaleType = scaleType;
    }
}
