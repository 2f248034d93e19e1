/*
 * Builds every subclass screen inside a shared root layout. onCreate first runs BaseActivity's
 * window setup, then inflates the root, sets whether it is clickable and wraps the subclass
 * content in it. Subclasses steer this through getContentLayoutId, getBackgroundResId,
 * isRootClickable and onRootClick. The first three are read only once, inside super.onCreate, so
 * their return values must be ready by then.
 */
package com.garvalin.app.libbase;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;

public class BaseFullScreenActivity extends BaseActivity {

    private static final String TAG = BaseFullScreenActivity.class.getSimpleName();
    private RootClickListener clickListener = new RootClickListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning 0, the default, leaves the root empty, and then neither the status-bar padding nor
     * the background is applied.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    @DrawableRes
    protected int getBackgroundResId() {
        return 0;
    }

    /**
     * 在初始化onCreate方法中调用
     * 使用启动Activity设置的contentView布局
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because it becomes the activity's entire content view through
        // setContentView below.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_base_fullscreen, null, false);
        if (isRootClickable()) {
            rootView.setClickable(true);
            rootView.setOnClickListener(clickListener);
        } else {
            // A non-clickable root lets touches that no child consumes pass through instead of
            // being swallowed.
            rootView.setClickable(false);
        }

        int contentLayoutId = getContentLayoutId();
        if (contentLayoutId != 0) {
            // Passing rootView as the parent gives the content layout params matching the root's
            // type; false defers attaching until addView below.
            View contentView = inflater.inflate(contentLayoutId, rootView, false);

            // Top padding equal to the status bar height keeps content out from under a
            // translucent status bar. For example, a 24 px bar shifts all content down by 24 px.
            if (DeviceUtil.supportsTranslucentStatus()) {
                int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
                rootView.setPadding(
                        0,
                        statusBarHeight,
                        0,
                        0
                );
            }

            // 设置rootView背景
            int bgResId = getBackgroundResId();
            if (bgResId != 0) {
                rootView.setBackgroundResource(bgResId);
            }

            rootView.addView(contentView);
        }
        setContentView(rootView);
    }

    /**
     * 控制rootView是否可点击
     * 默认不可点击，不消耗触摸事件
     */
    protected boolean isRootClickable() {
        return false;
    }

    /**
     * 对rootView点击做处理
     */
    protected void onRootClick(View view) {
    }

    /**
     * A non-static inner class, so it can call the enclosing activity's overridable onRootClick.
     */
    private class RootClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onRootClick(v);
        }
    }
}
