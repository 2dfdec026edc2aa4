/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: the answer to a reverse-geocoding question.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress regeocodeAddress;

    /**
     * The constructor takes only the address here. AMap's RegeocodeResult also carries its query,
     * which getRegeocodeQuery returns.
     */
    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    /** The address at the point, or null when none is known there. */
    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
