/*
 * Restarts an animation on a view; a null view does nothing.
 */
package com.garvalin.app.libcommon.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画工具类
 */
public final class ViewAnimUtils {

    private static final String TAG = ViewAnimUtils.class.getSimpleName();

    private ViewAnimUtils() {
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null) {
            // Cleared first so any running animation stops; with a null animation the view is
            // simply left still.
            view.clearAnimation();
            if (animation != null) {
                // reset() rewinds the Animation, so the same instance can be replayed from its
                // start.
                animation.reset();
                view.startAnimation(animation);
            }
        }
    }
}
