/*
 * Drives the desktop camera widget and the one-key launcher shortcuts as a user would, and checks
 * what the app starts in response. Widget taps are plain broadcasts of each button's action to
 * QuickCameraWidget. Robolectric only records service start requests, so each test takes the
 * request through FloatRecorderJobsTest.started and feeds it to a DesktopWidgetService it runs
 * itself. The widget's state is read back from the last ACTION_REFRESH_STATUS broadcast. Shortcut
 * tests fill in ShortcutAddDialog inside OneKeySettingsActivity, read the pinned shortcut back
 * from ShortcutManager, and launch its intent to see what the one-key activity forwards.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalredor.drivingrecorder.activity.CameraRecorderLanActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderOneKeyActivity;
import com.zalredor.drivingrecorder.activity.FloatCameraOneKeyActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.OneKeySettingsActivity;
import com.zalredor.drivingrecorder.dialog.ShortcutAddDialog;
import com.zalredor.drivingrecorder.service.DesktopWidgetService;
import com.zalredor.drivingrecorder.service.FloatCameraService;
import com.zalredor.drivingrecorder.widget.QuickCameraWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.Navigator;
import floatwindow.FloatWindowManager;

/**
 * The desktop widget with its camera window service, and the one-key launcher shortcuts.
 */
public class WidgetAndShortcutJobsTest extends AppTestCase {
    /**
     * Toast text shown when a widget button is pressed while no camera window runs. It is compared
     * verbatim, so any change to the app's wording breaks both widget tests.
     */
    private static final String NOT_STARTED = "请先点击右侧红色按钮启动此功能";

    /**
     * Full widget cycle. Before any service runs, a switch press only toasts. The close button
     * works as a toggle: with no window it asks for DesktopWidgetService with
     * action_start_preview. Once the window shows and reports ENABLE, the switch press takes a
     * photo. Closing again leaves DISAPPEAR, and a record press then only toasts.
     */
    @Test
    public void desktopWidgetOpensCameraWindowDrivesItAndClosesIt() {
        FloatRecorderJobsTest.grantAll();
        // The launcher's first update for a single widget, id 1, comes before any button press.
        launcherSends(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        press("QuickCameraWidget_click_action_camera_switch");
        assertEquals(NOT_STARTED, ShadowToast.getTextOfLatestToast());

        press("QuickCameraWidget_click_action_camera_service_close");
        Intent open = FloatRecorderJobsTest.started(DesktopWidgetService.class);
        assertEquals("action_start_preview", open.getAction());
        // The recorded start intent is turned into a live service here, with startId 1; nothing
        // else would create it.
        ServiceController<DesktopWidgetService> service =
                Robolectric.buildService(DesktopWidgetService.class, open).create().startCommand(0, 1);
        Screens.settle();
        assertTrue(FloatWindowManager.getFloatWindow("TAG_WidgetCameraView").isShowing());
        assertEquals(QuickCameraWidget.CAMERA_STATUS_ENABLE, lastStatus());

        // The camera reported itself usable, so the photo button now reaches it.
        press("QuickCameraWidget_click_action_camera_switch");
        // The second press only records another start request. Passing it to the same running
        // instance, as startId 2, makes that service handle the photo request.
        service.get().onStartCommand(FloatRecorderJobsTest.started(DesktopWidgetService.class), 0, 2);
        Screens.settle();
        FloatRecorderJobsTest.photoSaved();

        press("QuickCameraWidget_click_action_camera_service_close");
        service.destroy();
        Screens.settle();
        assertEquals(QuickCameraWidget.CAMERA_STATUS_DISAPPEAR, lastStatus());
        // Without this reset, the identical toast from the first press would satisfy the assertion
        // below even if the record press showed nothing.
        ShadowToast.reset();
        press("QuickCameraWidget_click_action_toggle_record");
        assertEquals(NOT_STARTED, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two record presses, delivered to one running service as startIds 2 and 3, must move the
     * status to RUNNING and back to ENABLE. A second service, started after the camera permission
     * is revoked, must report DISABLE.
     */
    @Test
    public void widgetStatusFollowsRecordingAndCameraFailure() {
        Accounts.becomeVip("13911110003");
        FloatRecorderJobsTest.grantAll();
        press("QuickCameraWidget_click_action_camera_service_close");
        ServiceController<DesktopWidgetService> service = Robolectric.buildService(DesktopWidgetService.class,
                FloatRecorderJobsTest.started(DesktopWidgetService.class)).create().startCommand(0, 1);
        Screens.settle();
        press("QuickCameraWidget_click_action_toggle_record");
        service.get().onStartCommand(FloatRecorderJobsTest.started(DesktopWidgetService.class), 0, 2);
        Screens.settle();
        assertEquals(QuickCameraWidget.CAMERA_STATUS_RUNNING, lastStatus());
        press("QuickCameraWidget_click_action_toggle_record");
        service.get().onStartCommand(FloatRecorderJobsTest.started(DesktopWidgetService.class), 0, 3);
        Screens.settle();
        assertEquals(QuickCameraWidget.CAMERA_STATUS_ENABLE, lastStatus());
        service.destroy();

        // Without the camera permission the camera fails to open: the widget shows it disabled.
        shadowOf(app()).denyPermissions(android.Manifest.permission.CAMERA);
        // The first service was destroyed, so this press asks for a new one, which is built fresh
        // below.
        press("QuickCameraWidget_click_action_camera_service_close");
        service = Robolectric.buildService(DesktopWidgetService.class,
                FloatRecorderJobsTest.started(DesktopWidgetService.class)).create().startCommand(0, 1);
        Screens.settle();
        assertEquals(QuickCameraWidget.CAMERA_STATUS_DISABLE, lastStatus());
        service.destroy();
    }

    /**
     * Starts from an empty shortcut list, which shows its placeholder row. It pins a full-screen
     * recorder shortcut with landscape, auto record and black mode on, then checks the listed row
     * and the extras that CameraRecorderOneKeyActivity forwards to CameraRecorderLanActivity.
     */
    @Test
    public void recorderShortcutIsPinnedListedAndOpensTheRecorder() {
        FloatRecorderJobsTest.grantAll();
        ActivityController<OneKeySettingsActivity> keys = openOneKeySettings();
        assertTrue(listedShortcuts(keys.get()).contains("暂无快捷图标"));
        ShortcutAddDialog dialog = openAddDialog(keys.get());
        // Dialog controls live in the dialog's own window, so they are looked up in its decor
        // view, not in the activity.
        View root = dialog.getDialog().getWindow().getDecorView();
        pick(root, R.id.tv_target_type, "全屏录像");
        pick(root, R.id.tv_orientation_type, "横置");
        // Each switch gets one click. The extras asserted below expect both switches to be on
        // after it.
        root.findViewById(R.id.sb_auto_record).performClick();
        root.findViewById(R.id.sb_black_mode).performClick();
        ((EditText) root.findViewById(R.id.et_input_label)).setText("Dashcam");
        root.findViewById(R.id.btn_confirm).performClick();
        // The launcher's pin prompt covers the screen, then returns to it.
        keys.pause().resume();
        Screens.settle();
        assertEquals("已添加到桌面", ShadowToast.getTextOfLatestToast());
        String row = listedShortcuts(keys.get());
        System.out.println("Pinned shortcuts: " + row);
        // The row joins label and target with " | " and also shows the texts for the black-mode
        // switch and the landscape choice.
        assertTrue(row.contains("Dashcam | 全屏录像") && row.contains("自动息屏省电") && row.contains("横置（左）"));

        // Launched with the pinned shortcut's own intent, as the launcher would. The three extras
        // are matched by their literal keys, so renaming a key in the app breaks this test.
        Activity oneKey = Robolectric.buildActivity(CameraRecorderOneKeyActivity.class, pinnedIntent()).setup().get();
        Intent recorder = shadowOf(oneKey).getNextStartedActivity();
        assertEquals(CameraRecorderLanActivity.class.getName(), recorder.getComponent().getClassName());
        assertTrue(recorder.getBooleanExtra("input_auto_record", false));
        assertTrue(recorder.getBooleanExtra("input_auto_black_mode", false));
        assertTrue(recorder.getBooleanExtra("input_from_ome_key", false));
    }

    /**
     * A floating-recorder shortcut with the second camera option, portrait orientation and an icon
     * taken from the image picker. Its intent must make FloatCameraOneKeyActivity start
     * FloatCameraService with those choices and then finish.
     */
    @Test
    public void floatShortcutWithPickedIconStartsTheFloatRecorderWithItsChoices() throws Exception {
        FloatRecorderJobsTest.grantAll();
        ActivityController<OneKeySettingsActivity> keys = openOneKeySettings();
        ShortcutAddDialog dialog = openAddDialog(keys.get());
        View root = dialog.getDialog().getWindow().getDecorView();
        pick(root, R.id.tv_target_type, "悬浮录像");
        pick(root, R.id.tv_orientation_type, "竖置");
        ((ViewGroup) root.findViewById(R.id.rb_sel_camera_back).getParent()).getChildAt(1).performClick();

        // The icon: "add" in the icon popup opens the image picker; the user picks a photo.
        root.findViewById(R.id.rl_input_icon).performClick();
        // The icon options open in a popup window, so "add" is found in the latest popup, not in
        // the dialog.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dtv_add).performClick();
        Screens.settle();
        // A real 80x60 JPEG is written first, so the app receives a readable image when the picker
        // result arrives.
        File photo = new File(app().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Taking the recorded request both checks that the picker was asked for and gives the
        // exact intent that receiveResult must answer.
        Intent picker = shadowOf(keys.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(keys.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.settle();

        ((EditText) root.findViewById(R.id.et_input_label)).setText("Mini");
        root.findViewById(R.id.btn_confirm).performClick();
        keys.pause().resume();
        Screens.settle();
        Intent shortcut = pinnedIntent();
        assertTrue(shortcut.getStringExtra("intent_icon_path").startsWith("content://"));
        String row = listedShortcuts(keys.get());
        assertTrue(row.contains("Mini | 悬浮录像") && row.contains("前置摄像头 | 竖置"));

        ActivityController<FloatCameraOneKeyActivity> oneKey =
                Robolectric.buildActivity(FloatCameraOneKeyActivity.class, shortcut).setup();
        // Both values are 1: the front camera and portrait choices made above.
        Intent start = FloatRecorderJobsTest.started(FloatCameraService.class);
        assertEquals("action_start_float_ball", start.getAction());
        assertEquals(1, start.getIntExtra("arg_camera_sel", -1));
        assertEquals(1, start.getIntExtra("arg_orientation", -1));
        Screens.settle();
        assertTrue(oneKey.get().isFinishing());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the launcher does: a broadcast to the widget provider. */
    private static void launcherSends(Intent intent) {
        // An explicit component sends the broadcast to the widget provider alone, as a widget's
        // pending intent would.
        app().sendBroadcast(intent.setComponent(new ComponentName(app(), QuickCameraWidget.class)));
        Screens.settle();
    }

    /** A tap on a widget button: its pending intent broadcasts the button's action to the provider. */
    private static void press(String clickAction) {
        launcherSends(new Intent(clickAction));
    }

    /** The camera status DesktopWidgetService last reported to the widget. */
    private static int lastStatus() {
        // Robolectric keeps every broadcast sent during the test, so the scan runs newest first
        // and returns the latest refresh. The result is 0 both when no refresh was sent and when
        // the extra is missing.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (QuickCameraWidget.ACTION_REFRESH_STATUS.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra(QuickCameraWidget.ARG_CAMERA_STATUS, 0);
            }
        }
        return 0;
    }

    private static ActivityController<OneKeySettingsActivity> openOneKeySettings() {
        // Reaches the settings screen through the real Navigator route. The activity it asked to
        // start is rebuilt as a controller, so the tests can pause and resume it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigator.openOneKeySettings(main);
        ActivityController<OneKeySettingsActivity> keys = Robolectric.buildActivity(OneKeySettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Screens.settle();
        return keys;
    }

    private static ShortcutAddDialog openAddDialog(OneKeySettingsActivity keys) {
        keys.findViewById(R.id.btn_shortcut_add).performClick();
        Screens.settle();
        return Screens.dialog(keys, ShortcutAddDialog.class);
    }

    /** Opens the option popup of the given row and checks the option with the given text. */
    private static void pick(View root, int rowId, String option) {
        root.findViewById(rowId).performClick();
        // Only the most recent popup is searched. Every button whose text matches is clicked. If
        // none matches, nothing happens here, and the test fails only at a later assertion.
        RadioGroup options = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rg_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton button = (RadioButton) options.getChildAt(i);
            if (button.getText().toString().equals(option)) {
                button.performClick();
            }
        }
        Screens.settle();
    }

    private static String listedShortcuts(OneKeySettingsActivity keys) {
        RecyclerView list = keys.findViewById(R.id.rv_shortcuts);
        // Robolectric gives the RecyclerView no size, and it binds no rows until measured and laid
        // out. The 1000x2000 layout leaves room for all rows, so their text can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return Screens.text(list);
    }

    private static Intent pinnedIntent() {
        List<ShortcutInfo> pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Takes the last pinned entry as the newly pinned shortcut. If nothing is pinned, this
        // fails with an index error.
        return pinned.get(pinned.size() - 1).getIntent();
    }
}
