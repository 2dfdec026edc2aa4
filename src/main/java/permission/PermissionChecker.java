/*
 * A static front for XXPermissions that adds no logic of its own. Each method passes its arguments
 * straight to the library call of the same purpose.
 */
package permission;

import android.content.Context;

import com.hjq.permissions.XXPermissions;

/**
 * The app's entry to XXPermissions: checks whether permissions are held, starts a request and
 * opens the app's permission settings.
 */
public class PermissionChecker {

    /**
     * Starts a request: add the permissions, optionally an interceptor, then request(callback).
     */
    public static XXPermissions with(Context context) {
        // Nothing is requested until request(callback) is called on the returned object.
        return XXPermissions.with(context);
    }

    /**
     * True when every permission is held.
     */
    public static boolean isGranted(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    /**
     * True when every permission of every group is held.
     */
    public static boolean isGranted(Context context, String[]... groups) {
        // This overload takes permission groups as separate arrays. Java picks it over the
        // String... overload when String[] arguments are passed.
        return XXPermissions.isGranted(context, groups);
    }

    /**
     * Opens the system page where the app's permissions can be switched on by hand.
     */
    public static void openPermissionSettings(Context context) {
        XXPermissions.startPermissionActivity(context);
    }
}
