/*
 * Dialog styled by the library's DialogTheme that, each time it is shown, stretches its window to
 * fill the screen, centres it and, on supporting devices, makes the status bar translucent.
 */
package com.garvalin.app.libcommon.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garvalin.app.libcommon.R;
import com.garvalin.app.libcommon.util.DeviceUtil;

public class CenterDialog extends Dialog {

    private static final String TAG = CenterDialog.class.getSimpleName();

    public CenterDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void show() {
        super.show();


        // These window settings run after super.show(), and they run again on every show.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Both dimensions are MATCH_PARENT, so the window spans the whole screen whatever size the
        // theme would give it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (DeviceUtil.supportsTranslucentStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
