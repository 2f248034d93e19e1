/*
 * Account helpers: build paths under the app's internal files directory for front and back images,
 * map a car certification status to its display string resource, and log the user out. Logout
 * clears the saved login info, the auto-login flag and the in-memory session, then opens the login
 * screen.
 */
package com.garvalin.app.shellpark.util;

import android.content.Context;
import android.content.Intent;

import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.CarInfo;

import java.io.File;

public class AccountUtils {
    private static final String TAG = AccountUtils.class.getSimpleName();

    private AccountUtils() {

    }

    /**
     * The path is the files directory, a separator, "front", the key and ".png"; key "42" gives
     * "<filesDir>/front42.png". A null key is appended as "null".
     */
    public static final String getFrontImagePath(Context context, String imageKey) {
        String path = context.getFilesDir().getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        builder.append(path).append(File.separator).append("front").append(imageKey).append(".png");
        return builder.toString();
    }

    /**
     * Same layout as the front path with a "back" prefix, so one key names a front and back pair.
     */
    public static final String getBackImagePath(Context context, String imageKey) {
        String path = context.getFilesDir().getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        builder.append(path).append(File.separator).append("back").append(imageKey).append(".png");
        return builder.toString();
    }

    public static final int getCertificationStatusResId(int status) {
        // 0 is returned for any status not listed below.
        int certificationStatusResId = 0;
        switch (status) {
            case CarInfo.NOT_CERTIFIED:
                certificationStatusResId = R.string.pp_not_certified;
                break;
            case CarInfo.IN_CERTIFICATION:
                certificationStatusResId = R.string.pp_in_certification;
                break;
            case CarInfo.CERTIFIED_SUCCESS:
                certificationStatusResId = R.string.pp_certified_success;
                break;
            case CarInfo.CERTIFIED_FAILURE:
                certificationStatusResId = R.string.pp_certified_failure;
                break;
            case CarInfo.CAR_INVALID:
                certificationStatusResId = R.string.pp_car_invalid;
                break;
            case CarInfo.REDEEM_CERTIFICATION:
                certificationStatusResId = R.string.pp_redeem_certification;
                break;
            case CarInfo.REDEEM_FAILURE:
                certificationStatusResId = R.string.pp_redeem_failure;
                break;
            case CarInfo.RE_CERTIFICATION:
                certificationStatusResId = R.string.pp_re_certification;
                break;

        }
        return certificationStatusResId;
    }

    public static void logout(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShellParkLoginActivity.class);
        intent.putExtra("from_activity_name", context.getClass().getName());
        // Stored login info is removed and auto-login turned off in the preferences file named
        // after the package, before the login screen is started.
        SpUtils.remove(context, context.getPackageName(), "login_info");
        SpUtils.putBoolean(context, context.getPackageName(), "auto_login", false);
        // Clearing the session's login response drops the in-memory login as well as the stored
        // one.
        UserSession.getInstance().setLoginResponse(null);
        context.startActivity(intent);
    }
}
