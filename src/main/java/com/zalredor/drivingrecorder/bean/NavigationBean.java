/*
 * Holds a destination's latitude, longitude, name and district; all four fields are mutable, and
 * all four take part in equality and hashing.
 */
package com.zalredor.drivingrecorder.bean;

import java.util.Objects;

/**
 * 导航信息
 **/
public class NavigationBean {
    private double dlat;        // 目的地纬度信息
    private double dlon;        // 目的地经度信息
    private String dname;       // 目的地名称
    private String district;    // 地点所在区

    public NavigationBean(double dlat, double dlon, String dname, String district) {
        this.dlat = dlat;
        this.dlon = dlon;
        this.dname = dname;
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }

    public double getDlat() {
        return dlat;
    }

    public double getDlon() {
        return dlon;
    }

    public String getDname() {
        return dname;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDlat(double dlat) {
        this.dlat = dlat;
    }

    public void setDlon(double dlon) {
        this.dlon = dlon;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavigationBean)) return false;
        NavigationBean that = (NavigationBean) o;
        // Double.compare makes NaN match NaN and keeps 0.0 apart from -0.0; name and district may
        // be null and then match only null. Since the setters change hashed fields, a bean changed
        // after being put in a HashSet or used as a HashMap key can no longer be found there.
        return Double.compare(that.getDlat(), getDlat()) == 0 && Double.compare(that.getDlon(), getDlon()) == 0 && Objects.equals(getDname(), that.getDname()) && Objects.equals(getDistrict(), that.getDistrict());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDlat(), getDlon(), getDname(), getDistrict());
    }
}
