/*
 * Gives app screens a shared frame of a title bar plus a content area that subclasses fill in. In
 * onCreate it inflates one of two base layouts, chosen by isOverscrollLayout, and pads it below
 * the status bar. It then looks up the title bar views and inflates the layout id from
 * getContentLayoutId into the content container. Subclasses set the layout, background and
 * scrolling through the protected hooks, and handle the right-hand title button through
 * onRightButtonClick. They may call setTitleText and the show/hide helpers only after
 * super.onCreate has returned, because the views are looked up there.
 */
package com.garvalin.app.shellpark.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.DeviceUtil;
import com.garvalin.app.libcommon.util.ScreenUtil;
import com.garvalin.app.shellpark.R;

/**
 * 底层类，提供一些最基本的布局及功能
 */
public class ShellParkNormalBaseActivity extends ShellParkBaseActivity implements View.OnClickListener {

    /**
     * Container taken from the base layout; initViews adds the subclass's content view as its only
     * added child.
     */
    private ViewGroup contentLayout;

    /**
     * The back button and the three title-bar text views stay null until initViews runs, which is
     * why most public helpers check them for null first.
     */
    private View backButton;

    private TextView titleText;

    private TextView rightText;

    private TextView leftText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both base layouts must define every normal_base_* id looked up in initViews, or the
        // casts and listener calls there fail.
        final int baseLayoutId = isOverscrollLayout() ? R.layout.activity_shellpark_normal_overscroll_base : R.layout.activity_shellpark_normal_base;
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup baseLayout = (ViewGroup) inflater.inflate(baseLayoutId, null, false);

        final int contentLayoutId = getContentLayoutId();
        // Status-bar padding and the custom background apply only to pages that supply a content
        // layout; a bare base page keeps the inflated layout as it is.
        if (contentLayoutId != 0) {
            if (DeviceUtil.supportsTranslucentStatus()) {
                // Where the status bar is translucent, the layout would otherwise draw under it,
                // so the top padding equals the status bar height in pixels.
                baseLayout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);

                final int backgroundColorResId = getBackgroundColorRes();
                // A subclass can return 0 from getBackgroundColorRes to keep the layout's own
                // background.
                if (backgroundColorResId != 0) {
                    baseLayout.setBackgroundResource(backgroundColorResId);
                }
            }
        }

        // The view lookups in initViews only find views after setContentView, so this order must
        // stay.
        setContentView(baseLayout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 子类覆盖以指定每个页面的具体内容布局
     */
    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * 子类覆盖以定制标题栏右侧部分
     */
    protected void onRightButtonClick() {
    }

    /**
     * 子类覆盖以实现不同背景色的Activity
     */
    protected int getBackgroundColorRes() {
        return R.color.colorDarkerBlue;
    }

    /**
     * @return 该Activity的内容是否需要滚动
     */
    protected boolean isOverscrollLayout() {
        return false;
    }

    /**
     * The helpers below use INVISIBLE rather than GONE, so the hidden view keeps its space and the
     * title stays where it is.
     */
    public void showRightText() {
        if (rightText != null) {
            rightText.setVisibility(View.VISIBLE);
        }
    }

    public void setRightText(int resId){
        if(rightText!=null){
            rightText.setText(resId);
        }
    }

    public void showLeftTextHideBack() {
        if (leftText != null && backButton != null) {
            leftText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showBackHideLeftText() {
        if (leftText != null && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.INVISIBLE);
        }
    }

    public void hideRightText() {
        if (rightText != null) {
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    protected void onBackClick() {
        // Subclasses can override this to intercept back taps; by default the page simply closes.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the right text view get this listener in initViews, so only
        // those two ids need handling.
        int id = v.getId();
        switch (id) {
            case R.id.normal_base_back_btn:
                onBackClick();
                break;
            case R.id.normal_base_right_tv:
                onRightButtonClick();
                break;
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.normal_base_back_btn);
        backButton.setOnClickListener(this);

        contentLayout = (ViewGroup) findViewById(R.id.normal_base_content_layout);

        titleText = (TextView) findViewById(R.id.normal_base_title_tv);
        rightText = (TextView) findViewById(R.id.normal_base_right_tv);
        leftText = (TextView) findViewById(R.id.normal_base_left_tv);

        rightText.setOnClickListener(this);
        // Each page starts with the right text hidden and the back button shown rather than the
        // left text; subclasses change this after super.onCreate.
        hideRightText();
        showBackHideLeftText();

        final int contentLayoutId = getContentLayoutId();
        if (contentLayoutId != 0) {
            // The view is inflated with the container as parent but attached only through addView,
            // so its XML layout params are resolved against that container.
            View contentView = LayoutInflater.from(this).inflate(contentLayoutId, contentLayout, false);
            // A clickable view consumes the touches it receives, so taps on empty content do not
            // reach views behind it.
            contentView.setClickable(true);
            contentLayout.addView(contentView);

        }
    }

    public void setTitleText(int resId) {
        // There is no null check here, so calling this before super.onCreate has finished throws.
        titleText.setText(resId);
    }
}
