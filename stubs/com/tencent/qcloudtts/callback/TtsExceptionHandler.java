/*
 * Stand-in for Tencent Cloud TTS (com.tencent.qcloudtts), a cloud service that is not served: hears
 * a request that could not be spoken.
 */
package com.tencent.qcloudtts.callback;

import com.tencent.qcloudtts.exception.TtsException;

public interface TtsExceptionHandler {
    void onRequestException(TtsException e);
}
