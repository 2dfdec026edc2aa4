/*
 * Read-only holder with no setters; MyApplication keeps one instance of it in playInfo.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * The read-aloud (TTS) account the server hands out: app id and key pair.
 */
public class PlayInfoBean {
    private long appId;
    private String secretId;
    private String secretKey;

    public long getAppId() {
        return appId;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
