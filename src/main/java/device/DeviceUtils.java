/*
 * Screen sizes are read fresh from the context's display metrics on each call, so they follow
 * rotation. The wake lock is one static object, created on first use and reused by every keep and
 * release.
 */
package device;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

/**
 * Screen size of the device and keeping its screen on.
 */
public class DeviceUtils {

    public static PowerManager.WakeLock screenLock;

    /**
     * Width in px of the app's display area in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * {width, height} in px.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Holds the screen on at full brightness until releaseScreenOn. Taking it again while held
     * does nothing more.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void keepScreenOn(Context context) {
        if (screenLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DeviceUtils:screen");
            // Not reference counted, so any number of acquires is undone by a single release.
            screenLock.setReferenceCounted(false);
        }
        // Acquired with no timeout, so it stays held until releaseScreenOn.
        screenLock.acquire();
    }

    public static synchronized void releaseScreenOn(Context context) {
        // The isHeld check makes a release with no lock held do nothing.
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
        }
    }
}
