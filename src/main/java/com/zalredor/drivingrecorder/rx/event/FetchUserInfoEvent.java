/*
 * Carries a user-info result. The bean constructor fixes the code at 1, and the code constructor
 * leaves the bean null. The setters can later change either field independently.
 */
package com.zalredor.drivingrecorder.rx.event;

import com.zalredor.drivingrecorder.bean.UserInfoBean;

public class FetchUserInfoEvent extends Event {
    private UserInfoBean bean;
    private int code;

    public FetchUserInfoEvent(UserInfoBean bean) {
        this.bean = bean;
        code = 1;
    }

    public FetchUserInfoEvent(int code) {
        this.bean = null;
        this.code = code;
    }

    public UserInfoBean getBean() {
        return bean;
    }

    public int getCode() {
        return code;
    }

    public void setBean(UserInfoBean bean) {
        this.bean = bean;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
