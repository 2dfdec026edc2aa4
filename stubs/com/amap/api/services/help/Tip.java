/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: one input tip, a place that matched the typed text.
 */
package com.amap.api.services.help;

public class Tip {
    String poiID;
    String name;
    String district;
    String address;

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
}
