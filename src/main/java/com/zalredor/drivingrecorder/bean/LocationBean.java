/*
 * One recorded location point: coordinates, direction, speed, accuracy, GPS status and type,
 * electricity, moblie_status, address, user_imei and two time strings, gpstime and dbtime.
 * getPointType derives the point class from those two times, so a point stored as type 2 can read
 * back as type 3. Boxed fields read as 0 through their getters while unset. equals and hashCode
 * use different field sets, but the hash fields are a subset of the equality fields, so equal
 * points still share a hash.
 */
package com.zalredor.drivingrecorder.bean;

import android.text.TextUtils;

import java.util.Objects;

public class LocationBean {


    /**
     *     地点分类：
     *     1、开始点
     *     2、途径单点或手动停留点
     *     3、途径自动停留点
     *     4、结束点
     */
    public static final int POINT_TYPE_START = 1; // 开始点
    public static final int POINT_TYPE_MOVE_SINGLE = 2; // 途径单点或手动停留点
    public static final int POINT_TYPE_MOVE_STAY = 3; // 途径自动停留点
    public static final int POINT_TYPE_END = 4; // 结束点

    private String address;
    private String dbtime;
    private double direction;
    private Integer electricity;
    private int gps_status;
    private int gps_type;
    private String gpstime;
    private double latitude;
    private double longitude;
    private Integer moblie_status;
    private double speed;
    private String user_imei;
    private Float accuracy;
    /**
     * Defaults to type 2 until setPointType changes it; getPointType may still report 3 for such a
     * point.
     */
    private int pointType = POINT_TYPE_MOVE_SINGLE;

    /**
     * GPS时间与入库时间不在同一分钟时，途径点视为自动停留点
     */
    public int getPointType() {
        // Only a stored type of 2 with both times (3 characters or more) is reclassified. Dropping
        // the last 3 characters compares to the minute, e.g. "12:34:56" becomes "12:34", so
        // "12:34:59" against "12:35:00" gives type 3.
        if (pointType == POINT_TYPE_MOVE_SINGLE && getDbtime() != null && getDbtime().length() >= 3
                && getGpstime().length() >= 3 &&
                !getGpstime().substring(0,getGpstime().length()-3).equals(getDbtime().substring(0,getDbtime().length()-3))) {
            // getGpstime never returns null, so only dbtime needs the null check; an unset gpstime
            // reads as "" and fails the length test, leaving type 2.
            return POINT_TYPE_MOVE_STAY;
        }
        return pointType;
    }

    public Float getAccuracy() {
        // An unset accuracy reads as 0.0f, never null.
        return accuracy == null ? 0 : accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getDbtime() {
        return dbtime;
    }

    public double getDirection() {
        return direction;
    }

    public int getElectricity() {
        // Unset electricity and moblie_status both read as 0, the same as a stored 0.
        return electricity == null ? 0 : electricity;
    }

    public int getGps_status() {
        return gps_status;
    }

    public int getGps_type() {
        return gps_type;
    }

    public String getGpstime() {
        // Returns "" for an unset time, which the length check in getPointType relies on.
        return gpstime == null ? "" : gpstime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMoblie_status() {
        return moblie_status == null ? 0 : moblie_status;
    }

    public double getSpeed() {
        return speed;
    }

    public String getUser_imei() {
        return user_imei;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDbtime(String dbtime) {
        this.dbtime = dbtime;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public void setGps_status(int gps_status) {
        this.gps_status = gps_status;
    }

    public void setGps_type(int gps_type) {
        this.gps_type = gps_type;
    }

    public void setGpstime(String gpstime) {
        this.gpstime = gpstime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMoblie_status(int moblie_status) {
        this.moblie_status = moblie_status;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setUser_imei(String user_imei) {
        this.user_imei = user_imei;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationBean that = (LocationBean) o;

        // Double.compare makes NaN equal NaN and tells 0.0 from -0.0; speed, direction, accuracy,
        // electricity, gps fields and pointType take no part. moblie_status is compared boxed, so
        // null and 0 differ here although both read as 0 through the getter.
        return Double.compare(that.longitude, longitude) == 0
                && Double.compare(that.latitude, latitude) == 0
                && TextUtils.equals(user_imei, that.user_imei)
                && TextUtils.equals(gpstime, that.gpstime)
                && TextUtils.equals(dbtime, that.dbtime)
                && TextUtils.equals(address, that.address)
                && Objects.equals(moblie_status, that.moblie_status);
    }

    @Override
    public int hashCode() {
        // Covers four of the equality fields; points differing only in times or moblie_status
        // share a hash without being equal.
        return Objects.hash(user_imei, longitude, latitude, address);
    }
}
