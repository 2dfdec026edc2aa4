/*
 * Common response envelope holding a numeric code and message text, both nullable.
 */
package com.zalredor.drivingrecorder.bean;

public class BaseBean {
    public Integer code;
    public String message;
}
