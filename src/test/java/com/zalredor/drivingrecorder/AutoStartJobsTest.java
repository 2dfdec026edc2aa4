/*
 * Tests auto start and stop of recording end to end: VIP login, the settings screen, the monitor
 * service and the broadcast receiver. Triggers are stored in PreferencesManager as a bit field;
 * the tests set bits directly or through switches, then send system broadcasts and read what
 * followed. A recorder start shows up as the next started activity, and a stop shows up as an
 * AutoRecChargeOffEvent collected from RxBus by stopEvents. Broadcasts go through broadcast(),
 * which settles the looper so receivers have run before each assertion.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zalredor.drivingrecorder.activity.AutoStartSettingsActivity;
import com.zalredor.drivingrecorder.activity.AutoUnlockActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.dialog.BluetoothSelDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.dialog.WifiSelDialog;
import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;
import com.zalredor.drivingrecorder.service.BackgroundMonitorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.prefs.PreferencesManager;
import app.rx.RxBus;

/**
 * Auto start/stop recording: the settings screen, the monitor service it starts, and the receiver
 * that reacts to charging, Bluetooth and Wi-Fi.
 */
public class AutoStartJobsTest extends AppTestCase {
    /**
     * Bonded address for the car kit device; acl() gives every other name a different address.
     */
    private static final String CAR_KIT = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenSavesTriggersAndStartsTheMonitor() {
        Accounts.becomeVip("13900120001");
        // Grants location and Bluetooth permissions up front so the device and network pickers can
        // list entries.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(device(CAR_KIT, "Car kit")));
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes; the screen is expected to show Home
        // without them.
        home.SSID = "\"Home\"";
        wifi().addNetwork(home);

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.settle();
        user.findViewById(R.id.ll_ticket).performClick();
        // The screen is built from the intent UserActivity recorded, because Robolectric records
        // started activities rather than launching them.
        ActivityController<AutoStartSettingsActivity> screen = Robolectric.buildActivity(
                AutoStartSettingsActivity.class, shadowOf(user).getNextStartedActivity()).setup();
        AutoStartSettingsActivity settings = screen.get();
        Screens.settle();
        // Start on charging, on Bluetooth, on Wi-Fi, and record as soon as the recorder opens.
        for (int id : new int[]{R.id.switch_on_background_popup, R.id.switch_on_bluetooth_connect,
                R.id.switch_on_power_limit, R.id.switch_on_auto_start}) {
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.bluetooth_select_view).performClick();
        Screens.settle();
        BluetoothSelDialog devices = Screens.dialog(settings, BluetoothSelDialog.class);
        // Picks the first row; only one bonded device and one saved network exist, so row 0 is the
        // car kit and then Home.
        Screens.row(devices.recyclerView, 0).performClick();
        devices.btConfirm.performClick();
        settings.findViewById(R.id.wifi_select_view).performClick();
        Screens.settle();
        WifiSelDialog networks = Screens.dialog(settings, WifiSelDialog.class);
        Screens.row(networks.recyclerView, 0).performClick();
        networks.confirmButton.performClick();
        Screens.settle();
        assertEquals("Car kit", ((TextView) settings.findViewById(R.id.tv_bluetooth_devices)).getText().toString());
        assertEquals("Home", ((TextView) settings.findViewById(R.id.tv_wifi_name)).getText().toString());

        settings.findViewById(R.id.tv_battery_cancel_limit_settings).performClick();
        Intent battery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The battery button must ask to ignore battery optimizations for this app's own package.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());

        // The settings are saved and the monitor started only when the screen goes away, so the
        // checks follow destroy.
        screen.pause().stop().destroy();
        // The four clicks leave bits 1, 4 and 16 set, and record-on-open is a separate flag.
        assertEquals(1 | 4 | 16, PreferencesManager.getInstance().getAutoRecordVideo());
        assertTrue(PreferencesManager.getInstance().isAutoRecordWhenStart());
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is run by hand with
        // flags 0 and start id 1.
        BackgroundMonitorService monitor = Robolectric.buildService(BackgroundMonitorService.class, started)
                .create().startCommand(0, 1).get();
        Notification shown = shadowOf(monitor).getLastForegroundNotification();
        System.out.println("Monitor notification: " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("当手机充电、连接蓝牙、连接WiFi时，将自动开始录像",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void chargingStartsRecordingAndUnpluggingStopsIt() {
        Accounts.becomeVip("13900120002");
        // Bits 1 and 2: start on plugging in and stop on unplugging.
        PreferencesManager.getInstance().setAutoRecordVideo(1 | 2);
        // After a reboot the boot receiver registers again; the one registration stays.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<Object> stops = stopEvents();

        // Expects exactly one recorder start, marked as automatic; assertNull shows a duplicate
        // receiver did not start a second one.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent recorder = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertTrue(recorder.getBooleanExtra("input_auto_record", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Unplugging posts one stop event instead of starting or stopping an activity.
        assertEquals(1, stops.size());
    }

    @Test
    public void lockedScreenUnlocksOrShowsTheTipFirst() {
        Accounts.becomeVip("13900120003");
        PreferencesManager.getInstance().setAutoRecordVideo(1);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        // A locked screen with restricted input makes the receiver open AutoUnlockActivity instead
        // of the recorder.
        shadowOf(keyguard).setinRestrictedInputMode(true);

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        AutoUnlockActivity page = Robolectric.buildActivity(AutoUnlockActivity.class, unlock).setup().get();
        shadowOf(keyguard).setKeyguardLocked(false);
        shadowOf(keyguard).setinRestrictedInputMode(false);
        // The unlock page has finished by the time it is checked; the recorder starts only when
        // USER_PRESENT arrives.
        assertTrue(page.isFinishing());
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(CameraRecorderActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(keyguard).setinRestrictedInputMode(true);
        // With a secure lock, the receiver shows a notification tip and starts nothing.
        shadowOf(keyguard).setIsDeviceSecure(true);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification tip = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("因锁屏密码导致录像自启动失效", tip.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Swiping the tip away cancels the deferred start.
        broadcast(new Intent("action_cancel_auto_start").setPackage(app.getPackageName()));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bluetoothAndWifiTriggersFollowTheirBitsAndNames() {
        Accounts.becomeVip("13900120004");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Bits 4 and 8 for Bluetooth and 16 and 32 for Wi-Fi, with start and stop both set; bit 1
        // is clear.
        PreferencesManager.getInstance().setAutoRecordVideo(4 | 8 | 16 | 32);
        PreferencesManager.getInstance().setBluetoothNames(new ArrayList<>(Arrays.asList("Car kit")));
        PreferencesManager.getInstance().setWifiNames(new ArrayList<>(Arrays.asList("Home")));
        List<Object> stops = stopEvents();

        // With bit 1 clear, plugging in starts nothing, as the assertNull after the headset
        // connects shows.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // A device whose name is not in the saved list is ignored both on connect and on
        // disconnect.
        broadcast(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "Headset"));
        assertNull(shadowOf(app).getNextStartedActivity());
        broadcast(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "Car kit"));
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        broadcast(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "Headset"));
        assertEquals(0, stops.size());
        broadcast(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "Car kit"));
        assertEquals(1, stops.size());

        // An unlisted network starts nothing, and leaving it posts no stop, so the count stays at
        // 1.
        joinWifi("Cafe");
        assertNull(shadowOf(app).getNextStartedActivity());
        wifiState(NetworkInfo.State.DISCONNECTED);
        assertEquals(1, stops.size());
        joinWifi("Home");
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        wifiState(NetworkInfo.State.DISCONNECTED);
        // Leaving the listed network posts the second stop.
        assertEquals(2, stops.size());
    }

    @Test
    public void triggersNeedVip() {
        Accounts.logInWithSms("13900120005");
        ActivityController<AutoStartSettingsActivity> screen =
                Robolectric.buildActivity(AutoStartSettingsActivity.class).setup();
        Screens.settle();
        screen.get().findViewById(R.id.switch_on_background_popup).performClick();
        Screens.settle();
        Screens.dialog(screen.get(), ProbationInvalidDialog.class);
        // The VIP dialog appears and the switch leaves no flag set.
        assertEquals(0, screen.get().autoStartFlags);
        screen.pause().stop().destroy();
        // Closing the screen with no triggers stops the monitor service.
        assertEquals(BackgroundMonitorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Triggers stored while VIP do nothing once VIP is gone.
        PreferencesManager.getInstance().setAutoRecordVideo(1);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Bit 1 is stored, yet without VIP plugging in starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bluetoothSwitchOnAPhoneWithoutBluetooth() {
        Accounts.becomeVip("13900120006");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Reports no Bluetooth hardware; the switch still stores bit 4, as the final assert shows.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<AutoStartSettingsActivity> screen =
                Robolectric.buildActivity(AutoStartSettingsActivity.class).setup();
        Screens.settle();
        screen.get().findViewById(R.id.switch_on_bluetooth_connect).performClick();
        screen.pause().stop().destroy();
        assertEquals(4, PreferencesManager.getInstance().getAutoRecordVideo());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Settles so receivers and anything they post have run before the caller asserts.
        Screens.settle();
    }

    private static List<Object> stopEvents() {
        List<Object> events = new ArrayList<>();
        // Collects stops from the moment of the call, so it is set up before the broadcasts under
        // test.
        RxBus.getDefault().toFlowable(AutoRecChargeOffEvent.class).subscribe(events::add);
        return events;
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static Intent acl(String action, String name) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE,
                device(name.equals("Car kit") ? CAR_KIT : "66:77:88:99:AA:BB", name));
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        // Sends CONNECTING and then CONNECTED after the connection info is set, so the receiver
        // can read the SSID when it sees the connection.
        wifiState(NetworkInfo.State.CONNECTING);
        wifiState(NetworkInfo.State.CONNECTED);
    }

    private void wifiState(NetworkInfo.State state) {
        // Network type 1 is ConnectivityManager.TYPE_WIFI, subtype 0, marked available, with the
        // given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, 1, 0, true, state);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }
}
