/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: a reverse-geocoding question, the point, the search radius in metres and the point's
 * coordinate system ("autonavi" for AMap's own, GCJ-02).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    /**
     * This getter is package-private here, while AMap's getPoint is public, and the radius and
     * coordinate type have no getters at all in this stub.
     */
    LatLonPoint getPoint() {
        return point;
    }
}
