/*
 * Drives the floating recorder through Robolectric the way a user would. The home screen or a
 * direct start queues a FloatCameraService intent. started() takes that intent from the
 * application's record of started services, and run() builds the service from it. After that,
 * panel buttons queue further intents, and deliver() hands them to the same running service.
 * Floating windows are found by their FloatWindowManager tag, or through overlay() among the views
 * of the shadowed WindowManager. grantAll() must run before a start, and photoSaved() expects
 * exactly one picture in the photo folder, so each test saves at most one picture.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.activity.FloatBtnSelActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.OnePxActivity;
import com.zalredor.drivingrecorder.activity.RecorderSettingsActivity;
import com.zalredor.drivingrecorder.activity.UISettingsActivity;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.service.FloatCameraService;
import com.zalredor.drivingrecorder.view.FloatCameraBlackView;
import com.zalredor.drivingrecorder.view.FloatCameraControlView;
import com.zalredor.drivingrecorder.view.FloatCameraHelpView;
import com.zalredor.drivingrecorder.view.FloatCameraMergeView;
import com.zalredor.drivingrecorder.view.FloatCameraView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import app.core.StorageHelper;
import app.prefs.PreferencesManager;
import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;

/**
 * The floating mini-recorder: FloatCameraService started from the home screen, its panel with the
 * merged preview (recording, pictures, VIP gate, dragging, sliding, the help overlay), the black
 * screen over the desktop and the float window settings.
 */
public class FloatRecorderJobsTest extends AppTestCase {

    @Test
    public void homeScreenStartsFloatRecorderWithNotificationHelpAndVipGate() {
        // A plain SMS login without VIP, so the record button below runs into the VIP gate.
        Accounts.logInWithSms("13911110001");
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        // In this test the permissions button is what starts the float service; started() fails if
        // it queued no FloatCameraService intent.
        main.findViewById(R.id.btn_ensure_permissions).performClick();
        Screens.settle();
        Intent start = started(FloatCameraService.class);
        assertEquals("action_start_float_ball", start.getAction());
        FloatCameraService service = run(start);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("小窗模式正在运行", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView").isShowing());
        String panel = Screens.text(service.controlView);
        System.out.println("Float panel: " + panel);
        assertTrue(panel.contains("录像") && panel.contains("拍照") && panel.contains("黑屏"));

        FloatCameraHelpView help = overlay(FloatCameraHelpView.class);
        assertTrue(Screens.text(help).contains("悬浮录像说明"));
        // Checking this box before closing is what turns the preference asserted below to false.
        help.dontShowAgain.setChecked(true);
        help.findViewById(R.id.rltv_close).performClick();
        assertNull(FloatWindowManager.getFloatWindow("TAG_ShowHelpView"));
        assertFalse(PreferencesManager.getInstance().isShowFloatCameraControlHelpDlg());

        // Not a VIP: the record buttons only tell so, and the home screen offers to buy.
        FloatCameraMergeView merge = (FloatCameraMergeView) service.controlView;
        merge.findViewById(R.id.rtv_camera).performClick();
        Screens.settle();
        assertEquals(main.getString(R.string.without_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(merge.selfCameraView.isRecording());
        Screens.dialog(main, ProbationInvalidDialog.class);
    }

    @Test
    public void vipRecordsVideoAndTakesPicturesInTheFloatPanel() {
        Accounts.becomeVip("13911110002");
        grantAll();
        FloatCameraService service = startFloat();
        FloatCameraMergeView merge = (FloatCameraMergeView) service.controlView;

        // The first click starts recording and already creates one .mp4 in movie folder 0; the
        // second click on the same button stops it.
        merge.findViewById(R.id.rtv_camera).performClick();
        Screens.settle();
        assertTrue(merge.selfCameraView.isRecording());
        assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, merge.recordingIndicator.getVisibility());
        assertEquals(1, files(StorageHelper.getInstance().getMovieDir(0), ".mp4"));
        merge.findViewById(R.id.rtv_camera).performClick();
        Screens.settle();
        assertFalse(merge.selfCameraView.isRecording());
        assertEquals("停止录像", ShadowToast.getTextOfLatestToast());

        merge.findViewById(R.id.rtv_capture).performClick();
        Screens.settle();
        photoSaved();
    }

    @Test
    public void blackScreenCoversDesktopTakesVolumeKeysAndClosesItsOnePixelScreen() {
        grantAll();
        FloatCameraService service = startFloat();
        // This panel button does not act in place: it queues an intent, and only once deliver()
        // passes it to the running service do the black window and OnePxActivity appear.
        service.controlView.findViewById(R.id.rtv_help).performClick();
        deliver(service);
        assertTrue(FloatWindowManager.getFloatWindow("TAG_BlackView").isShowing());
        Intent onePx = shadowOf(app()).getNextStartedActivity();
        assertEquals(OnePxActivity.class.getName(), onePx.getComponent().getClassName());
        // The one-pixel activity is built from the very intent that started it, so that closing
        // the black screen can be seen finishing it.
        OnePxActivity onePxActivity = Robolectric.buildActivity(OnePxActivity.class, onePx).setup().get();
        Screens.settle();

        // Volume up set to "take picture" (BatterySettingsActivity's choice 1).
        PreferencesManager.getInstance().setClickVolumeAddInDarkMode(1);
        FloatCameraBlackView black = overlay(FloatCameraBlackView.class);
        // True means the black view consumed the key instead of passing it on.
        assertTrue(black.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Screens.settle();
        photoSaved();

        black.findViewById(R.id.ib_close).performClick();
        Screens.settle();
        assertNull(FloatWindowManager.getFloatWindow("TAG_BlackView"));
        assertTrue(onePxActivity.isFinishing());
    }

    @Test
    public void panelDragsToTheNearerEdgeSlidesOutAndTapOnPreviewTakesPicture() {
        grantAll();
        FloatCameraService service = startFloat();
        FloatCameraMergeView merge = (FloatCameraMergeView) service.controlView;
        // The panel sits in a frame whose WindowManager.LayoutParams hold its position, and
        // params.x is read straight from them after each gesture; it starts at 0.
        ViewGroup frame = (ViewGroup) merge.getParent();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) frame.getLayoutParams();
        int screenWidth = app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, params.x);

        int[] at = new int[2];
        merge.leftDrag.getLocationOnScreen(at);
        // Down 2 px inside the left drag handle, a move of 148 px right and 50 px down, then up at
        // the same point. Afterwards the frame is expected flush with the right edge, at x =
        // screenWidth - frame width.
        touch(frame, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 10);
        touch(frame, MotionEvent.ACTION_MOVE, at[0] + 150, at[1] + 60);
        touch(frame, MotionEvent.ACTION_UP, at[0] + 150, at[1] + 60);
        Screens.settle();
        assertEquals(screenWidth - frame.getWidth(), params.x);

        // A tap on the preview runs the click operation, "take picture" by default.
        merge.findViewById(R.id.iv_camera_preview).getLocationOnScreen(at);
        // Down and up at one point with no move in between count as a tap on the preview, not as a
        // drag.
        touch(frame, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(frame, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        Screens.settle();
        photoSaved();

        FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
        // Like the black screen button, the toggle only takes effect once deliver() passes its
        // intent on. Sliding out pushes x past screenWidth - frame width, and the second toggle
        // must bring it back to exactly that value.
        merge.findViewById(R.id.rtv_toggle).performClick();
        deliver(service);
        assertTrue(window.isHideSlide());
        assertTrue(params.x > screenWidth - frame.getWidth());
        merge.findViewById(R.id.rtv_toggle).performClick();
        deliver(service);
        assertFalse(window.isHideSlide());
        assertEquals(screenWidth - frame.getWidth(), params.x);
    }

    @Test
    public void floatSettingsSeparatePreviewHideButtonsAndAutoSlide() {
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        RecorderSettingsActivity settings = Screens.next(main, RecorderSettingsActivity.class);
        assertTrue(Screens.text(settings).contains("悬浮窗设置"));
        settings.findViewById(R.id.layout_capture).performClick();
        UISettingsActivity ui = Screens.next(settings, UISettingsActivity.class);
        System.out.println("Float window settings: " + Screens.text(ui));
        ((SwitchCompat) ui.findViewById(R.id.switch_low_light)).performClick();
        ((SwitchCompat) ui.findViewById(R.id.switch_speed_info)).performClick();

        // The feature button picker is opened for a result. The test builds it from that intent,
        // flips switch_flag_16, finishes it and returns result code 0 with no data, after which
        // the settings screen shows five button images.
        ui.findViewById(R.id.layout_feature_buttons).performClick();
        Intent select = shadowOf(ui).getNextStartedActivityForResult().intent;
        FloatBtnSelActivity buttons = Robolectric.buildActivity(FloatBtnSelActivity.class, select).setup().get();
        ((SwitchCompat) buttons.findViewById(R.id.switch_flag_16)).performClick();
        buttons.finish();
        shadowOf(ui).receiveResult(select, 0, null);
        assertEquals(5, ((ViewGroup) ui.findViewById(R.id.image_container)).getChildCount());

        // With the settings chosen above, the start gives a separate FloatCameraControlView plus
        // its own TAG_FloatCameraView window, and the panel has the record button but not the
        // picture button.
        FloatCameraService service = startFloat();
        assertTrue(service.controlView instanceof FloatCameraControlView);
        assertTrue(FloatWindowManager.getFloatWindow("TAG_FloatCameraView").isShowing());
        String panel = Screens.text(service.controlView);
        assertTrue(panel.contains("录像") && !panel.contains("拍照"));

        // Auto slide and auto hide both on: the panel slides out 5 s after it came in.
        FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
        assertFalse(window.isHideSlide());
        // The panel is still shown right after the start; only after two more settle passes does
        // isHideSlide turn true.
        Screens.settle();
        Screens.settle();
        assertTrue(window.isHideSlide());
    }

    @Test
    public void floatRecorderClosedBeforeItSlidesInLeavesNothingBehind() {
        grantAll();
        // The desktop widget's camera window is on (its flag 4), so the panel slides in after
        // 500 ms; the user closes it before then.
        MyApplication.getInstance().addFlags(4);
        // startService only queues the intent; the controller built from it is kept so the test
        // can call destroy() itself.
        FloatCameraService.startService(app());
        ServiceController<FloatCameraService> service = Robolectric.buildService(FloatCameraService.class,
                started(FloatCameraService.class)).create().startCommand(0, 1);
        // Close and destroy both happen before any settle, so a delayed slide-in is still pending
        // when the service goes. The settle afterwards lets it run, and the window must still be
        // gone.
        service.get().controlView.findViewById(R.id.rtv_close).performClick();
        service.destroy();
        Screens.settle();
        assertNull(FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView"));
    }

    @Test
    public void panelsAttachedAgainHoldOnlyTheirNewCameraView() {
        grantAll();
        FloatCameraMergeView merge = (FloatCameraMergeView) startFloat().controlView;
        // Removing and re-adding the view runs its detach and attach again. Afterwards the preview
        // container must hold exactly one camera view, not the old one plus a new one, and the
        // camera must be open.
        attachAgain(merge);
        assertEquals(1, merge.previewContainer.getChildCount());
        assertTrue(merge.selfCameraView.isCameraOpened());

        // With merging off, the next start yields a FloatCameraControlView whose cameraView is a
        // separate FloatCameraView, so the same check covers the other panel type.
        PreferencesManager.getInstance().setFloatCameraControlMergeWithPreview(false);
        FloatCameraView camera = ((FloatCameraControlView) startFloat().controlView).cameraView;
        attachAgain(camera);
        assertEquals(1, camera.previewContainer.getChildCount());
        assertTrue(camera.cameraView.isCameraOpened());
    }

    /** Takes the view out of its window's frame and puts it back: it is detached and attached again. */
    private static void attachAgain(View view) {
        ViewGroup frame = (ViewGroup) view.getParent();
        frame.removeView(view);
        frame.addView(view);
        Screens.settle();
    }

    @Test
    public void clickPreviewSwitchTurnsItsPanelOffAndOn() {
        UISettingsActivity ui = Robolectric.buildActivity(UISettingsActivity.class).setup().get();
        SwitchCompat toggle = ui.findViewById(R.id.switch_overlay_panel);
        // Two clicks leave the panel disabled and a third enables it again, so the panel's state
        // tracks every change of the switch.
        toggle.performClick();
        toggle.performClick();
        assertFalse(ui.panelView.isEnabled());
        toggle.performClick();
        assertTrue(ui.panelView.isEnabled());
    }

    private static Application app() {
        // The shared Robolectric application; shadowOf() on it exposes the queued service and
        // activity starts that the helpers read.
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        // Grants every runtime permission the recorder asks for, and makes the overlay permission
        // check report true.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The next start of the given service, skipping starts of other services. */
    static Intent started(Class<?> type) {
        Intent intent;
        // Each getNextStartedService call removes one intent from the queue. Intents for other
        // services are therefore dropped for good, and a later call only sees later starts.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        // Reached when the queue runs empty without a match.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static FloatCameraService run(Intent start) {
        // create() and then startCommand with flags 0 and start id 1, as for a first start;
        // deliver() uses start id 2 for later commands.
        FloatCameraService service = Robolectric.buildService(FloatCameraService.class, start).create()
                .startCommand(0, 1).get();
        Screens.settle();
        return service;
    }

    /** Starts the float recorder the way the home screen does. */
    private static FloatCameraService startFloat() {
        FloatCameraService.startService(app());
        return run(started(FloatCameraService.class));
    }

    /** Hands the service command a panel button sent to the running service. */
    private static void deliver(FloatCameraService service) {
        // Passes the next queued FloatCameraService intent straight to onStartCommand of the
        // existing instance rather than building a new service, so the panel's state stays in
        // place.
        service.onStartCommand(started(FloatCameraService.class), 0, 2);
        Screens.settle();
    }

    /** The view of the given type shown in one of the app's floating windows. */
    private static <T extends View> T overlay(Class<T> type) {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // A shown view may be added to the WindowManager directly or wrapped in a frame. Both the
        // view and the frame's first child are checked, and the first match wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup && type.isInstance(((ViewGroup) view).getChildAt(0))) {
                return type.cast(((ViewGroup) view).getChildAt(0));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0. The coordinates are raw
        // screen positions such as those from getLocationOnScreen. The event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits for the picture the app saves on a worker thread, and its toast. */
    static void photoSaved() {
        // Both the toast and a count of exactly one .jpeg must hold, so a second saved picture in
        // the same test would never satisfy this wait.
        Screens.waitFor(() -> "照片已保存".equals(ShadowToast.getTextOfLatestToast())
                && files(StorageHelper.getInstance().getPhotoDir(), ".jpeg") == 1);
    }

    private static int files(File dir, String suffix) {
        // listFiles returns null when the folder is missing or unreadable; that counts as zero
        // files.
        File[] list = dir.listFiles((d, name) -> name.endsWith(suffix));
        return list == null ? 0 : list.length;
    }
}
