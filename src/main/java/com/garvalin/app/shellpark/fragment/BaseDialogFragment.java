/*
 * Gives fragments one loading dialog and one normal dialog, each built on the context saved in
 * onAttach. Each dialog is created on first use and reused after that. So the show methods need
 * onAttach to have run first. showDialogWithListener sets the listener on the shared normal
 * dialog, so a later showDialog still uses the last listener set.
 */
package com.garvalin.app.shellpark.fragment;

import android.content.Context;

import com.garvalin.app.libbase.BaseFragment;
import com.garvalin.app.shellpark.dialog.ShellParkLoadingDialog;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;

/** Fragment中用到的弹框的基类 */
public class BaseDialogFragment extends BaseFragment {

    private static final String TAG = BaseDialogFragment.class.getSimpleName();

    private Context context;

    private ShellParkNormalDialog1 normalDialog;// 普通对话框
    private ShellParkLoadingDialog loadingDialog;// 等待框

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialogs, which are only built later, when a show method first runs.
        this.context = context;
    }

    /** 展示等待框 */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ShellParkLoadingDialog(context);
        }
        loadingDialog.show();
    }

    /** 隐藏等待框 */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Does nothing if the loading dialog was never shown, because it is only created in
            // showLoadingDialog.
            loadingDialog.cancel();
        }
    }

    /**
     * 公用的普通对话框
     *
     * @param content 中间显示的文字
     */
    public void showDialog(String content) {
        if (normalDialog == null) {
            normalDialog = new ShellParkNormalDialog1(context);
        }
        normalDialog.setDialogContentText(content);
        normalDialog.show();
    }

    /**
     * 公用的普通对话框（带参数）
     *
     * @param type    对话框的类型（控制调用逻辑回调）
     * @param content 中间显示的文字
     * @param listener 监听回调
     */
    public void showDialogWithListener(int type, String content, ShellParkNormalDialog1.DialogButtonClickListener listener) {
        if (normalDialog == null) {
            normalDialog = new ShellParkNormalDialog1(context);
        }
        // The listener is set before show. It stays on the shared dialog until another call to
        // this method replaces it.
        normalDialog.setDialogButtonClickListener(listener);
        normalDialog.setDialogContentText(type, content);
        normalDialog.show();
    }
}
