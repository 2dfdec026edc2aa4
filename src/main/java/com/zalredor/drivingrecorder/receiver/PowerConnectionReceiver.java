/*
 * Starts or stops automatic recording when the phone connects or disconnects power, a Bluetooth
 * device or Wi-Fi, using a trigger bitmask and optional lists of allowed Bluetooth and Wi-Fi names
 * from PreferencesManager. onReceive first rewrites Wi-Fi network state changes into two private
 * actions. It then sends connect actions through shouldStartRecording and disconnect actions
 * through shouldStopRecording. A start that meets a locked screen is deferred until the next
 * user-present broadcast, unless a cancel action comes first. Stopping is only announced, by
 * posting an AutoRecChargeOffEvent on RxBus. The fields keep state between broadcasts delivered to
 * the same instance.
 */
package com.zalredor.drivingrecorder.receiver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.rx.RxBus;
import app.core.Navigator;
import core.NotificationHelper;
import app.prefs.PreferencesManager;
import app.util.AppUtils;
import app.util.LogUtils;

import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;

import java.util.List;

/**
 * 充电自启动
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    public static final String ACTION_CANCEL_AUTO_START = "action_cancel_auto_start";
    /**
     * These replace NETWORK_STATE_CHANGED_ACTION in onReceive. They are final with literal
     * initializers, so they are constants that can serve as switch labels.
     */
    public final String wifiConnectedAction = "action_wifi_connected";
    public final String wifiDisconnectedAction = "action_wifi_disconnected";
    /**
     * Set to the network that triggered the last Wi-Fi start. While it is non-empty, further
     * CONNECTED states are not turned into wifiConnectedAction. A disconnect or any intermediate
     * state empties it, which re-arms the check. The initial value is non-empty, so a new instance
     * ignores its first CONNECTED unless an intermediate state comes before it.
     */
    public String lastWifiName = "xxxx";
    /**
     * Set when a start was wanted but the screen was locked, so that ACTION_USER_PRESENT performs
     * it. Every other handled action clears it.
     */
    public boolean startDeferred = false;

    public PowerConnectionReceiver() {
    }

    /**
     * Checks the connect bits: 1 for power, 4 for Bluetooth, 0x10 for Wi-Fi. For example, a mask
     * of 0x11 starts on power and Wi-Fi but ignores Bluetooth. Bluetooth and Wi-Fi also check a
     * saved name list, where an empty list accepts any device or network. A Wi-Fi name match is
     * remembered in lastWifiName.
     */
    @SuppressLint("MissingPermission")
    public final boolean shouldStartRecording(Context context, String action, Intent intent) {
        int value = PreferencesManager.getInstance().getAutoRecordVideo();
        if (TextUtils.equals(action, Intent.ACTION_POWER_CONNECTED)
                && (value & 1) != 0) {
            return true;
        }
        if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)
                && (value & 4) != 0) {
            List<String> bluetoothNames = PreferencesManager.getInstance().getBluetoothNames();
            if (AppUtils.isListEmpty(bluetoothNames)) {
                return true;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && bluetoothNames.contains(device.getName())) {
                return true;
            }
        }
        if (TextUtils.equals(action, wifiConnectedAction)
                && (value & 0x10) != 0) {
            List<String> wifiNames = PreferencesManager.getInstance().getWifiNames();
            if (AppUtils.isListEmpty(wifiNames)) {
                // Any non-empty name marks the connection as handled, so a repeated CONNECTED for
                // it is ignored.
                lastWifiName = "xxxx";
                return true;
            }
            WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                // WifiInfo wraps SSIDs that decode as UTF-8 in double quotes, so these are removed
                // before comparing with the stored names.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                if (wifiNames.contains(ssid)) {
                    lastWifiName = ssid;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors shouldStartRecording for disconnect actions, using bit 2 for power, 8 for Bluetooth
     * and 0x20 for Wi-Fi. The Wi-Fi case cannot read the network that was left, so it uses the
     * name remembered by the last Wi-Fi start.
     */
    @SuppressLint("MissingPermission")
    public final boolean shouldStopRecording(String action, Intent intent) {
        int value = PreferencesManager.getInstance().getAutoRecordVideo();
        if (TextUtils.equals(action, Intent.ACTION_POWER_DISCONNECTED)
                && (value & 2) != 0) {
            return true;
        }
        if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_DISCONNECTED)
                && (value & 8) != 0) {
            List<String> bluetoothNames = PreferencesManager.getInstance().getBluetoothNames();
            if (AppUtils.isListEmpty(bluetoothNames)) {
                return true;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && bluetoothNames.contains(device.getName())) {
                return true;
            }
        }
        if (TextUtils.equals(action, wifiDisconnectedAction)) {
            // The name is read and cleared before the bit check, so every Wi-Fi disconnect re-arms
            // the start check, even when stopping on Wi-Fi is off.
            String name = lastWifiName;
            lastWifiName = "";
            if ((value & 0x20) == 0) {
                return false;
            }
            List<String> wifiNames = PreferencesManager.getInstance().getWifiNames();
            if (AppUtils.isListEmpty(wifiNames)) {
                return true;
            }
            // If a name list exists, an empty remembered name never stops recording.
            if (!TextUtils.isEmpty(name) && wifiNames.contains(name)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesManager manager = PreferencesManager.getInstance();
        if (manager == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.logDebug("PowerConnectionReceiver:action:" + action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            NetworkInfo.State state = networkInfo.getState();
            LogUtils.logDebug("PowerConnectionReceiver:----wifi state:" + state + "，lastWifiName：" + lastWifiName);
            // A CONNECTED state becomes wifiConnectedAction only while lastWifiName is empty.
            // Otherwise action keeps the platform value, which matches no case below, so repeated
            // CONNECTED states do nothing.
            if (state == NetworkInfo.State.CONNECTED) {
                if (TextUtils.isEmpty(lastWifiName)) {
                    action = wifiConnectedAction;
                }
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                action = wifiDisconnectedAction;
            } else {
                // Intermediate states such as connecting only clear the remembered name, which
                // lets the next CONNECTED through.
                lastWifiName = "";
                return;
            }
            LogUtils.logDebug("PowerConnectionReceiver:----wifi action:" + action);
        }

        switch (action) {
            case Intent.ACTION_POWER_CONNECTED:
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case wifiConnectedAction:
                if (shouldStartRecording(context, action, intent)) {
                    // A locked screen blocks the start. A secure lock shows a tip asking the user
                    // to unlock or swipe to cancel; otherwise the auto-unlock screen opens. In
                    // both cases startDeferred hands the start to the next user-present broadcast.
                    if (AppUtils.isScreenLocked(context)) {
                        if (AppUtils.isDeviceSecure(context)) {
                            NotificationHelper.getInstance().showTip("因锁屏密码导致录像自启动失效",
                                    "请手动解锁，或者右滑取消自启动");
                        } else {
                            Navigator.openAutoUnlock(context);
                        }
                        startDeferred = true;
                    } else {
                        Navigator.startRecordingInBackground(context);
                        startDeferred = false;
                    }
                } else {
                    startDeferred = false;
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
            case wifiDisconnectedAction:
                if (shouldStopRecording(action, intent)) {
                    // The actual stop is left to RxBus subscribers of this event.
                    RxBus.getInstance().post(new AutoRecChargeOffEvent());
                }
                // Any disconnect drops a deferred start and its notification, whether or not a
                // stop was posted.
                startDeferred = false;
                NotificationHelper.getInstance().cancel();
                break;
            case Intent.ACTION_USER_PRESENT:
                // Unlocking completes a start deferred by the locked-screen branch.
                if (startDeferred) {
                    Navigator.startRecordingInBackground(context);
                }
                NotificationHelper.getInstance().cancel();
                startDeferred = false;
                break;
            case ACTION_CANCEL_AUTO_START:
                startDeferred = false;
                NotificationHelper.getInstance().cancel();
                break;
        }
    }
}
