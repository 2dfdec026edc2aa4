/*
 * Pairs a search Tip with a district string in a mutable holder; both start from the constructor
 * and either can be replaced later through its setter.
 */
package com.zalredor.drivingrecorder.bean;

import com.amap.api.services.help.Tip;

public class AddressTipBean {
    private Tip tip;
    private String district;

    public AddressTipBean(Tip tip, String district) {
        this.tip = tip;
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }

    public Tip getTip() {
        return tip;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }
}
