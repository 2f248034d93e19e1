// Stand-in for the TakePhoto library's PermissionManager:
//   checkPermission(TContextWrap, Method) checks the permissions a TakePhoto call needs (capture: CAMERA; both capture and
//     gallery: WRITE_EXTERNAL_STORAGE below Android 10, where the target is in shared storage):
//     NOT_NEED, GRANTED, or WAIT after asking the activity for the missing ones (DENIED below
//     Android 6, where they cannot be asked for);
//   onRequestPermissionsResult(int, String[], int[]) reads the answer of that request (NOT_NEED for other request codes);
//   handlePermissionsResult(Activity, type, invokeParam, listener) replays the held-back call when GRANTED and reports a
//     failure to the listener when DENIED.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {
    private static final int REQUEST_CODE = 0x3010;

    public enum TPermissionType {
        GRANTED, NOT_NEED, DENIED, WAIT
    }

    private PermissionManager() {
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        List<String> needed = requiredPermissions(method);
        if (needed.isEmpty()) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<String>();
        for (String permission : needed) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return TPermissionType.DENIED;
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    private static List<String> requiredPermissions(Method method) {
        List<String> needed = new ArrayList<String>();
        if (!Arrays.equals(method.getParameterTypes(), new Class<?>[]{Uri.class, CropOptions.class})) {
            return needed;
        }
        if ("onPickFromCaptureWithCrop".equals(method.getName())) {
            needed.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < 29) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return needed;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (TPermissionType.GRANTED.equals(type)) {
            if (invokeParam == null) {
                return;
            }
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (IllegalAccessException ex) {
                listener.takeFail(new TResult(null), "could not resume the request: " + ex.getMessage());
            } catch (InvocationTargetException ex) {
                listener.takeFail(new TResult(null), "could not resume the request: " + ex.getCause());
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            listener.takeFail(new TResult(null), "permission denied");
        }
    }
}
