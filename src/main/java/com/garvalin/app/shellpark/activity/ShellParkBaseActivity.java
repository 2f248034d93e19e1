/*
 * Base activity giving subclasses a loading dialog and one message dialog, each created on first
 * use and reused afterwards. showErrorDialog and showDialogWithButtons share the same message
 * dialog. A button listener set by showDialogWithButtons therefore stays attached when
 * showErrorDialog reuses that dialog later.
 */
package com.garvalin.app.shellpark.activity;

import com.garvalin.app.libbase.BaseActivity;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;

public class ShellParkBaseActivity extends BaseActivity {

    private ShellParkLoadingDialog loadingDialog;

    private ShellParkNormalDialog1 normalDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ShellParkLoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void showLoadingWithText(String text) {
        if (loadingDialog == null) {
            loadingDialog = new ShellParkLoadingDialog(this);
        }
        loadingDialog.setContentText(text);
        loadingDialog.show();
    }

    /**
     * Does nothing if loading was never shown, so callbacks can call it on every path.
     */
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

    public void showDialogWithButtons(int buttonTextId,
                                      String text, ShellParkNormalDialog1.DialogButtonClickListener listener) {
        if (normalDialog == null) {
            normalDialog = new ShellParkNormalDialog1(this);
        }
        normalDialog.setDialogButtonClickListener(listener);
        normalDialog.setDialogContentText(buttonTextId, text);
        normalDialog.show();
    }
}
