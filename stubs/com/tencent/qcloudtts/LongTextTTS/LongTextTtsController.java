/*
 * Stand-in for Tencent Cloud TTS (com.tencent.qcloudtts), a cloud service that is not served: it
 * hands on to android.speech.tts.TextToSpeech. The text is spoken by the platform engine in the
 * chosen language (1 Chinese, 2 English) at the chosen speed (-2..2 for 0.6, 0.8, 1.0, 1.2 and
 * 1.5 times); the cloud credentials, voice type, volume and project are kept but the platform
 * engine has no use for them. Callbacks arrive on the main thread.
 */
package com.tencent.qcloudtts.LongTextTTS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;

import java.util.Locale;

public class LongTextTtsController {

    private static final float[] SPEED_RATES = {0.6f, 0.8f, 1.0f, 1.2f, 1.5f};
    private static final String UTTERANCE_ID = "LongTextTts";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    /** null until the engine has answered, then whether it is usable. */
    private Boolean ready;
    private String pendingText;

    private long appId;
    private String secretKey;
    private String secretId;
    private int voiceSpeed;
    private int voiceType;
    private int voiceVolume;
    private int voiceLanguage = 1;
    private long projectId;

    private TtsExceptionHandler exceptionHandler;
    private QCloudPlayerCallback callback;

    public void init(Context context, long appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    tts.setOnUtteranceProgressListener(new Progress());
                }
                if (pendingText != null) {
                    String text = pendingText;
                    pendingText = null;
                    speak(text);
                }
            }
        });
    }

    public void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setVoiceVolume(int voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public void setVoiceLanguage(int voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    /** Speaks text, cutting off what is being spoken; before the engine is ready it waits for it. */
    public void startTts(String text, TtsExceptionHandler exceptionHandler, QCloudPlayerCallback callback) {
        this.exceptionHandler = exceptionHandler;
        this.callback = callback;
        if (ready == null) {
            pendingText = text;
        } else {
            speak(text);
        }
    }

    public void stop() {
        pendingText = null;
        if (tts != null) {
            tts.stop();
        }
    }

    private void speak(String text) {
        if (!ready) {
            fail("the speech engine could not start");
            return;
        }
        tts.setLanguage(voiceLanguage == 2 ? Locale.ENGLISH : Locale.CHINESE);
        int index = Math.max(0, Math.min(SPEED_RATES.length - 1, voiceSpeed + 2));
        tts.setSpeechRate(SPEED_RATES[index]);
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID) != TextToSpeech.SUCCESS) {
            fail("the speech engine refused the text");
        }
    }

    private void fail(final String message) {
        final TtsExceptionHandler handler = exceptionHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onRequestException(new TtsException(message));
                }
            }
        });
    }

    private final class Progress extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            final QCloudPlayerCallback cb = callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onTTSPlayStart();
                    }
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            final QCloudPlayerCallback cb = callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onTTSPlayEnd();
                    }
                }
            });
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            final QCloudPlayerCallback cb = callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onTTSPlayStop();
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onError(String utteranceId) {
            fail("the speech engine failed on the text");
        }
    }
}
