/*
 * Lets the user choose which phone events start or stop automatic recording, and keeps those
 * choices in the bitmask autoStartFlags, which is handed to BackgroundMonitorService when the
 * screen is destroyed. initVariables loads the mask, and initViews mirrors each bit onto a switch
 * and attaches one shared listener. That listener sets or clears bits, and on the way it asks for
 * location or Bluetooth permission and for Bluetooth to be turned on. Permission and activity
 * results come back through onRequestPermissionsResult and onActivityResult, which change switches
 * and so run the listener again. onFirstVisible fills in the tips and the chosen Bluetooth and
 * WiFi names, which the dialogs opened from createClickListener save to preferences.
 */
package com.zalredor.drivingrecorder.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalredor.drivingrecorder.activity.PermissionResultCallback;

import com.zalredor.drivingrecorder.R;
import com.google.android.material.snackbar.Snackbar;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.BluetoothSelDialog;
import com.zalredor.drivingrecorder.dialog.PermissionDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.dialog.WifiSelDialog;
import com.zalredor.drivingrecorder.service.BackgroundMonitorService;

import constants.PermissionNames;

import java.util.List;

import app.core.Navigator;

import permission.PermissionChecker;

import app.prefs.PreferencesManager;

import app.util.AppUtils;
import app.util.ViewAnimations;

public class AutoStartSettingsActivity extends AppBaseActivity {
    // 启动自动监控服务
    public int autoStartFlags;
    // 蓝牙
    public final int bluetoothRequestCode = 100010;
    /**
     * Null when the device has no Bluetooth; updateSwitchStates and requestBluetoothEnable both
     * check for that before using it.
     */
    public BluetoothAdapter bluetoothAdapter;
    public PowerManager powerManager;

    // ui
    public SwitchCompat autoStartSwitch, powerConnectSwitch, powerDisconnectSwitch;
    public SwitchCompat bluetoothConnectSwitch, bluetoothDisconnectSwitch;
    public SwitchCompat wifiConnectSwitch, wifiDisconnectSwitch;
    public View bluetoothRowView, bluetoothDeviceRowView, bluetoothSelectView;
    public View wifiSelectView, batteryTipView;
    public TextView bluetoothDeviceText, wifiNameText;
    /**
     * Kept so showLockScreenSnackbar can tell whether its warning is still on screen; the action
     * button resets it to null.
     */
    public Snackbar snackbar;

    /**
     * 检查并请求 BLUETOOTH_CONNECT 权限 (Android 12+)
     * @return true 如果权限已授予，false 如果需要请求权限
     */
    public final boolean hasBluetoothConnectPermission() {
        // Below Android 12 (API 31) there is no runtime grant to check, so the method reports
        // true. On 12+ a missing grant starts an asynchronous request with code 1015 and returns
        // false at once. The answer arrives in onRequestPermissionsResult, so callers stop here
        // and the user has to act again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1015);
                return false;
            }
        }
        return true;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_auto_start_settings;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        // Bitmask of the switches below: 1 power connected, 2 power disconnected, 4 Bluetooth
        // connected, 8 Bluetooth disconnected, 16 (0x10) WiFi connected, 32 (0x20) WiFi
        // disconnected. For example, power plus Bluetooth connected is 1 + 4 = 5.
        autoStartFlags = PreferencesManager.getInstance().getAutoRecordVideo();
        // 蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 电源管理
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    public final void initTitle() {
        View titleLayout = this.findViewById(R.id.title_view);
        ((TextView) titleLayout.findViewById(R.id.tv_title)).setText(getString(R.string.auto_start_title));
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 创建开关切换监听器
     */
    public final CompoundButton.OnCheckedChangeListener createSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 检查体验版是否到期
                if (isChecked && !ProbationInvalidDialog.checkAccessSilently(getViewFragmentManager())) {
                    // Unchecking here fires this listener again with isChecked false, which clears
                    // the bit and refreshes the rows before this call returns.
                    buttonView.setChecked(false);
                    return;
                }

                // Each switch owns one bit, chosen by view id: switch_on_wifi_connect drives bit
                // 8, switch_on_power_limit bit 16 and switch_on_lock_screen bit 32, matching the
                // fields they are assigned to in initViews.
                int id = buttonView.getId();
                switch (id) {
                    case R.id.switch_on_background_popup:
                        // 接通电源时开始录像
                        if (isChecked) {
                            autoStartFlags |= 1;
                            // Turning on bit 1, 4 or 16 warns about a secure lock screen;
                            // showLockScreenSnackbar skips the warning if one is already showing.
                            if (AppUtils.isDeviceSecure(mContext)) {
                                showLockScreenSnackbar();
                            }
                        } else {
                            // remove flag
                            autoStartFlags &= ~1;
                        }
                        break;
                    case R.id.switch_on_float_window:
                        // 断开电源时停止录像
                        if (isChecked) {
                            autoStartFlags |= 2;
                        } else {
                            autoStartFlags &= ~2;
                        }
                        break;
                    // When location is not yet granted, checkLocationPermission unchecks the
                    // switch (re-entering this listener to clear the bit) and opens an explanation
                    // dialog. A later grant checks the switch again, which reruns this case with
                    // the permission present. Unchecking never consults the permission because &&
                    // short-circuits.
                    case R.id.switch_on_bluetooth_connect:
                        // 蓝牙连接
                        if (isChecked && checkLocationPermission(buttonView)) {
                            autoStartFlags |= 4;
                            if (AppUtils.isDeviceSecure(mContext)) {
                                showLockScreenSnackbar();
                            }
                            // Asks for Bluetooth to be turned on only after the bit is set; if the
                            // user refuses, onActivityResult unchecks the Bluetooth switches.
                            requestBluetoothEnable();
                        } else {
                            autoStartFlags &= ~4;
                        }
                        break;
                    case R.id.switch_on_wifi_connect:
                        if (isChecked && checkLocationPermission(buttonView)) {
                            autoStartFlags |= 8;
                            // Bit 8 also prompts to turn Bluetooth on, the same as bit 4.
                            requestBluetoothEnable();
                        } else {
                            autoStartFlags &= ~8;
                        }
                        break;
                    case R.id.switch_on_power_limit:
                        if (isChecked && checkLocationPermission(buttonView)) {
                            autoStartFlags |= 16;
                            if (AppUtils.isDeviceSecure(mContext)) {
                                showLockScreenSnackbar();
                            }
                        } else {
                            autoStartFlags &= ~16;
                        }
                        break;
                    case R.id.switch_on_lock_screen:
                        if (isChecked && checkLocationPermission(buttonView)) {
                            autoStartFlags |= 32;
                        } else {
                            autoStartFlags &= ~32;
                        }
                        break;
                }
                // Runs after every change so the selection rows track the switches.
                updateSwitchStates();
            }
        };
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();

        // 初始化所有View
        autoStartSwitch = (SwitchCompat) findViewById(R.id.switch_on_auto_start);
        powerConnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_background_popup);
        powerDisconnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_float_window);
        bluetoothConnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_bluetooth_connect);
        bluetoothDisconnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_wifi_connect);
        wifiConnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_power_limit);
        wifiDisconnectSwitch = (SwitchCompat) findViewById(R.id.switch_on_lock_screen);
        bluetoothRowView = findViewById(R.id.bluetooth_row_view);
        bluetoothDeviceRowView = findViewById(R.id.bluetooth_devices_row_view);
        bluetoothSelectView = findViewById(R.id.bluetooth_select_view);
        wifiSelectView = findViewById(R.id.wifi_select_view);
        bluetoothDeviceText = (TextView) findViewById(R.id.tv_bluetooth_devices);
        wifiNameText = (TextView) findViewById(R.id.tv_wifi_name);
        batteryTipView = findViewById(R.id.battery_cancel_limit_tip_view);

        // 初始化开关状态
        autoStartSwitch.setChecked(PreferencesManager.getInstance().isAutoRecordWhenStart());
        // States are set before any listener is attached, so restoring them triggers no permission
        // prompt, snackbar or flag change. This reads autoStartFlags, so initVariables must have
        // loaded it first. For example, a mask of 5 checks the power-connected and
        // Bluetooth-connected switches.
        powerConnectSwitch.setChecked((autoStartFlags & 1) != 0);
        powerDisconnectSwitch.setChecked((autoStartFlags & 2) != 0);
        bluetoothConnectSwitch.setChecked((autoStartFlags & 4) != 0);
        bluetoothDisconnectSwitch.setChecked((autoStartFlags & 8) != 0);
        wifiConnectSwitch.setChecked((autoStartFlags & 0x10) != 0);
        wifiDisconnectSwitch.setChecked((autoStartFlags & 0x20) != 0);

        // 使用合并后的监听器
        CompoundButton.OnCheckedChangeListener switchListener = createSwitchListener();
        // One listener serves all six switches and tells them apart by view id.
        powerConnectSwitch.setOnCheckedChangeListener(switchListener);
        powerDisconnectSwitch.setOnCheckedChangeListener(switchListener);
        bluetoothConnectSwitch.setOnCheckedChangeListener(switchListener);
        bluetoothDisconnectSwitch.setOnCheckedChangeListener(switchListener);
        wifiConnectSwitch.setOnCheckedChangeListener(switchListener);
        wifiDisconnectSwitch.setOnCheckedChangeListener(switchListener);

        // 创建统一的点击监听器
        View.OnClickListener clickListener = createClickListener();
        bluetoothSelectView.setOnClickListener(clickListener);
        wifiSelectView.setOnClickListener(clickListener);
        findViewById(R.id.tv_battery_cancel_limit_settings).setOnClickListener(clickListener);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Called once the views exist, so the selection rows reflect the restored switch states.
        updateSwitchStates();
        setupPermissionTip();
        setupPowerTip();
        setupLockScreenTip();
        // 供选择的蓝牙设备名
        bluetoothDeviceText.setText(joinNames(PreferencesManager.getInstance().getBluetoothNames(), "蓝牙设备"));
        // 供选择的WIFI名
        wifiNameText.setText(joinNames(PreferencesManager.getInstance().getWifiNames(), "WiFi"));
        // isIgnoringBatteryOptimizations exists only from API 23; below that the tip is hidden
        // outright.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                // 已取消电源限制
                batteryTipView.setVisibility(View.GONE);
            }
        }else {
            batteryTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // 重新开始或停止自动监控服务
        PreferencesManager.getInstance().setAutoRecordVideo(autoStartFlags);
        // The mask is saved first so the service and later visits see the same value. Only bits 1
        // to 32 are ever set, so the value lies between 0 and 63, and 0 means no trigger is left
        // and the service is stopped.
        if(autoStartFlags > 0){
            BackgroundMonitorService.startService(mContext, autoStartFlags);
        }else {
            BackgroundMonitorService.stopService(mContext);
        }
        // The general auto-start switch has no listener, so its state is saved only here.
        PreferencesManager.getInstance().setAutoRecordWhenStart(autoStartSwitch.isChecked());
        super.onDestroy();
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.bluetooth_select_view) {
                    // 蓝牙权限检查
                    if (hasBluetoothConnectPermission()) {
                        BluetoothSelDialog.newInstance(new BluetoothSelDialog.DeviceSelectCallback() {
                            public void onDevicesSelected(List<String> deviceList) {
                                bluetoothDeviceText.setText(joinNames(deviceList, "蓝牙设备"));
                                // The list is both shown and saved so onFirstVisible can restore
                                // it next time.
                                PreferencesManager.getInstance().setBluetoothNames(deviceList);
                            }
                        }).show(AutoStartSettingsActivity.this.getViewFragmentManager());
                    }
                } else if (id == R.id.wifi_select_view) {
                    WifiSelDialog.newInstance(new WifiSelDialog.WifiSelListener() {
                        public void onWifiSelected(List<String> nameList) {
                            wifiNameText.setText(joinNames(nameList, "WiFi"));
                            PreferencesManager.getInstance().setWifiNames(nameList);
                        }
                    }).show(AutoStartSettingsActivity.this.getViewFragmentManager());
                } else if (id == R.id.tv_battery_cancel_limit_settings) {
                    Navigator.requestIgnoreBatteryOptimization(mContext);
                    showToastCenter("请找到「安驾记录仪」APP，禁用优化选项");
                }
            }
        };
    }

    public final void updateSwitchStates() {
        // Device selection is enabled while either Bluetooth switch is on, and the WiFi selection
        // while either WiFi switch is on.
        bluetoothSelectView.setEnabled(bluetoothConnectSwitch.isChecked() || bluetoothDisconnectSwitch.isChecked());

        // 系统不支持蓝牙
        if (bluetoothAdapter == null) {
            // Checked on every refresh, so on devices without an adapter the Bluetooth rows stay
            // disabled whatever the switches do.
            bluetoothRowView.setEnabled(false);
            bluetoothDeviceRowView.setEnabled(false);
        }

        wifiSelectView.setEnabled(wifiConnectSwitch.isChecked() || wifiDisconnectSwitch.isChecked());
    }

    public final void requestBluetoothEnable() {
        // 检查蓝牙权限
        if (!hasBluetoothConnectPermission()) {
            // 权限请求已发起，等待结果回调
            return;
        }

        // Without Bluetooth, or when it is already on, no enable prompt is shown.
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
            return;
        }

        // The system prompt replies in onActivityResult under bluetoothRequestCode.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, bluetoothRequestCode);
    }

    public final String joinNames(List<String> nameList, String defaultName) {
        StringBuilder stringBuilder = new StringBuilder();
        // nameList must be non-null. Names are joined with the Chinese enumeration comma, so ["A",
        // "B"] gives "A、B". An empty list, or a single empty name, leaves the builder empty, and
        // "任何" plus defaultName is shown instead, for example "任何WiFi".
        int size = nameList.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(nameList.get(i));
            if (i < size - 1) {
                stringBuilder.append("、");
            }
        }
        if (stringBuilder.length() == 0) {
            stringBuilder.append("任何");
            stringBuilder.append(defaultName);
        }
        return stringBuilder.toString();
    }

    public final void setupPermissionTip() {
        // 设置点击链接
        SpannableString tip = new SpannableString("点击这里进入「权限管理」页面，找到并授予权限。");
        // The span covers the whole appended sentence. updateDrawState keeps the default link
        // styling from super, then recolors and bolds the text.
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.primaryTextColor));
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                PermissionChecker.openPermissionSettings(mContext);
            }
        }, 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tipTextView = (TextView) findViewById(R.id.tv_permission_tip);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipTextView.setText("1、正常使用自启动功能，需授予\"锁屏显示\"权限。如小米等部分品牌手机上，需额外授予\"后台弹出界面\"权限（如果没有请忽略）。");
        // Appending after setText keeps the numbered lead-in as plain text, so only the tip
        // sentence is a link.
        tipTextView.append(tip);
    }

    public final void setupPowerTip() {
        // 设置点击链接
        SpannableString tip = new SpannableString("请点击这里进入手机设置页面，找到电池管理页面，取消省电限制。");
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.primaryTextColor));
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Navigator.openSystemSettings(mContext);
            }
        }, 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same span pattern as setupPermissionTip, with the link calling
        // Navigator.openSystemSettings.
        TextView tipTextView = (TextView) findViewById(R.id.tv_power_tip);
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipTextView.setText("2、不同品牌手机有不同的省电限制，会影响APP后台运行，导致自启动功能失效。");
        tipTextView.append(tip);
    }

    public final void setupLockScreenTip() {
        // 设置点击链接
        SpannableString tip = new SpannableString("请点击这里进入手机设置页面，取消锁屏密码。");
        tip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.primaryTextColor));
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Navigator.openSystemSettings(mContext);
            }
        }, 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tipTextView = (TextView) findViewById(R.id.tv_lock_screen_tip);
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipTextView.setText("3、受系统安全限制，在有锁屏密码的手机上，APP无法自动解锁手机开启录像。");
        tipTextView.append(tip);
        // Text appended after the link stays plain, so only the middle sentence is clickable.
        tipTextView.append("或每次手动解锁。");
        // The tip is shown only under the same condition that triggers showLockScreenSnackbar: a
        // secure lock screen.
        if (AppUtils.isDeviceSecure(mContext)) {
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }

    public final void showLockScreenSnackbar() {
        // 还在显示时不再显示
        if (snackbar != null && snackbar.isShown()) {
            // Returning while the previous warning is visible stops repeated switch toggles from
            // stacking indefinite snackbars.
            return;
        }
        // LENGTH_INDEFINITE keeps the warning up until its action is tapped.
        snackbar = Snackbar.make(getWindow().getDecorView(),
                "检测到手机有设置锁屏密码，请去手机设置里取消锁屏密码，否则每次需手动解锁后才能自动录制",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("知道了", new View.OnClickListener() {
            public void onClick(View view) {
                snackbar.dismiss();
                // Clearing the field lets the next warning be built fresh.
                snackbar = null;
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Lets the long message wrap onto up to four lines.
        textView.setMaxLines(4);
        snackbar.show();
    }

    /**
     * 检查位置权限，未授予时弹出权限说明对话框
     * @param button 触发检查的 CompoundButton
     * @return 如果权限已授予返回 true，否则返回 false（已弹出权限说明对话框）
     */
    public final boolean checkLocationPermission(final CompoundButton button) {
        // With LOCATION already granted, the caller sets its bit at once.
        if (PermissionChecker.isGranted(mContext, PermissionNames.LOCATION)) {
            return true;
        }
        // PermissionDialog回调里做处理
        button.setChecked(false);
        // The switch was unchecked above, re-entering the switch listener so the bit stays clear
        // while the dialog is pending. This builder makes a bold first line as the dialog title,
        // followed by the explanation.
        SpannableStringBuilder strb = new SpannableStringBuilder();
        SpannableString title = new SpannableString("定位权限\n");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strb.append(title);
        strb.append("获取蓝牙和WiFi信息需要使用定位权限");
        PermissionDialog.newInstance(strb, new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                // The system request is made only after the user confirms the explanation.
                PermissionChecker.with(mContext)
                        .permission(PermissionNames.LOCATION)
                        .request(new PermissionResultCallback(mContext) {
                            @Override
                            public void onDenied(List<String> denyList, boolean isNeverDeny) {
                                super.onDenied(denyList, isNeverDeny);
                                // A denial or a cancel leaves the switch off, so its bit stays
                                // clear.
                                button.setChecked(false);
                            }

                            @Override
                            public void onGranted(List<String> granted, boolean isAgainGranted) {
                                // Checking the button reruns the switch listener, which now finds
                                // the permission granted and sets the bit.
                                button.setChecked(true);
                            }
                        });
            }

            @Override
            public void onCancel() {
                button.setChecked(false);
            }
        }).show(getViewFragmentManager());
        // false makes the caller clear its bit; the dialog's callbacks decide the switch's final
        // state later.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bluetoothRequestCode) {
            // Both Bluetooth switches follow the adapter's state once the enable prompt returns:
            // refusing turns both off. Each setChecked that changes a switch goes through the
            // switch listener and updates bits 4 and 8.
            bluetoothConnectSwitch.setChecked(bluetoothAdapter.isEnabled());
            bluetoothDisconnectSwitch.setChecked(bluetoothAdapter.isEnabled());
        } else if (requestCode == 1012) {
            // 已取消电源限制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                // A result with request code 1012 collapses the battery tip once battery
                // optimizations are ignored.
                ViewAnimations.collapseHeight(batteryTipView);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry unchecks both Bluetooth switches, which clears bits 4 and 8 through the
        // listener; an empty result array leaves them as they are.
        if (requestCode == 1015) {
            // 蓝牙权限请求结果
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // 权限被拒绝，取消开关
                    bluetoothConnectSwitch.setChecked(false);
                    bluetoothDisconnectSwitch.setChecked(false);
                    return;
                }
            }
        }
    }
}
