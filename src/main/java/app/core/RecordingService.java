/*
 * Plays the recording notices on a lazily created singleton. Start, end and snapshot each call
 * notice(), which reads both preferences at every call. A change to the settings therefore takes
 * effect at the next notice without a restart.
 */
package app.core;

import android.content.Context;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zalredor.drivingrecorder.MyApplication;

import app.prefs.PreferencesManager;

/**
 * Follows when recording starts and ends and gives the notice the sound settings ask for: the
 * platform's start or stop recording sound (sound_notice_when_record) and a short vibration
 * (vibrate_notice_when_record). Each start, each end and each snapshot gets one notice.
 */
public class RecordingService {

    /**
     * Created on first getInstance(); every caller shares the recording flag and sound player.
     */
    public static RecordingService instance;
    /**
     * Set by onRecordStart and cleared by onRecordEnd; used to notice only the first end of a
     * recording.
     */
    public boolean recording;
    /**
     * Created on the first sound that is played and then reused, so no player exists while sound
     * notices are off.
     */
    public MediaActionSound sound;

    public static synchronized RecordingService getInstance() {
        if (instance == null) {
            instance = new RecordingService();
        }
        return instance;
    }

    public void onRecordStart() {
        recording = true;
        notice(MediaActionSound.START_VIDEO_RECORDING);
    }

    public void onRecordEnd() {
        // A second end without a start in between gives no notice, so duplicate end calls stay
        // silent.
        if (recording) {
            recording = false;
            notice(MediaActionSound.STOP_VIDEO_RECORDING);
        }
    }

    /**
     * A snapshot is taken (SelfCameraView.takeSnapshot): the shutter sound, recording or not.
     */
    public void onCaptureStop() {
        notice(MediaActionSound.SHUTTER_CLICK);
    }

    public final void notice(int soundName) {
        PreferencesManager pm = PreferencesManager.getInstance();
        // Sound and vibration are checked separately; with both on, one event both plays and
        // vibrates.
        if (pm.isSoundNoticeWhenRecord()) {
            if (sound == null) {
                sound = new MediaActionSound();
            }
            sound.play(soundName);
        }
        if (pm.isVibrateNoticeWhenRecord()) {
            Vibrator vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // From API 26 the one-shot effect is used; older versions take the plain duration.
            // Both vibrate for 200 ms at the default strength.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
        }
    }
}
