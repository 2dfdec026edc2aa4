/*
 * Reads the platform's per-app device id once and keeps it in a lazily created, synchronized
 * singleton for the rest of the process.
 */
package app.core;

import android.content.Context;
import android.provider.Settings;

/**
 * The id this device is known by to the server (sent as user_imei with logins and SMS codes): the
 * platform's ANDROID_ID, which stays the same for the app on this device.
 */
public class DeviceInfo {

    public static DeviceInfo instance;
    public String deviceId;

    public DeviceInfo(Context context) {
        // The id is looked up only here; the context is not stored.
        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        // Only the first caller's context is used; later calls get the cached id whatever context
        // they pass.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
