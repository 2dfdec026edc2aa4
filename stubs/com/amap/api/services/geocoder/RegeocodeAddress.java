/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: the address found at a point, whole and in parts. Android's geocoder names no township,
 * so that part stays null.
 */
package com.amap.api.services.geocoder;

/**
 * Only these five getters exist in this stub, while AMap's RegeocodeAddress also offers getAdCode,
 * getPois, getRoads and getStreetNumber.
 */
public class RegeocodeAddress {
    String formatAddress;
    String province;
    String city;
    String district;
    String township;

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }
}
