/*
 * Adds a payload of type T to the code and message envelope.
 */
package com.zalredor.drivingrecorder.bean;

public class BaseObjectBean<T> extends BaseBean {
    public T data;
}
