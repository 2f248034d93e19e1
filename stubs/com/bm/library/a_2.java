// Stand-in for the PhotoView library's view info (named a_2 as called): where an ImageView sat on
// screen and how it scaled its picture, taken by PhotoView.a(ImageView).
package com.bm.library;

import android.graphics.Rect;
import android.widget.ImageView;

public class a_2 {
    final Rect screenRect;
    final ImageView.ScaleType scaleType;

    a_2(Rect screenRect, ImageView.ScaleType scaleType) {
        this.screenRect = screenRect;
        this.scaleType = scaleType;
    }
}
