/*
 * Two-button confirm dialog whose texts come either from resource IDs or from strings, stored by
 * setTextId or setText and bound to the views in onStart. Views are inflated in onCreate, so
 * anything set beforehand is held in fields until the first show. Clicks go to up to two
 * listeners; the ID-aware one also receives the show ID passed with the texts, so one listener can
 * serve several prompts. Both buttons close the dialog with cancel.
 */
package com.garvalin.app.shellpark.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.dialog.CenterDialog;
import com.garvalin.app.shellpark.R;

public class ShellParkNormalDialog0 extends CenterDialog implements View.OnClickListener {
    private static final String TAG = ShellParkNormalDialog0.class.getSimpleName();

    private TextView mTipsTv;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private int mContentTextId = 0;
    private int mConfirmTextId = 0;
    private int mCancelTextId = 0;
    /**
     * Set by either text setter and never cleared, so once true every later start rebinds the
     * stored texts.
     */
    private boolean mHasChangeText = false;
    private OnDialogBtnClickListener mDialogListener;
    private OnDialogBtnClickWithIDListener mDialogWithIDListener;
    /**
     * Echoed back to the ID listener; both text setters overwrite it, so the last setter call
     * decides it, and the overloads without an ID reset it to 0.
     */
    private int mShowID = 0;

    public ShellParkNormalDialog0(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shellpark_normal0);
        initUI();
        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHasChangeText) {
            bindDataToView();
        }
    }

    private void initUI() {
        mTipsTv = (TextView) findViewById(R.id.dialog_tips_tv);

        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);

        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * The views exist only after onCreate, so call this and hideCancelBtn only after the dialog has
     * first been shown.
     */
    public void showCancelBtn() {
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    public void hideCancelBtn() {
        mCancelBtn.setVisibility(View.GONE);
    }

    private void bindDataToView() {
        // Resource IDs win when the content, confirm and cancel IDs are nonzero. setText never
        // clears the IDs, so after setTextId with nonzero IDs, later string texts are ignored.
        if (mContentTextId != 0 && mConfirmTextId != 0 && mCancelTextId != 0) {
            mTipsTv.setText(mContentTextId);
            mConfirmBtn.setText(mConfirmTextId);
            mCancelBtn.setText(mCancelTextId);
        } else {
            mTipsTv.setText(mContentText);
            mConfirmBtn.setText(mConfirmText);
            mCancelBtn.setText(mCancelText);
        }
    }

    public void setDialogListener(OnDialogBtnClickListener listener) {
        mDialogListener = listener;
    }

    public void setDialogWithIDListener(OnDialogBtnClickWithIDListener listener) {
        mDialogWithIDListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_btn:
                // Listeners run before cancel here, while the cancel branch below closes the
                // dialog first and notifies afterwards.
                if (mDialogListener != null) {
                    mDialogListener.onConfirmBtnClick();
                }
                // The two listener kinds are independent, so when both are set each is called for
                // the same click.
                if (mDialogWithIDListener != null) {
                    mDialogWithIDListener.onConfirmBtnClick(mShowID);
                }
                cancel();
                break;

            case R.id.dialog_cancel_btn:
                cancel();
                if (mDialogListener != null) {
                    mDialogListener.onCancelBtnClick();
                }
                if (mDialogWithIDListener != null) {
                    mDialogWithIDListener.onCancelBtnClick(mShowID);
                }
                break;
        }
    }

    public void setTextId(int contentTextId, int confirmTextId, int cancelTextId) {
        setTextId(0, contentTextId, confirmTextId, cancelTextId);
    }

    /**
     * Values are only stored here; they reach the views at the next onStart, so calling this while
     * the dialog is showing changes nothing until it is shown again.
     */
    public void setTextId(int showID, int contentTextId, int confirmTextId, int cancelTextId) {
        mContentTextId = contentTextId;
        mConfirmTextId = confirmTextId;
        mCancelTextId = cancelTextId;
        mShowID = showID;

        mHasChangeText = true;
    }

    public void setText(String content, String confirmText, String cancelText) {
        setText(0, content, confirmText, cancelText);
    }

    /**
     * Like setTextId, this only stores the values for the next onStart; a null string leaves the
     * matching view empty.
     */
    public void setText(int showID, String content, String confirmText, String cancelText) {
        mContentText = content;
        mConfirmText = confirmText;
        mCancelText = cancelText;
        mShowID = showID;

        mHasChangeText = true;
    }

    public interface OnDialogBtnClickListener {
        void onConfirmBtnClick();

        void onCancelBtnClick();
    }

    public interface OnDialogBtnClickWithIDListener {
        void onConfirmBtnClick(int showID);

        void onCancelBtnClick(int showID);
    }
}
