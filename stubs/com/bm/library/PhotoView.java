// Stand-in for the PhotoView library's PhotoView: an ImageView shown full screen. enable() turns
// zooming on (kept only), getImageViewInfo(ImageView) takes a view's info, animaFrom(info) starts
// the enter animation from it and animaTo(info, Runnable) the exit animation towards it. There is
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
    private Info fromInfo;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enable() {
        zoomEnabled = true;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public static Info getImageViewInfo(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        return new Info(rect, view.getScaleType());
    }

    public void animaFrom(Info info) {
        fromInfo = info;
    }

    public void animaTo(Info info, Runnable completeCallback) {
        fromInfo = info;
        if (completeCallback != null) {
            new Handler(Looper.getMainLooper()).post(completeCallback);
        }
    }
}
