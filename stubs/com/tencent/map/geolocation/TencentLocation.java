/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose native library cannot
 * run here: one location, made by TencentLocationManager from a platform fix (coordinates in
 * GCJ-02, as the SDK gives them) and, when the request level asks for it, the platform
 * Geocoder's address.
 */
package com.tencent.map.geolocation;

/**
 * The SDK's TencentLocation is an interface with more, such as getTime and ERROR_OK; this is a
 * plain class.
 */
public final class TencentLocation {

    double latitude;
    double longitude;
    double altitude;
    float bearing;
    float speed;
    float accuracy;
    String provider;
    String province;
    String city;
    String district;
    String street;
    String streetNo;
    String name;
    /** Empty when no address was found. */
    String address = "";

    TencentLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /** "gps" or "network". */
    public String getProvider() {
        return provider;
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

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
