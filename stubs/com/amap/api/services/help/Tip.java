/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: one input tip, a place that matched the typed text.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    String poiID;
    String name;
    String district;
    String address;
    LatLonPoint point;

    public String getPoiID() {
        return poiID;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    /** Where the place is, or null when the tip names no single place. */
    public LatLonPoint getPoint() {
        return point;
    }
}
