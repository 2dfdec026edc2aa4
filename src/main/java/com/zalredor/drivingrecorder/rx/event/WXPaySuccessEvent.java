/*
 * Stores the error code as given, so each subscriber must check getErrCode itself;
 * WXPayEntryActivity posts one of these for every pay response.
 */
package com.zalredor.drivingrecorder.rx.event;

/**
 * Posted when WeChat Pay returns, with its error code: 0 paid, -2 cancelled, anything else failed.
 */
public class WXPaySuccessEvent extends Event {
    private final int errCode;

    public WXPaySuccessEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
