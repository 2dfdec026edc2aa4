/*
 * Stand-in for Tencent Cloud TTS (com.tencent.qcloudtts), a cloud service that is not served: why a
 * request could not be spoken.
 */
package com.tencent.qcloudtts.exception;

public class TtsException extends Exception {
    public TtsException(String message) {
        super(message);
    }
}
