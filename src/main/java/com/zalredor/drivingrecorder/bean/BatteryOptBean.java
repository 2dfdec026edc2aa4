/*
 * Pairs an app name with a URL string in a mutable holder; both fields stay null until set.
 */
package com.zalredor.drivingrecorder.bean;

public class BatteryOptBean {
    private String app_name;
    private String url;

    public String getApp_name() {
        return app_name;
    }

    public String getUrl() {
        return url;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
