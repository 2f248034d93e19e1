/*
 * Single-button notice dialog: a content text, given as a string or resolved from a resource ID,
 * is stored and shown in onStart, and the confirm button reports the stored show ID to an optional
 * listener before closing the dialog with cancel. Views are bound in onCreate, so the setters may
 * be called before the first show.
 */
package com.garvalin.app.shellpark.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.dialog.CenterDialog;
import com.garvalin.app.shellpark.R;

public class ShellParkNormalDialog1 extends CenterDialog implements View.OnClickListener {
    private static final String TAG = ShellParkNormalDialog1.class.getSimpleName();

    private TextView mContentTv;
    private TextView mConfirmButton;
    private DialogButtonClickListener mDialogButtonClickListener;
    private String mContentText;
    private boolean mDefaultHasChanged = false;
    private Context mContext;
    private int mShowID;

    public ShellParkNormalDialog1(Context context) {
        super(context);
        // Kept to resolve resource IDs into strings when they are set.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shellpark_normal1);
        setCancelable(true);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Until a content setter runs, the layout's own text is left in place.
        if (mDefaultHasChanged) {
            mContentTv.setText(mContentText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_btn:
                if (mDialogButtonClickListener != null) {
                    mDialogButtonClickListener.onDialogConfirmButtonClick(mShowID);
                }
                cancel();
                break;
        }
    }

    public void setDialogContentTextID(int showID, int contentTextResID) {
        // The resource is resolved immediately, so the stored text is already a plain string by
        // the time onStart binds it.
        mContentText = mContext.getString(contentTextResID);
        mShowID = showID;
        mDefaultHasChanged = true;
    }

    public void setDialogContentText(int showID, String contentText) {
        mContentText = contentText;
        mShowID = showID;
        mDefaultHasChanged = true;
    }

    /**
     * Overloads without an ID store show ID 0, replacing any ID from an earlier call.
     */
    public void setDialogContentTextID(int contentTextResID) {
        setDialogContentTextID(0, contentTextResID);
    }

    public void setDialogContentText(String contentText) {
        setDialogContentText(0, contentText);
    }

    public void setDialogButtonClickListener(DialogButtonClickListener listener) {
        mDialogButtonClickListener = listener;
    }

    private void initUI() {
        mContentTv = (TextView) findViewById(R.id.dialog_tips_tv);
        mConfirmButton = (TextView) findViewById(R.id.dialog_confirm_btn);

        mConfirmButton.setOnClickListener(this);
    }

    public interface DialogButtonClickListener {
        void onDialogConfirmButtonClick(int showID);
    }

}
