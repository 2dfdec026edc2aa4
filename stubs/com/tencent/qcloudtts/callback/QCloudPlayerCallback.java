/*
 * Stand-in for Tencent Cloud TTS (com.tencent.qcloudtts), a cloud service that is not served: the
 * playback callbacks, heard on the main thread.
 */
package com.tencent.qcloudtts.callback;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayProgress(String text, int length);

    void onTTSPlayStop();

    void onTTSPlayNext();

    void onTTSPlayEnd();

    void onTTSPlayText(String text, int index);

    void onTTSPlayWait();

    void onTTSPlayAudioCachePath(String path);

    void onTTSPlayResume();
}
