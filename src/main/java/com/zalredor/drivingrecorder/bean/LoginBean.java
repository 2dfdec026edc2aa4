/*
 * Has no setters and no constructor arguments, so its fields can only be filled by reflection, the
 * way a JSON parser fills them.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * The result of a login: the session token and the user's id.
 */
public class LoginBean {
    private String token;
    private String id;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }
}
