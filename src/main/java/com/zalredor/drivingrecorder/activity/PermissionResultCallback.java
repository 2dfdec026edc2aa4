/*
 * Shared OnPermissionCallback for permission requests. A refusal is handled here in one place,
 * while onGranted stays empty for each caller to override with the work the permissions were asked
 * for.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.permission.PermissionRationaleHandler;
import app.util.ToastUtils;
import permission.PermissionChecker;

/**
 * Permission callback with the app's handling of a refusal: a toast naming the missing
 * permissions, and the app's permission settings when the system will no longer ask. Callers
 * override onGranted for what the permissions were asked for.
 */
public class PermissionResultCallback implements OnPermissionCallback {

    public Context context;

    public PermissionResultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        // The missing permissions are joined into one readable label, which both messages use.
        String labels = PermissionRationaleHandler.joinPermissionLabels(permissions);
        // With doNotAskAgain set, the system dialog will not show again, so only the settings page
        // can still grant the permission.
        if (doNotAskAgain) {
            ToastUtils.showToastText("请在设置中手动授予" + labels);
            PermissionChecker.openPermissionSettings(context);
        } else {
            ToastUtils.showToastText("获取" + labels + "失败");
        }
    }
}
