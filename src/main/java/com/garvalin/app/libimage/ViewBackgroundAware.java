/*
 * ImageAware adapter that makes the image loader put loaded images into a View's background rather
 * than an ImageView's content; bitmaps are wrapped in a BitmapDrawable and take the same drawable
 * path.
 */
package com.garvalin.app.libimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.garvalin.app.libcommon.util.DeviceUtil;

/**
 * 将图片设置为View的背景
 */
public class ViewBackgroundAware extends ViewAware {
    private static final String TAG = ViewBackgroundAware.class.getSimpleName();

    public ViewBackgroundAware(View imageView) {
        super(imageView);
    }

    /**
     * setBackground exists from API 16; the lint suppression covers it because the level check
     * sits inside DeviceUtil.hasJellyBean, and older devices fall back to setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        if( view != null ) {
            if( DeviceUtil.hasJellyBean() ) {
                view.setBackground(drawable);
            }else{
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        if( view != null )
           this.setImageDrawableInto(new BitmapDrawable(bitmap),view);
    }

}
