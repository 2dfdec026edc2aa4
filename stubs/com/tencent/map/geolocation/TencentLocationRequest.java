/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose native library cannot
 * run here: what a location request asks for. TencentLocationManager reads the level (0 gives
 * coordinates only, above 0 also the address), the GPS use and the interval.
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

    int requestLevel;
    boolean allowGps = true;
    boolean gpsFirst;
    int gpsFirstTimeOut;
    int locMode;
    long interval = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGps) {
        this.allowGps = allowGps;
        return this;
    }

    /** With GPS first, a network location is passed on only after timeOut ms without a GPS one. */
    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public TencentLocationRequest setGpsFirstTimeOut(int timeOut) {
        this.gpsFirstTimeOut = timeOut;
        return this;
    }

    public TencentLocationRequest setLocMode(int locMode) {
        this.locMode = locMode;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
