/*
 * Robolectric tests that reach each settings screen through the app's own navigation, change its
 * values, leave with back and return, and then check both the screen and the code that reads the
 * setting. That code is PreferencesManager, RecordingService, ComponentBlackView or
 * SelfCameraView. fromSettings starts MainActivity and stores the RecorderSettingsActivity in the
 * hub field. reopen uses that hub to open the same row again, so it only works after fromSettings
 * in the same test. follow and Screens.next build each next activity from the intent the previous
 * one recorded. The remaining helpers are view lookups that cast to the expected widget type.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.otaliastudios.cameraview.controls.Facing;
import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.zalredor.drivingrecorder.activity.BatterySettingsActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.MarkSettingsActivity;
import com.zalredor.drivingrecorder.activity.OtherSettingsActivity;
import com.zalredor.drivingrecorder.activity.RecorderSettingsActivity;
import com.zalredor.drivingrecorder.activity.SoundSettingsActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.activity.VideoSettingsActivity;
import com.zalredor.drivingrecorder.dialog.ExitDarkModeHintDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.ValueSelDialog;
import com.zalredor.drivingrecorder.view.ComponentBlackView;
import com.zalredor.drivingrecorder.view.SelfCameraView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.GpsLocationSource;
import core.DefaultLocationSource;
import app.core.PositionReporter;
import app.core.RecordingService;
import app.prefs.PreferencesManager;

/**
 * The settings screens as a user reaches them (home's settings button, then a row; the personal
 * centre's rows): each shows its values, takes a change, still shows it after leaving and coming
 * back, and the part of the app that reads the setting gets it.
 */
public class SettingsJobsTest extends AppTestCase {

    @Test
    public void videoSettingsAreKeptAndReachTheRecorder() {
        // Each fromSettings call builds a fresh MainActivity and a fresh settings hub.
        ActivityController<VideoSettingsActivity> video = fromSettings(R.id.layout_res, VideoSettingsActivity.class);
        VideoSettingsActivity screen = video.get();
        // The default clip-length label, checked before anything is changed.
        assertEquals("2分钟", text(screen, R.id.tvVideoTimeSetting));
        click(screen, R.id.rgResolution, 0);   // 720P
        click(screen, R.id.rgFrameRate, 0);    // 标清
        ((QMUISeekBar) screen.findViewById(R.id.seekBarTimeLimit)).setCurrentProgress(9);
        // Seek-bar progress 9 is shown as "10分钟", so the label already follows the bar before the
        // screen is left.
        assertEquals("10分钟", text(screen, R.id.tvVideoTimeSetting));
        // From here on, the screen reads only what it saved while being destroyed.
        screen = reopen(video, R.id.layout_res, VideoSettingsActivity.class).get();

        assertEquals("10分钟", text(screen, R.id.tvVideoTimeSetting));
        assertTrue(checked(screen, R.id.rgResolution, 0));
        assertTrue(checked(screen, R.id.rgFrameRate, 0));
        // What SelfCameraView sets the camera up with: profile, bit-rate factor, clip minutes.
        PreferencesManager prefs = PreferencesManager.getInstance();
        // Radio index 0 of the resolution group is stored as QUALITY_720P, and index 0 of the
        // frame-rate group is stored as a bit-rate factor of 0.2.
        assertEquals(CamcorderProfile.QUALITY_720P, prefs.getVideoResolution());
        assertEquals(0.2f, prefs.getVideoQuality(), 0f);
        // The seek bar's progress of 9 is stored as a 10-minute clip section, matching the label.
        assertEquals(10, prefs.getVideoRecordTimeSection());
    }

    @Test
    public void soundSettingsAreKeptAndReachTheRecordingNotice() {
        ActivityController<SoundSettingsActivity> sound = fromSettings(R.id.layout_sound, SoundSettingsActivity.class);
        SoundSettingsActivity screen = sound.get();
        // The mic-vibrate switch starts off; each performClick below flips one switch once.
        assertFalse(switchOn(screen, R.id.switch_mic_vibrate));
        screen.findViewById(R.id.switch_mic_vibrate).performClick();
        screen.findViewById(R.id.switch_tone).performClick();
        screen = reopen(sound, R.id.layout_sound, SoundSettingsActivity.class).get();

        assertTrue(switchOn(screen, R.id.switch_mic_vibrate));
        // switch_tone reads off after a single click, so it was on by default.
        assertFalse(switchOn(screen, R.id.switch_tone));
        assertTrue(switchOn(screen, R.id.switch_audio));
        // onRecordStart reads the saved vibrate setting and starts the device vibrator, which the
        // shadow then reports.
        RecordingService.getInstance().onRecordStart();
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(PreferencesManager.getInstance().isRecordAudioInVideo());
    }

    @Test
    public void blackScreenSettingsAreKeptAndReachTheBlackScreen() {
        ActivityController<BatterySettingsActivity> battery = fromSettings(R.id.layout_screen, BatterySettingsActivity.class);
        BatterySettingsActivity screen = battery.get();
        // The default texts of the three value rows and the edit text, joined with single spaces
        // so one assertion covers all four.
        assertEquals("关闭 关闭 否 2", text(screen, R.id.txt_labelA) + " " + text(screen, R.id.txt_labelB)
                + " " + text(screen, R.id.txt_labelC) + " " + text(screen, R.id.edit_text));
        // Index 2 of the radio group is the 30-second choice; after reopening it reads as 30 from
        // getReduceBrightnessDelay.
        click(screen, R.id.radio_group, 2);    // 30秒
        screen.findViewById(R.id.switch1).performClick();
        pick(screen, R.id.layoutA, "拍照");
        pick(screen, R.id.layoutB, "开始/停止录像");
        pick(screen, R.id.layoutC, "是");
        // One of the picks above shows this hint; Screens.dialog fails if it is not on screen, and
        // hint_btn must close it before the next step.
        ExitDarkModeHintDialog hint = Screens.dialog(screen, ExitDarkModeHintDialog.class);
        assertTrue(Screens.text(hint).contains("连续点击两次才能退出黑屏"));
        hint.getDialog().findViewById(R.id.hint_btn).performClick();
        Screens.settle();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("5");
        // The interval typed into edit_text is saved while the screen is destroyed, and it comes
        // back as the position interval of 5.
        screen = reopen(battery, R.id.layout_screen, BatterySettingsActivity.class).get();

        assertEquals("拍照 开始/停止录像 是 5", text(screen, R.id.txt_labelA) + " " + text(screen, R.id.txt_labelB)
                + " " + text(screen, R.id.txt_labelC) + " " + text(screen, R.id.edit_text));
        assertTrue(checked(screen, R.id.radio_group, 2));
        assertTrue(switchOn(screen, R.id.switch1));
        PreferencesManager prefs = PreferencesManager.getInstance();
        // The recorder dims after 30 s and maps volume-down to a photo, volume-up to recording;
        // the location sources tick every 5 s.
        assertEquals(30, prefs.getReduceBrightnessDelay());
        // The value picked for row A is stored as 1 and the value picked for row B as 2.
        assertEquals(1, prefs.getClickVolumeSubInDarkMode());
        assertEquals(2, prefs.getClickVolumeAddInDarkMode());
        assertEquals(5, prefs.getPositionInterval());
        // The black screen shows its info, and its plain exit text no longer leaves it.
        ComponentBlackView black = new ComponentBlackView(screen, null);
        boolean[] exited = {false};
        black.setExitListener(() -> exited[0] = true);
        black.applyLightTheme();
        assertEquals(View.VISIBLE, black.findViewById(R.id.iv_record_indicator).getVisibility());
        // With the third row set as picked above, clicking tv_exit never reaches the exit
        // listener.
        black.findViewById(R.id.tv_exit).performClick();
        assertFalse(exited[0]);
    }

    @Test
    public void watermarkSettingsAreKeptAndReachTheOverlay() {
        // This screen is reached from the personal centre's ll_wallet row instead of from the
        // settings hub.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.settle();
        user.findViewById(R.id.ll_wallet).performClick();
        ActivityController<MarkSettingsActivity> mark = follow(user, MarkSettingsActivity.class);
        MarkSettingsActivity screen = mark.get();
        assertEquals("示例：杭州市西湖区北山路83号", text(screen, R.id.tv_mark_example));
        screen.findViewById(R.id.switch_time).performClick();
        screen.findViewById(R.id.checkbox_street).performClick();
        screen.findViewById(R.id.checkbox_building).performClick();
        // Switching the street off and the building on changes the preview text at once, before
        // anything is saved.
        assertEquals("示例：杭州市西湖区83号靠近岳飞纪念馆", text(screen, R.id.tv_mark_example));
        ((EditText) screen.findViewById(R.id.et_mark_content)).setText("浙A12345");
        // Turning the logo off needs VIP; logged out, the login sheet comes up and it stays on.
        screen.findViewById(R.id.switch_logo).performClick();
        Screens.settle();
        // Only the presence of the login sheet is checked; Screens.dialog throws if it is missing.
        Screens.dialog(screen, LoginOrRegDialog.class);
        assertTrue(switchOn(screen, R.id.switch_logo));
        // The screen closes without a back press; destroy alone is enough for the values to be
        // saved.
        mark.pause().stop().destroy();
        // The same UserActivity records a new started intent, so follow picks up the second
        // launch.
        user.findViewById(R.id.ll_wallet).performClick();
        screen = follow(user, MarkSettingsActivity.class).get();

        assertFalse(switchOn(screen, R.id.switch_time));
        assertTrue(switchOn(screen, R.id.switch_logo));
        assertEquals("示例：杭州市西湖区83号靠近岳飞纪念馆", text(screen, R.id.tv_mark_example));
        assertEquals("浙A12345", text(screen, R.id.et_mark_content));
        SelfCameraView camera = new SelfCameraView(screen);
        // initCamera reads the watermark settings: time off hides topLabel, the custom text goes
        // into addressView, and the logo panel stays visible.
        camera.initCamera(1, Facing.BACK);
        camera.updateInfoVisibility();
        assertEquals(View.GONE, camera.topLabel.getVisibility());
        assertEquals("浙A12345", camera.addressView.getText().toString());
        assertEquals(View.VISIBLE, camera.sidePanelImage.getVisibility());
        // The place is built by hand so appendInfo can be checked with a known input.
        PositionReporter.PositionData place = new PositionReporter.PositionData(0);
        place.province = "浙江省";
        place.city = "杭州市";
        place.district = "西湖区";
        place.street = "北山路";
        place.streetNo = "83号";
        place.name = "岳飞纪念馆";
        StringBuilder address = new StringBuilder();
        camera.appendInfo(address, place);
        // With street off and building on, appendInfo skips the province and the street, and
        // appends the place name after the street number.
        assertEquals("杭州市西湖区83号靠近岳飞纪念馆", address.toString());
    }

    @Test
    public void vipTurnsTheLogoWatermarkOff() {
        // The account becomes VIP before the screen opens, so turning the logo switch off is
        // allowed.
        Accounts.becomeVip("13900000013");
        // The settings hub's layout_time row opens the same watermark screen.
        ActivityController<MarkSettingsActivity> mark = fromSettings(R.id.layout_time, MarkSettingsActivity.class);
        mark.get().findViewById(R.id.switch_logo).performClick();
        Screens.settle();
        MarkSettingsActivity screen = reopen(mark, R.id.layout_time, MarkSettingsActivity.class).get();

        assertFalse(switchOn(screen, R.id.switch_logo));
        SelfCameraView camera = new SelfCameraView(screen);
        camera.initCamera(1, Facing.BACK);
        // With the logo switched off, the side panel becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, camera.sidePanelImage.getVisibility());
    }

    @Test
    public void locationSourceIsKeptAndPicksTheRecorderSource() {
        ActivityController<OtherSettingsActivity> other = fromSettings(R.id.layout_other, OtherSettingsActivity.class);
        OtherSettingsActivity screen = other.get();
        // The default coordinate system, checked before any pick.
        assertEquals("GCJ-02（国测局坐标）", text(screen, R.id.txt_id));
        pick(screen, R.id.layout_id, "WGS84（GPS原始坐标）");
        other = reopen(other, R.id.layout_other, OtherSettingsActivity.class);
        screen = other.get();

        assertEquals("WGS84（GPS原始坐标）", text(screen, R.id.txt_id));
        SelfCameraView camera = new SelfCameraView(screen);
        camera.initCamera(1, Facing.BACK);
        // After WGS84 is picked, initCamera chooses GpsLocationSource.
        assertEquals(GpsLocationSource.class, camera.locationSource.getClass());
        // BD-09 is picked on the still-open screen, which is then destroyed so that it saves
        // before initCamera runs again.
        pick(screen, R.id.layout_id, "BD-09（百度坐标）");
        other.pause().stop().destroy();
        camera.initCamera(1, Facing.BACK);
        // With BD-09 saved, the same camera view switches to DefaultLocationSource on its next
        // initCamera.
        assertEquals(DefaultLocationSource.class, camera.locationSource.getClass());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private RecorderSettingsActivity hub;

    /** Home, its settings button, then the given row, as a user gets there. */
    private <T extends Activity> ActivityController<T> fromSettings(int row, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(R.id.btn_settings).performClick();
        // The hub field is overwritten on every call; reopen relies on it.
        hub = Screens.next(main, RecorderSettingsActivity.class);
        hub.findViewById(row).performClick();
        return follow(hub, screen);
    }

    /** Leaves the screen with back (it saves while being destroyed) and opens it again. */
    private <T extends Activity> ActivityController<T> reopen(ActivityController<T> open, int row, Class<T> screen) {
        // onBackPressed alone does not end the controller's lifecycle, so it is driven to destroy
        // explicitly; the save happens during destroy.
        open.get().onBackPressed();
        open.pause().stop().destroy();
        // The hub itself was never destroyed, so its row click records a new intent for follow.
        hub.findViewById(row).performClick();
        return follow(hub, screen);
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, getComponent() on a null intent throws before the assertion can
        // report.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Screens.settle();
        return controller;
    }

    /** Opens a value list from a row and taps the row with the given label. */
    private static void pick(FragmentActivity screen, int row, String label) {
        screen.findViewById(row).performClick();
        Screens.settle();
        ValueSelDialog list = Screens.dialog(screen, ValueSelDialog.class);
        // Each child of the dialog's container is one value row whose label sits in chk_sel_txt.
        for (int i = 0; i < list.container.getChildCount(); i++) {
            View item = list.container.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.chk_sel_txt)).getText().toString())) {
                item.performClick();
                Screens.settle();
                return;
            }
        }
        // The failure message lists every text the dialog showed, to make a mistyped label easy to
        // spot.
        throw new AssertionError("no " + label + " in " + Screens.text(list));
    }

    /**
     * The group's children are taken by position, so an index here means the n-th RadioButton in
     * the layout.
     */
    private static void click(Activity screen, int group, int index) {
        ((RadioGroup) screen.findViewById(group)).getChildAt(index).performClick();
    }

    private static boolean checked(Activity screen, int group, int index) {
        return ((RadioButton) ((RadioGroup) screen.findViewById(group)).getChildAt(index)).isChecked();
    }

    private static boolean switchOn(Activity screen, int id) {
        // CompoundButton covers both the switches and the checkboxes these screens use.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
