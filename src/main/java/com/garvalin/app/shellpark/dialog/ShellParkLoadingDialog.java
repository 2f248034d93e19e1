/*
 * Shows a modal spinner: the rotate animation loaded at construction runs on the loading view
 * whenever the dialog starts and is cancelled when it stops. Tip text passed to setContentText is
 * stored and only pushed to the text view at the next start, so changing it while the dialog is
 * showing has no visible effect until it is shown again.
 */
package com.garvalin.app.shellpark.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garvalin.app.libcommon.dialog.CenterDialog;
import com.garvalin.app.shellpark.R;

/**
 * Centered dialog showing a rotating view with optional tip text. Views are bound in the
 * constructor, so setContentText may be called before show.
 */
public class ShellParkLoadingDialog extends CenterDialog {
    private static final String TAG = ShellParkLoadingDialog.class.getSimpleName();

    private TextView mLoadingTipsTv;
    private View mLoadingView;
    private Animation mRotateAnim;
    private String mContentText;
    private boolean mHasTextChanged = false;

    public ShellParkLoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_loading);
        initUI();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a prior setContentText call, the layout's own tip text is kept.
        if (mHasTextChanged) {
            mLoadingTipsTv.setText(mContentText);
        }

        startAnimation();
    }

    @Override
    protected void onStop() {
        stopAnimation();
        super.onStop();
    }

    public void setContentText(String text) {
        mContentText = text;
        mHasTextChanged = true;
    }

    private void startAnimation() {
        // Cancel and reset first so a reshown dialog restarts the rotation from its beginning
        // instead of resuming an old run.
        mRotateAnim.cancel();
        mRotateAnim.reset();
        mLoadingView.startAnimation(mRotateAnim);
    }

    private void stopAnimation() {
        if (mRotateAnim != null && mRotateAnim.hasStarted()) {
            mRotateAnim.cancel();
        }
    }

    private void initUI() {
        mLoadingTipsTv = (TextView) findViewById(R.id.loading_tips_tv);
        mLoadingView = findViewById(R.id.loading_view);
        mRotateAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_rotate);
        mRotateAnim.setRepeatMode(Animation.RESTART);
    }
}
