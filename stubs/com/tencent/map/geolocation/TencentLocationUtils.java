/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose native library cannot
 * run here: helpers on a location.
 */
package com.tencent.map.geolocation;

import android.location.LocationManager;

public final class TencentLocationUtils {

    private TencentLocationUtils() {
    }

    public static boolean isFromGps(TencentLocation location) {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider());
    }
}
