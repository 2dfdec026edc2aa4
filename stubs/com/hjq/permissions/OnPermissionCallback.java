/*
 * Stand-in for XXPermissions (com.hjq.permissions), which is not served: the result of a
 * permission request, as the app's callbacks receive it.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Hears the permissions that are held after the request; allGranted when none is missing. */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Hears the permissions still missing after the request; doNotAskAgain when the platform will
     * no longer ask for one of them, so only its settings page can grant it.
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
