/*
 * Robolectric tests that drive the notification-reading settings screen and the listener service
 * end to end. Most tests begin with openAsVip, which leaves a VIP on an open
 * NotificationPlayActivity with the feature switched on. They then work the screen's pickers and
 * app dialog, or pass StatusBarNotifications straight to
 * NotificationPlayService.onNotificationPosted. Speech is read back from Robolectric's
 * ShadowTextToSpeech. engineReady fires the engine's init callback with SUCCESS and settles the
 * main thread, so text queued before the engine was ready gets spoken. The screen and the service
 * share state through PreferencesManager and the MyApplication recording flag and cached TTS
 * account.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.activity.NotificationPlayActivity;
import com.zalredor.drivingrecorder.bean.AppPackageBean;
import com.zalredor.drivingrecorder.constants.VoiceSpeed;
import com.zalredor.drivingrecorder.constants.VoiceType;
import com.zalredor.drivingrecorder.dialog.AppSelDialog;
import com.zalredor.drivingrecorder.dialog.PermissionDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.service.NotificationPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;

import app.prefs.PreferencesManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Reading notifications aloud: the settings screen and the notification listener that speaks.
 */
public class NotificationPlayJobsTest extends AppTestCase {
    /**
     * The sentence the screen speaks after a voice type or speed is chosen; the first test
     * compares the last spoken text with it.
     */
    private static final String TEST_VOICE = "这是一条测试语音，供调试声音类型与语速使用";
    /**
     * Robolectric's application, used to install packages, write secure settings and build
     * notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsTurnOnAndPlayTheTestVoice() {
        NotificationPlayActivity screen = openAsVip("13900121001");
        assertTrue(PreferencesManager.getInstance().isNotificationPlayEnabled(screen));

        // Choosing a voice type saves it, shows its name and plays the test sentence.
        screen.voiceTypeText.performClick();
        pick(1);
        assertEquals(VoiceType.VOICE_TYPE_Zhi_Ling.getName(), screen.voiceTypeText.getText().toString());
        assertEquals(VoiceType.VOICE_TYPE_Zhi_Ling.getType(), PreferencesManager.getInstance().getNotificationPlayVoiceType());
        assertEquals(TEST_VOICE, engineReady().getLastSpokenText());

        screen.speedText.performClick();
        // Row 4 of the speed popup is VOICE_SPEED_VERY_FAST, which the assertion shows is stored
        // as 2.
        pick(4);
        assertEquals(VoiceSpeed.VOICE_SPEED_VERY_FAST.getName(), screen.speedText.getText().toString());
        assertEquals(2, PreferencesManager.getInstance().getNotificationPlayVoiceSpeed());
        // Two spoken texts on the latest engine: the voice-type sentence and this speed sentence.
        assertEquals(2, engineReady().getSpokenTextList().size());
    }

    @Test
    public void notificationFromAChosenAppIsSpoken() {
        // Installs a package with a label so the app dialog can list it; the screen shows that
        // label once the app is chosen.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.nonLocalizedLabel = "微信";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        NotificationPlayActivity screen = openAsVip("13900121002");

        screen.findViewById(R.id.ll_select_app).performClick();
        // The dialog is a fragment that is added later, so the test waits until shown finds it.
        Screens.waitFor(() -> shown(screen) != null);
        AppSelDialog apps = shown(screen);
        int row = 0;
        // The row is found by package name because the list holds every installed package.
        while (!"com.tencent.mm".equals(apps.adapter.getItem(row).packageName)) {
            row++;
        }
        Screens.row(apps.recyclerView, row).performClick();
        apps.getDialog().findViewById(R.id.btnConfirm).performClick();
        Screens.settle();
        assertEquals("微信", screen.appNamesText.getText().toString());
        // Turning this switch off clears the only-while-recording rule, so the notification below
        // is spoken even though nothing is recording.
        screen.batterySwitch.performClick();
        assertFalse(PreferencesManager.getInstance().isPlayNotificationWhenRecording());

        NotificationPlayService service = Robolectric.buildService(NotificationPlayService.class).create().get();
        // The expected text puts the part before the colon in as the sender and the rest as the
        // content, along with the app's label.
        service.onNotificationPosted(posted("com.tencent.mm", "张三:你好"));
        Screens.settle();
        String spoken = engineReady().getLastSpokenText();
        System.out.println("Spoken: " + spoken);
        assertEquals("收到来自张三的微信通知，内容是：你好", spoken);
    }

    @Test
    public void switchingOnNeedsListenerAccessThenVip() {
        // Logged in but not a VIP, and listener access has not been granted yet.
        Accounts.logInWithSms("13900121003");
        NotificationPlayActivity screen = Robolectric.buildActivity(NotificationPlayActivity.class).setup().get();
        Screens.settle();
        SwitchCompat onOff = screen.notificationSwitch;
        // The first tap without listener access opens the permission guide and leaves the switch
        // off.
        onOff.performClick();
        Screens.settle();
        PermissionDialog guide = Screens.dialog(screen, PermissionDialog.class);
        assertTrue(Screens.text(guide).contains("通知使用权"));
        assertFalse(onOff.isChecked());
        guide.getDialog().findViewById(R.id.btn_setup).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(screen).getNextStartedActivity().getAction());

        // With access granted but no VIP, the second tap shows ProbationInvalidDialog instead:
        // nothing is saved and no player is created.
        grantListenerAccess();
        onOff.performClick();
        Screens.settle();
        Screens.dialog(screen, ProbationInvalidDialog.class);
        assertFalse(onOff.isChecked());
        assertFalse(PreferencesManager.getInstance().isNotificationPlayEnabled(screen));
        assertNull(screen.player);
    }

    @Test
    public void onlyChosenAppsAndOnlyWhileRecording() {
        openAsVip("13900121004");
        PreferencesManager.getInstance().setNotificationPlayApps(
                Collections.singletonList(new AppPackageBean("微信", "com.tencent.mm")));
        // A later start of the app: the TTS account is not cached yet, the service asks the server.
        MyApplication.getInstance().setPlayInfo(null);
        NotificationPlayService service = Robolectric.buildService(NotificationPlayService.class).create().get();

        // "Only while recording" is on from the start, and nothing is recording.
        service.onNotificationPosted(posted("com.tencent.mm", "张三:你好"));
        // Recording is now on, but this package was not chosen, so it is dropped too. An empty
        // queue and a null player show that neither rejected notification started the engine.
        MyApplication.getInstance().setRecording(true);
        service.onNotificationPosted(posted("com.other.app", "李四:在吗"));
        assertTrue(service.textQueue.isEmpty());
        assertNull(service.ttsPlayer);

        // Unlike the single-colon tickers, this one is spoken whole with no sender, and only it is
        // spoken: the one posted before recording began was not kept.
        service.onNotificationPosted(posted("com.tencent.mm", "会议:10:00开始"));
        // With no cached account, the player appears only after the server answers, so the test
        // waits for it.
        Screens.waitFor(() -> service.ttsPlayer != null);
        assertEquals(Collections.singletonList("收到微信通知，内容是：会议:10:00开始"),
                engineReady().getSpokenTextList());
    }

    @Test
    public void notificationsBeforeTheTtsAccountArrivesAreSpokenInTurn() {
        openAsVip("13900121005");
        MyApplication.getInstance().setRecording(true);
        MyApplication.getInstance().setPlayInfo(null);
        NotificationPlayService service = Robolectric.buildService(NotificationPlayService.class).create().get();

        // The account requests run at once and their answers wait for the main thread, so the
        // second notification comes before the answer to the first one's request.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            service.onNotificationPosted(posted("com.tencent.mm", "张三:你好"));
            service.onNotificationPosted(posted("com.tencent.mm", "李四:在吗"));
        } finally {
            // Restored in finally so a failing post cannot leave later tests on the synchronous
            // scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Settling delivers both answers. The assertion requires both texts, in posting order,
        // rather than one lost to the other.
        Screens.settle();
        assertEquals(Arrays.asList("收到来自张三的通知，内容是：你好", "收到来自李四的通知，内容是：在吗"),
                engineReady().getSpokenTextList());
    }

    @Test
    public void notificationsWhileTheEngineStartsAreSpokenInTurn() {
        openAsVip("13900121006");
        MyApplication.getInstance().setRecording(true);
        // The account stays cached from openAsVip, so the service can create its engine on the
        // first post; both texts arrive before the init callback.
        NotificationPlayService service = Robolectric.buildService(NotificationPlayService.class).create().get();

        service.onNotificationPosted(posted("com.tencent.mm", "张三:你好"));
        service.onNotificationPosted(posted("com.tencent.mm", "李四:在吗"));
        assertEquals(Arrays.asList("收到来自张三的通知，内容是：你好", "收到来自李四的通知，内容是：在吗"),
                engineReady().getSpokenTextList());
    }

    /** A VIP with listener access and the server's TTS account opens the screen and turns it on. */
    private NotificationPlayActivity openAsVip(String phone) {
        // Seeds the backend with the TTS account data that the screen and service fetch.
        TestBackend.get().setBroadcastData(1300000001L, "AKIDtestSecretId", "testSecretKey");
        Accounts.becomeVip(phone);
        grantListenerAccess();
        NotificationPlayActivity screen = Robolectric.buildActivity(NotificationPlayActivity.class).setup().get();
        // The switch is tapped only once the screen has its player, which it builds after
        // receiving the account.
        Screens.waitFor(() -> screen.player != null);
        screen.notificationSwitch.performClick();
        assertTrue(screen.notificationSwitch.isChecked());
        return screen;
    }

    private void grantListenerAccess() {
        // Writes the service's flattened component into the secure setting that lists enabled
        // listeners, which lets the screen's access check pass.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationPlayService.class).flattenToString());
    }

    /** The platform engine answers that it is ready; returns what it was given to speak. */
    private static ShadowTextToSpeech engineReady() {
        // Only the most recently created engine is read, so texts spoken on an earlier instance
        // are not counted.
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Screens.settle();
        return tts;
    }

    private StatusBarNotification posted(String pkg, String ticker) {
        // The ticker is the only text set on the notification; "chat" is just the channel id the
        // builder needs.
        Notification n = new Notification.Builder(app, "chat").setTicker(ticker).build();
        // Arguments: package and op package, id 1, no tag, uid 0, pid 0, the notification, the
        // current user, no group key override, and the post time.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    /** Taps a row of the popup list that the voice type and speed pickers show. */
    private void pick(int position) {
        // The popup's content view is searched depth-first for the first ListView.
        ListView list = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        // performItemClick needs a row view, so one is built from the adapter; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.settle();
    }

    private static AppSelDialog shown(NotificationPlayActivity screen) {
        // Returns the first AppSelDialog fragment, or null while none has been added.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppSelDialog) {
                return (AppSelDialog) f;
            }
        }
        return null;
    }

    /**
     * Pre-order depth-first search that returns the view itself if it matches, otherwise the first
     * match among its descendants, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
