/*
 * Drives the recorder screens end to end under Robolectric and checks what reaches files, the
 * camera, the watermark, the black screen, dialogs, started intents and the server. Most tests
 * enter through openFromHome, which grants permissions, taps start on the home screen and takes
 * the recorder that tap launched. Settings are written through PreferencesManager or the settings
 * screens before the recorder opens, because the recorder reads them as it is set up. Location
 * fixes go through the shadowed LocationManager, and PlaceGeocoder answers every lookup with one
 * fixed place. The helpers near the end read files, camera fields and server records for the
 * assertions.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.zalredor.drivingrecorder.activity.CameraRecorderActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderLanActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderOneKeyActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderReverseLanActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.MarkSettingsActivity;
import com.zalredor.drivingrecorder.activity.SoundSettingsActivity;
import com.zalredor.drivingrecorder.activity.VideoSettingsActivity;
import com.zalredor.drivingrecorder.bean.LocationBean;
import com.zalredor.drivingrecorder.bean.NavigationBean;
import com.zalredor.drivingrecorder.dialog.AspectRatioDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.MapAppSelDialog;
import com.zalredor.drivingrecorder.dialog.ShortcutHelpDialog;
import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;
import com.zalredor.drivingrecorder.service.FloatCameraService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiClient;
import app.core.Navigator;
import app.core.StorageHelper;
import app.prefs.PreferencesManager;
import app.rx.RxBus;

/**
 * Recording with the camera, from the record button on the home screen, the one-key shortcut and
 * the background start, through the recorder screen: files, settings, overlay, black screen,
 * panel, toggles, navigation and the GPS upload. Locations come in through the platform
 * LocationManager, addresses from the device's geocoder.
 */
@Config(shadows = RecordingJobsTest.PlaceGeocoder.class)
public class RecordingJobsTest extends AppTestCase {
    /**
     * The Robolectric application, used for permissions, system services, the package manager and
     * the intents and services the screens start or stop.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordButtonRecordsIntoNamedFileAndStops() {
        // btn_zoom_out toggles recording in these tests; the first press starts it and the second
        // stops it.
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, rec.recDotView.getVisibility());
        // Video names carry date and time to the second; the first file exists as soon as
        // recording starts.
        assertTrue(movies().get(0).matches("DR_\\d{8}_\\d{6}\\.mp4"));

        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        assertEquals("停止录像", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.cameraView.isRecording());
        assertEquals(1, movies().size());
    }

    @Test
    public void recordingLoopsIntoNewFileEverySection() throws Exception {
        // With section 1 the rollover comes between 57 and 59 seconds of looper time, as the two
        // counts below show.
        PreferencesManager.getInstance().setVideoRecordTimeSection(1);
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        Thread.sleep(1100); // file names count seconds of the wall clock
        // The sleep runs on the real clock, while idleFor only moves the looper's clock. The sleep
        // ensures the second file gets a different seconds-based name; otherwise the rollover
        // could reuse the first name and the count would stay at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertEquals(1, movies().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, movies().size());
        assertTrue(movies().get(1).matches("DR_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(rec.cameraView.isRecording());
        // the follow-on file is no new start: one start sound, the photo button stays off
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        assertFalse(rec.photoButton.isEnabled());
    }

    @Test
    public void photoWhenIdleAndSnapshotWhileRecording() {
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_takevideo).performClick();
        Screens.waitFor(() -> photos().size() == 1);
        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
        // Photo names have three more digits than video names, so two photos taken within one
        // second still get different names.
        assertTrue(photos().get(0).matches("DR_\\d{8}_\\d{9}\\.jpeg"));

        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        rec.findViewById(R.id.btn_takevideo).performClick();
        Screens.settle();
        assertEquals(1, photos().size()); // no photo while recording
        // While recording, btn_zoom_in takes a snapshot into the photo folder without stopping the
        // video.
        rec.findViewById(R.id.btn_zoom_in).performClick();
        Screens.waitFor(() -> photos().size() == 2);
        assertTrue(rec.cameraView.isRecording());
        // One shutter sound is counted across the idle photo and the snapshot.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
    }

    @Test
    public void videoAndSoundSettingsReachTheCamera() throws Exception {
        // A back camera with 720p and 1080p profiles gives the settings screen real choices. The
        // 720p profile carries an 8_000_000 video bit rate and a 96_000 audio bit rate.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_720P, 2, 2, 8_000_000, 30, 1280, 720, 3, 96_000, 48_000, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_1080P, 2, 2, 16_000_000, 30, 1920, 1080, 3, 128_000, 48_000, 2));
        ActivityController<VideoSettingsActivity> video = Robolectric.buildActivity(VideoSettingsActivity.class).setup();
        // Groups are checked by child index through check, so these lines depend on the order of
        // the buttons in the layouts.
        check(video.get().findViewById(R.id.rgResolution), 0); // 720p
        check(video.get().findViewById(R.id.rgFrameRate), 1); // 0.5 of the profile's bit rate
        check(video.get().findViewById(R.id.rgBitrate), 1); // H.265
        video.pause().stop().destroy();
        ActivityController<SoundSettingsActivity> sound = Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        ((CompoundButton) sound.get().findViewById(R.id.switch_tone)).setChecked(false);
        sound.pause().stop().destroy();

        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        // 4_000_000 is half of the 720p profile's 8_000_000, matching the half-rate choice made
        // above.
        assertEquals(4_000_000, camera(rec, "videoBitRate"));
        assertEquals(96_000, camera(rec, "audioBitRate"));
        assertEquals(VideoCodec.H_265, camera(rec, "videoCodec"));
        assertEquals(Audio.OFF, camera(rec, "audio"));
        // 120000 ms, two minutes per video.
        assertEquals(2 * 60_000, camera(rec, "videoMaxDuration"));
        List<com.otaliastudios.cameraview.size.Size> portraitSizes = Arrays.asList(
                new com.otaliastudios.cameraview.size.Size(720, 1280), new com.otaliastudios.cameraview.size.Size(1080, 1920));
        // The selector is given portrait-ordered sizes and keeps only the 720p one, 720x1280, so
        // the chosen resolution also limits the preview stream.
        assertEquals("[720x1280]", ((SizeSelector) camera(rec, "previewStreamSize")).select(portraitSizes).toString());
    }

    @Test
    public void orientationSettingAndShortcutsPickTheRecorder() {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_orientation).performClick(); // portrait -> auto
        main.findViewById(R.id.btn_orientation).performClick(); // auto -> landscape
        main.findViewById(R.id.btn_start).performClick();
        Screens.settle();
        Screens.next(main, CameraRecorderLanActivity.class);
        // With the display turned to 270 degrees, the same landscape setting now opens the reverse
        // landscape recorder.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        main.findViewById(R.id.btn_start).performClick();
        Screens.settle();
        Screens.next(main, CameraRecorderReverseLanActivity.class);

        // Orientation 1 leads to the plain recorder. The other two extras make it start recording
        // and show the black screen without any tap.
        Intent shortcut = new Intent(app, CameraRecorderOneKeyActivity.class)
                .putExtra(CameraRecorderOneKeyActivity.ARG_CAMERA_ORIENTATION, 1)
                .putExtra(CameraRecorderOneKeyActivity.ARG_IS_AUTO_RECORD, true)
                .putExtra(CameraRecorderOneKeyActivity.ARG_IS_AUTO_BLACK_MODE, true);
        CameraRecorderOneKeyActivity oneKey = Robolectric.buildActivity(CameraRecorderOneKeyActivity.class, shortcut).setup().get();
        CameraRecorderActivity rec = Screens.next(oneKey, CameraRecorderActivity.class);
        assertTrue(rec.cameraView.isRecording());
        assertEquals(View.VISIBLE, rec.blackScreenView.getVisibility());

        Navigator.startRecordingInBackground(app); // same orientation setting
        // The background start does not build the screen itself; it starts an activity, which is
        // then built from that same intent.
        Intent background = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraRecorderReverseLanActivity.class.getName(), background.getComponent().getClassName());
        CameraRecorderActivity started = Robolectric.buildActivity(CameraRecorderReverseLanActivity.class, background).setup().get();
        Screens.settle();
        assertTrue(started.cameraView.isRecording());
    }

    @Test
    public void watermarkShowsThePartsTheSettingsChoose() {
        ActivityController<MarkSettingsActivity> marks = Robolectric.buildActivity(MarkSettingsActivity.class).setup();
        MarkSettingsActivity m = marks.get();
        ((CompoundButton) m.findViewById(R.id.switch_time)).setChecked(false);
        ((CompoundButton) m.findViewById(R.id.switch_speed)).setChecked(true); // altitude
        ((CompoundButton) m.findViewById(R.id.switch_address)).setChecked(false); // speed
        // Only province and building stay checked, so the subtitle is built from the geocoder's
        // admin area, thoroughfare and feature name.
        for (int id : new int[]{R.id.checkbox_city, R.id.checkbox_area, R.id.checkbox_sn}) {
            ((CompoundButton) m.findViewById(id)).setChecked(false);
        }
        ((CompoundButton) m.findViewById(R.id.checkbox_province)).setChecked(true);
        ((CompoundButton) m.findViewById(R.id.checkbox_building)).setChecked(true);
        ((EditText) m.findViewById(R.id.et_mark_content)).setText("粤B12345");
        marks.pause().stop().destroy();

        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        fix(LocationManager.GPS_PROVIDER, 30.25, 120.15);
        // speedText is set once a fix has reached the camera view; settle then lets the labels
        // redraw.
        Screens.waitFor(() -> rec.cameraView.speedText != null);
        Screens.settle();
        assertEquals(View.GONE, rec.cameraView.topLabel.getVisibility());
        assertEquals(View.GONE, rec.cameraView.rightLabel.getVisibility());
        assertEquals("海拔：50 米", rec.cameraView.leftLabel.getText().toString());
        // The custom mark text replaces the address in addressView.
        assertEquals("粤B12345", rec.cameraView.addressView.getText().toString());
        assertEquals("[spa浙江省北山路靠近岳飞纪念馆", rec.cameraView.subtitleView.getText().toString());
    }

    @Test
    public void defaultWatermarkAndTheLocationSourceSetting() {
        PreferencesManager.getInstance().setLocationSource(1); // the GPS source takes no network fix
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.15);
        // The real-time pause makes the null speedText show that the network fix was dropped, not
        // merely late.
        pause();
        assertNull(rec.cameraView.speedText);
        fix(LocationManager.GPS_PROVIDER, 30.25, 120.15);
        Screens.waitFor(() -> rec.cameraView.speedText != null);
        Screens.settle();
        assertEquals(View.VISIBLE, rec.cameraView.topLabel.getVisibility());
        // The fix's 10 m/s times 3.6 gives 36 km/h.
        assertEquals("36 km/h", rec.cameraView.rightLabel.getText().toString());
        assertEquals(View.GONE, rec.cameraView.leftLabel.getVisibility());
        assertEquals(View.GONE, rec.cameraView.addressView.getVisibility());
        // With default settings the subtitle is built from city, district, street and house
        // number.
        assertEquals("[spa杭州市西湖区北山路83号", rec.cameraView.subtitleView.getText().toString());
        rec.finish();

        // A new recorder is opened so it reads the changed source when it is set up.
        PreferencesManager.getInstance().setLocationSource(3); // the default source takes it
        CameraRecorderActivity other = openFromHome(CameraRecorderActivity.class);
        fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.15);
        Screens.waitFor(() -> other.cameraView.speedText != null);
    }

    @Test
    public void blackScreenShowsInfoTakesVolumeKeysAndComesBack() {
        PreferencesManager.getInstance().setShowInfoInBlackScreen(true);
        PreferencesManager.getInstance().setClickVolumeAddInDarkMode(2); // record on/off
        PreferencesManager.getInstance().setClickVolumeSubInDarkMode(1); // picture
        PreferencesManager.getInstance().setReduceBrightnessDelay(10);
        // The battery capacity of 80 is what the black screen shows as its charge level.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_screen_off).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, rec.blackScreenView.getVisibility());
        // Volume up is mapped to record on/off, so this starts recording while the screen stays
        // black.
        rec.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Screens.settle();
        assertTrue(rec.cameraView.isRecording());
        String shown = Screens.text(rec.blackScreenView);
        // Speed reads 0 km/h because no fix has been sent in this test.
        assertTrue(shown, shown.matches("\\[\\d\\d:\\d\\d] \\[0 km/h] \\[电量：80%] \\[录像中] \\[退出黑屏]"));
        rec.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Screens.waitFor(() -> photos().size() == 1);

        rec.blackScreenView.findViewById(R.id.tv_exit).performClick();
        Screens.settle();
        assertEquals(View.GONE, rec.blackScreenView.getVisibility());
        // untouched for the auto-dim delay: the black screen comes back, dimmed
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, rec.blackScreenView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, rec.blackScreenView.getVisibility());
        // The dimmed window brightness is 1/255, the lowest value above zero on the 0 to 1 scale.
        assertEquals(1 / 255f, rec.getWindow().getAttributes().screenBrightness, 1e-6);
        View cover = rec.blackScreenView.findViewById(R.id.rl_root_layout);
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());
    }

    @Test
    public void lensAspectRatioAutoHideAndShortcutHelp() {
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        // The wide lens button changes both zoom labels, to 1.0X and 1.
        rec.findViewById(R.id.t_wide).performClick();
        Screens.settle();
        assertEquals("1.0X", rec.wideZoomText.getText().toString());
        assertEquals("1", rec.normalZoomText.getText().toString());

        rec.findViewById(R.id.btn_help).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((CompoundButton) popup.findViewById(R.id.switcher_auto_hide)).setChecked(true);
        popup.findViewById(R.id.item_change_ratio).performClick();
        Screens.settle();
        Screens.dialog(rec, AspectRatioDialog.class).getDialog().findViewById(R.id.btn43).performClick();
        Screens.settle();
        assertEquals(new Size(4, 3), PreferencesManager.getInstance().getNormalModeAspectRatio());
        // At 4:3 the camera view's height follows its width; a width of 1080 would give 810.
        assertEquals(rec.cameraView.getLayoutParams().width * 3 / 4, rec.cameraView.getLayoutParams().height);

        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        // Recording with auto-hide on hides the extra controls; INVISIBLE keeps their space in the
        // layout.
        assertEquals(View.INVISIBLE, rec.extraControlsView.getVisibility());
        rec.findViewById(R.id.btn_help).performClick();
        // The aspect ratio cannot be changed while recording, so its popup item is disabled.
        assertFalse(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_change_ratio).isEnabled());

        rec.findViewById(R.id.btn_shortcut_help).performClick();
        Screens.settle();
        assertTrue(Screens.text(Screens.dialog(rec, ShortcutHelpDialog.class)).contains("快捷操作"));
    }

    @Test
    public void pictureInPictureKeepsRecordingWhenLeaving() {
        // Without this system feature the device reports no picture-in-picture support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        // The first press turns the feature off, so it starts on; the second press turns it back
        // on.
        rec.findViewById(R.id.btn_pip_toggle).performClick();
        assertEquals("画中画功能已关闭，离开当前页面后，自动停止录像", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.btn_pip_toggle).performClick();
        assertEquals("画中画功能已开启，录像期间可正常返回桌面或切换其他APP", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        // Back while recording enters picture-in-picture instead of finishing, and recording
        // continues.
        rec.onBackPressed();
        assertTrue(rec.isInPictureInPictureMode());
        assertFalse(rec.isFinishing());
        assertTrue(rec.cameraView.isRecording());
    }

    @Test
    public void readAloudAndJourneyTogglesNeedVip() {
        CameraRecorderActivity guest = openFromHome(CameraRecorderActivity.class);
        guest.findViewById(R.id.btn_trip_toggle).performClick();
        Screens.settle();
        // dialog fails if the login dialog is missing, so this line also checks that a guest sees
        // it.
        Screens.dialog(guest, LoginOrRegDialog.class);
        assertFalse(guest.tripRecordEnabled);
        guest.finish();

        Accounts.becomeVip("13700000008");
        // The platform lists granted notification listeners as package/class in this secure
        // setting. Granting it here lets the notify toggle switch on instead of asking for access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.zalredor.drivingrecorder.service.NotificationPlayService");
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        // For a VIP the journey record starts on, so the first press turns it off.
        assertTrue(rec.tripRecordEnabled);
        rec.findViewById(R.id.btn_trip_toggle).performClick();
        assertEquals("行程记录已关闭", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.btn_trip_toggle).performClick();
        assertEquals("行程记录已开启", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.btn_notify_toggle).performClick();
        assertEquals("通知播报已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesManager.getInstance().isNotificationPlayEnabled(app));
    }

    @Test
    public void navigateWithMapAppToSavedDestination() {
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_map_nav).performClick();
        Screens.settle();
        MapAppSelDialog d = Screens.dialog(rec, MapAppSelDialog.class);
        // With the map app's package not installed, choosing it only shows a toast. Installing the
        // package lets the second press select it, stored as choice 1.
        d.autonaviOption.performClick();
        assertEquals("未安装该地图应用", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        d.autonaviOption.performClick();

        d.searchEdit.requestFocus();
        d.searchEdit.setText("岳飞");
        d.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search tips come back asynchronously; the list has to be laid out before it has child
        // rows to read or click.
        Screens.waitFor(() -> d.tipsAdapter.getData().size() == 1);
        layout(d.tipsList);
        assertEquals("[岳飞纪念馆] [北山路83号]", Screens.text(d.tipsList));
        // The tip's city comes from PlaceGeocoder's forward lookup, which returns the fixed place
        // in the city the toast names.
        d.tipsList.getChildAt(0).performClick(); // no fix yet: the tip's city is looked up
        Screens.settle();
        assertEquals("已切换到杭州市", ShadowToast.getTextOfLatestToast());
        d.getDialog().findViewById(R.id.add_button).performClick();
        Screens.settle();
        layout(d.navigationList);
        assertTrue(Screens.text(d.navigationList).startsWith("[岳飞纪念馆] [西湖区]"));
        d.navigationList.getChildAt(0).performClick();
        Screens.settle();
        // The route target is the geocoded place at 30.2555, 120.1485, not the search text, and
        // the name is URI-encoded.
        assertEquals("androidamap://route?sourceApplication=安驾记录仪&sname=我的位置&dlat=30.2555&dlon=120.1485"
                + "&dname=" + Uri.encode("岳飞纪念馆") + "&dev=0&m=0&t=0", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, PreferencesManager.getInstance().getNavigationList().size());
        assertEquals(1, PreferencesManager.getInstance().getMapAppSel());
    }

    @Test
    public void savedDestinationNamedWithAmpersandAndHashReachesTheMapAppWhole() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        PreferencesManager.getInstance().setMapAppSel(1);
        // A saved destination is set up directly, with the map app already chosen, so the dialog
        // only lists it.
        PreferencesManager.getInstance().setNavigationList(Collections.singletonList(
                new NavigationBean(30.2555, 120.1485, "M&G文具 #2店", "西湖区")));
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        rec.findViewById(R.id.btn_map_nav).performClick();
        Screens.settle();
        MapAppSelDialog d = Screens.dialog(rec, MapAppSelDialog.class);
        layout(d.navigationList);
        d.navigationList.getChildAt(0).performClick();
        Screens.settle();
        Uri route = shadowOf(app).getNextStartedActivity().getData();
        // Getting the whole name back shows it was encoded. Unencoded, the ampersand would cut
        // dname short, and the hash would begin a fragment that hides dev.
        assertEquals("M&G文具 #2店", route.getQueryParameter("dname"));
        assertEquals("0", route.getQueryParameter("dev"));
    }

    @Test
    public void chargeOffStopsRecordingAndTheCameraIsHandedOver() {
        // Flag 2 is set before the recorder opens, so it must stop FloatCameraService to take over
        // the camera.
        MyApplication.getInstance().addFlags(2); // the float window holds the camera
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        assertEquals(FloatCameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        assertTrue(rec.cameraView.isRecording());
        // Recording adds 1 to the flags, giving 3 together with the float window's 2.
        assertEquals(3, MyApplication.getInstance().getFlags());

        RxBus.getDefault().post(new AutoRecChargeOffEvent());
        Screens.settle();
        assertFalse(rec.cameraView.isRecording());
        assertTrue(rec.isFinishing());
        // Clearing the float window's flag by hand, then destroying the recorder, must leave 0, so
        // the recorder clears only its own bit.
        MyApplication.getInstance().removeFlags(2);
        rec.onDestroy();
        assertEquals(0, MyApplication.getInstance().getFlags());
    }

    @Test
    public void gpsTrailUploadsWhileRecordingWithVipAndJourneyOn() throws Exception {
        Accounts.becomeVip("13700000009");
        CameraRecorderActivity rec = openFromHome(CameraRecorderActivity.class);
        // The fix before recording updates the view but must not upload.
        fix(LocationManager.GPS_PROVIDER, 30.25, 120.15); // not recording: nothing is sent
        Screens.waitFor(() -> rec.cameraView.speedText != null);
        pause();
        assertEquals(0, points().size());

        rec.findViewById(R.id.btn_zoom_out).performClick();
        Screens.settle();
        fix(LocationManager.GPS_PROVIDER, 30.26, 120.16);
        Screens.waitFor(() -> points().size() == 1);
        // A second fix right after the first falls inside the upload interval and is not sent, so
        // one point remains.
        fix(LocationManager.GPS_PROVIDER, 30.27, 120.17); // within the upload interval
        pause();
        List<LocationBean> sent = points();
        assertEquals(1, sent.size());
        LocationBean p = sent.get(0);
        // Direction, speed and accuracy are the fix's bearing, m/s speed and accuracy, sent
        // unchanged; the speed is not the 36 km/h shown on screen.
        assertEquals(90, p.getDirection(), 0);
        assertEquals(10, p.getSpeed(), 0);
        assertEquals(5, p.getAccuracy(), 0);
        assertEquals(1, p.getGps_type());
        // The uploaded address is the geocoder's full address line.
        assertEquals("浙江省杭州市西湖区北山路83号岳飞纪念馆", p.getAddress());
        assertEquals(30.26, p.getLatitude(), 0.01);
    }

    // ---- support ----

    /** The device's geocoder: knows one place, wherever it is asked about. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Returns one new address each call, whatever coordinates or name were asked about.
         */
        static List<Address> place() {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            a.setThoroughfare("北山路");
            a.setSubThoroughfare("83号");
            a.setFeatureName("岳飞纪念馆");
            a.setAddressLine(0, "浙江省杭州市西湖区北山路83号岳飞纪念馆");
            a.setLatitude(30.2555);
            a.setLongitude(120.1485);
            return Collections.singletonList(a);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return place();
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            l.onGeocode(place());
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
            l.onGeocode(place());
        }
    }

    /**
     * Camera, microphone and both location permissions are granted, so no permission prompt
     * appears when recording starts.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Presses the record button on the home screen and opens the recorder it starts. */
    private <T extends CameraRecorderActivity> T openFromHome(Class<T> type) {
        // Permissions are granted before the home screen is built, so the start tap opens the
        // recorder directly.
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        Screens.settle();
        // next takes the activity that tap launched, typed as the caller expects; a landscape
        // setting needs the matching subclass.
        return Screens.next(main, type);
    }

    /** A fix of the platform provider: 10 m/s heading east, 50 m up, 5 m accurate. */
    private void fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(10);
        l.setBearing(90);
        l.setAltitude(50);
        l.setAccuracy(5);
        // Both wall-clock and elapsed-realtime times are set to now, so the fix carries current
        // times.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow sends the fix to listeners registered for this provider; a listener for
        // another provider does not receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Gives the location and network threads time, then runs the main looper. */
    private static void pause() {
        try {
            // A real sleep, since location and network work runs on other threads that looper
            // idling does not move forward.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        Screens.settle();
    }

    private static List<String> movies() {
        // Movies are read from folder 0 of StorageHelper.
        return sorted(StorageHelper.getInstance().getMovieDir(0));
    }

    private static List<String> photos() {
        return sorted(StorageHelper.getInstance().getPhotoDir());
    }

    private static List<String> sorted(File dir) {
        // list gives null for a missing folder, which counts as empty. Sorting keeps the
        // timestamped names in time order, so get(0) is the oldest file.
        String[] names = dir.list();
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        Collections.sort(list);
        return list;
    }

    /** What the app set on the camera. */
    private static Object camera(CameraRecorderActivity rec, String setting) throws Exception {
        Field f = CameraView.class.getDeclaredField(setting);
        f.setAccessible(true);
        return f.get(rec.cameraView.cameraView);
    }

    private static void check(RadioGroup group, int index) {
        // Selects the button at the given position by its ID.
        group.check(group.getChildAt(index).getId());
    }

    private static void layout(View list) {
        // The plain ints carry no MeasureSpec mode bits, so measure sees UNSPECIFIED. The layout
        // pass then creates the rows that getChildAt and text read.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    /** The points the server holds for the logged-in user. */
    private static List<LocationBean> points() {
        AtomicReference<List<LocationBean>> found = new AtomicReference<>();
        // Asks the server through the app's API client with the stored login token, over a wide
        // time range, first page of 20.
        ApiClient.getApiService().getGpsRecords(PreferencesManager.getInstance().getLoginToken(),
                "2000-01-01 00:00:00", "2100-01-01 00:00:00", 1, 20)
                .subscribe(page -> found.set(page.data.getRecords()), e -> found.set(null));
        Screens.waitFor(() -> found.get() != null);
        return found.get();
    }
}
