/*
 * Speaks text aloud through a long-text TTS controller, which the constructor sets up with account
 * credentials and with voice settings from PreferencesManager. speak hands one text at a time to
 * the controller and wraps the caller's exception handler and player callback, so the playing flag
 * is updated before each event is passed on. The flag is set when a request begins and cleared on
 * stop, on end or on a request error, and while it is set, further speak calls are ignored. stop
 * asks the controller to halt, and setSpeed and setVoiceType change the settings of the live
 * controller.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController;
import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;

import app.prefs.PreferencesManager;

public class TtsPlayer {

    /**
     * True from the moment speak accepts a text until playback stops, ends or fails; it is written
     * both inside speak and by the controller's callbacks.
     */
    public boolean playing;
    public Context context;
    public LongTextTtsController controller;

    /**
     * 播报语音.
     *
     * @param exceptionHandler the exception handler
     * @param callback         the callback
     */
    public synchronized void speak(final String text, final TtsExceptionHandler exceptionHandler, final QCloudPlayerCallback callback) {
        // Requests that are empty or arrive while playing are dropped, not queued. playing is set
        // from the request on, so a second call before playback starts is blocked too.
        if (TextUtils.isEmpty(text) || playing) return;
        playing = true;
        try {
            // Both wrappers accept null caller handlers, so speak can be called with either
            // argument null.
            controller.startTts(text, new TtsExceptionHandler() {
                @Override
                public void onRequestException(TtsException e) {
                    // Clearing the flag lets the next speak call through after a failed request.
                    playing = false;
                    if (exceptionHandler != null)
                        exceptionHandler.onRequestException(e);
                }

            }, new QCloudPlayerCallback() {
                @Override
                public void onTTSPlayStart() {
                    // Sets the flag again, though speak has already raised it, so it stays true
                    // through playback.
                    playing = true;
                    if (callback != null)
                        callback.onTTSPlayStart();
                }

                @Override
                public void onTTSPlayProgress(String text, int length) {
                    if (callback != null)
                        callback.onTTSPlayProgress(text, length);
                }

                @Override
                public void onTTSPlayStop() {
                    // Stop and end both clear the flag; the other events below are only passed on.
                    playing = false;
                    if (callback != null)
                        callback.onTTSPlayStop();
                }

                @Override
                public void onTTSPlayNext() {
                    if (callback != null)
                        callback.onTTSPlayNext();
                }

                @Override
                public void onTTSPlayEnd() {
                    playing = false;
                    if (callback != null)
                        callback.onTTSPlayEnd();
                }

                @Override
                public void onTTSPlayText(String text, int index) {
                    if (callback != null)
                        callback.onTTSPlayText(text, index);
                }

                @Override
                public void onTTSPlayWait() {
                    if (callback != null)
                        callback.onTTSPlayWait();
                }

                @Override
                public void onTTSPlayAudioCachePath(String path) {
                    if (callback != null)
                        callback.onTTSPlayAudioCachePath(path);
                }

                @Override
                public void onTTSPlayResume() {
                    if (callback != null)
                        callback.onTTSPlayResume();
                }
            });
        } catch (Exception e) {
            // A synchronous failure ends the request.
            playing = false;
            e.printStackTrace();
        }
    }

    /**
     * playing is reset by the onTTSPlayStop or onTTSPlayEnd callbacks (or a failed request), not
     * here.
     */
    public void stop() {
        if (controller != null) {
            controller.stop();
        }
    }

    /**
     * Voice speed and type are taken from preferences only here; later changes have to go through
     * setSpeed or setVoiceType.
     */
    public TtsPlayer(Context context, long appId, String secretId, String secretKey) {
        this.context = context.getApplicationContext();

        controller = new LongTextTtsController();
        controller.init(
                this.context, //Context
                appId,          //AppId
                secretId,
                secretKey
        );
        controller.setVoiceSpeed(PreferencesManager.getInstance().getNotificationPlayVoiceSpeed()); //语速参数
        controller.setVoiceType(PreferencesManager.getInstance().getNotificationPlayVoiceType());  //声音参数
        // Volume, language and project are fixed values passed straight to the controller.
        controller.setVoiceVolume(5);      //音量参数
        controller.setVoiceLanguage(1);   //语言类型
        controller.setProjectId(0L);                 //项目ID

    }

    /**
     * A no-op callback, so callers can subclass it and override only the events they need.
     */
    public static class EmptyTtsCallback implements QCloudPlayerCallback {

        /**
         * 播放开始回调.
         */
        @Override
        public void onTTSPlayStart() {

        }

        /**
         * 播放进度变化回调.
         */
        @Override
        public void onTTSPlayProgress(String utteranceId, int percent) {

        }

        /**
         * 播放停止回调.
         */
        @Override
        public void onTTSPlayStop() {

        }

        /**
         * 播放部分完成回调.
         */
        @Override
        public void onTTSPlayNext() {

        }

        /**
         * 播放完成回调.
         */
        @Override
        public void onTTSPlayEnd() {

        }

        /**
         * 播放部分文本回调.
         */
        @Override
        public void onTTSPlayText(String subPlayText, int utteranceSize) {

        }

        /**
         * 播放等待开始回调.
         */
        @Override
        public void onTTSPlayWait() {

        }

        /**
         * 播放最新cache音频的path回调.
         */
        @Override
        public void onTTSPlayAudioCachePath(String s) {

        }

        /**
         * 播放从暂停状态恢复回调.
         */
        @Override
        public void onTTSPlayResume() {

        }
    }


    public boolean isPlaying() {
        // Returns the flag described above, which callbacks can change at any time.
        return playing;
    }

    public void setSpeed(int speed) {
        // Changes only the controller's setting and leaves the saved preference as it was, so a
        // new TtsPlayer goes back to the saved speed.
        controller.setVoiceSpeed(speed);
    }

    public void setVoiceType(int voiceType){
        controller.setVoiceType(voiceType);
    }
}
