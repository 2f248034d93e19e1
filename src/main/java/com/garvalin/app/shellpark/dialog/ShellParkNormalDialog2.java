/*
 * Dialog offering two choice buttons plus a cancel button. Each click is routed through onClick to
 * a protected handler that notifies the optional listener and then cancels the dialog, so a
 * subclass can override one handler to change a single button's behaviour. Button labels given as
 * resource IDs are stored and applied in onStart once setButtonText has been called; otherwise the
 * layout's labels stay.
 */
package com.garvalin.app.shellpark.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.dialog.CenterDialog;
import com.garvalin.app.shellpark.R;

public class ShellParkNormalDialog2 extends CenterDialog implements View.OnClickListener {
    private static final String TAG = ShellParkNormalDialog2.class.getSimpleName();

    private TextView mButton0;
    private TextView mButton1;
    private TextView mCancelButton;
    private Context mContext;
    private int mButton0TextID;
    private int mButton1TextID;
    /**
     * Set by setButtonText and never reset; both labels are applied together on every start after
     * it.
     */
    private boolean mHasChanged = false;
    private OnDialogButtonClickListener mDialogListener;

    public ShellParkNormalDialog2(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * No setCancelable call is made here, unlike the other dialogs, so the base class setting
     * applies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shellpark_normal2);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHasChanged) {
            mButton0.setText(mButton0TextID);
            mButton1.setText(mButton1TextID);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_normal2_btn0:
                onButton0Click();
                break;
            case R.id.dialog_normal2_btn1:
                onButton1Click();
                break;
            case R.id.dialog_normal2_cancel_btn:
                onCancelButtonClick();
                break;
        }
    }

    public void setDialogListener(OnDialogButtonClickListener listener) {
        mDialogListener = listener;
    }

    /**
     * Both IDs are supplied together; they reach the buttons only at the next onStart, not while
     * the dialog is already showing.
     */
    public void setButtonText(int button0TextId, int button1TextId) {
        mButton0TextID = button0TextId;
        mButton1TextID = button1TextId;
        mHasChanged = true;
    }

    protected void onCancelButtonClick() {
        // The listener is notified before cancel, and the two choice handlers below keep the same
        // order.
        if (mDialogListener != null) {
            mDialogListener.onCancelClick();
        }
        cancel();
    }

    protected void onButton0Click() {
        if (mDialogListener != null) {
            mDialogListener.onButton0Click();
        }
        cancel();
    }

    protected void onButton1Click() {
        if (mDialogListener != null) {
            mDialogListener.onButton1Click();
        }
        cancel();
    }

    private void initUI() {
        mButton0 = (TextView) findViewById(R.id.dialog_normal2_btn0);
        mButton0.setOnClickListener(this);

        mButton1 = (TextView) findViewById(R.id.dialog_normal2_btn1);
        mButton1.setOnClickListener(this);

        mCancelButton = (TextView) findViewById(R.id.dialog_normal2_cancel_btn);
        mCancelButton.setOnClickListener(this);
    }


    public static interface OnDialogButtonClickListener {
        void onButton0Click();

        void onButton1Click();

        void onCancelClick();
    }

}
