/*
 * Full-screen counterpart of ShellParkBaseActivity with the same loading and error dialogs, each
 * created on first use and then reused, plus a soft-keyboard toggle. The InputMethodManager is
 * fetched in onCreate, so toggleSoftInput may only be called after onCreate has run.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;

import com.garvalin.app.libbase.BaseFullScreenActivity;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;

public class ShellParkBaseFullScreenActivity extends BaseFullScreenActivity {

    private static final String TAG = ShellParkBaseFullScreenActivity.class.getSimpleName();

    private ShellParkLoadingDialog loadingDialog;

    private ShellParkNormalDialog1 normalDialog;

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown. The show flag 0 asks for a
     * plain show, and HIDE_NOT_ALWAYS leaves alone a keyboard that was opened with SHOW_FORCED.
     */
    public void toggleSoftInput() {
        inputMethodManager.toggleSoftInput(0
                , InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ShellParkLoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    public void showErrorDialog(String text) {
        if (normalDialog == null) {
            normalDialog = new ShellParkNormalDialog1(this);
        }
        normalDialog.setDialogContentText(text);
        normalDialog.show();
    }
}
