/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose native library cannot
 * run here: the listener that hears each location.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /** error is 0 for a good location; reason is its text. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
