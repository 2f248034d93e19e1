// Stand-in for the PhotoView library's PhotoView: an ImageView shown full screen. The short names
// are the ones called: a() turns zooming on (kept only), a(ImageView) takes a view's info, a(info)
// starts the enter animation from it and a(info, Runnable) the exit animation towards it. There is
// no animation: the info is kept and the exit callback runs on the main looper.
package com.bm.library;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean zoomEnabled;
    private a_2 fromInfo;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void a() {
        zoomEnabled = true;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public static a_2 a(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        return new a_2(rect, view.getScaleType());
    }

    public void a(a_2 info) {
        fromInfo = info;
    }

    public void a(a_2 info, Runnable completeCallback) {
        fromInfo = info;
        if (completeCallback != null) {
            new Handler(Looper.getMainLooper()).post(completeCallback);
        }
    }
}
