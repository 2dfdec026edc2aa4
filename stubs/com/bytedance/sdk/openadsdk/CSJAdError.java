/*
 * Stand-in for the Pangle ad SDK's load error (see TTAdSdk), which is not served: a code and a
 * message.
 */
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
