/*
 * Stand-in for XXPermissions (com.hjq.permissions), which is not served: the headless fragment
 * that makes the platform request, so the result comes back here rather than to the activity. It
 * first opens the overlay settings page when SYSTEM_ALERT_WINDOW is asked for and missing, then
 * asks the platform for the runtime permissions still missing, then reports to the interceptor
 * and removes itself.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_OVERLAY = 1025;
    private static final int REQUEST_RUNTIME = 1026;

    private ArrayList<String> permissions;
    private IPermissionInterceptor interceptor;
    private OnPermissionCallback callback;
    private boolean requested;

    public static void launch(Activity activity, ArrayList<String> permissions,
                              IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString())
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) {
            return;
        }
        requested = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6 every permission is granted at install time.
            report();
            return;
        }
        // Only SYSTEM_ALERT_WINDOW goes to a settings page here; other special permissions such as
        // MANAGE_EXTERNAL_STORAGE or WRITE_SETTINGS go to the platform dialog, whereas the library
        // opens their own pages.
        if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                && !XXPermissions.isGranted(getActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), REQUEST_OVERLAY);
            return;
        }
        requestRuntime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY) {
            requestRuntime();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME) {
            report();
        }
    }

    private void requestRuntime() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    && !XXPermissions.isGranted(getActivity(), permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            report();
        } else {
            // All missing permissions go in one request, whereas the library asks for background
            // location in a round of its own after the foreground ones.
            requestPermissions(missing.toArray(new String[0]), REQUEST_RUNTIME);
        }
    }

    /**
     * Splits the permissions into held and missing. A missing runtime permission for which the
     * platform no longer shows its rationale has been refused for good.
     */
    private void report() {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !activity.shouldShowRequestPermissionRationale(permission)) {
                    doNotAskAgain = true;
                }
            }
        }
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissionRequest(activity, permissions, denied, doNotAskAgain, callback);
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
    }
}
