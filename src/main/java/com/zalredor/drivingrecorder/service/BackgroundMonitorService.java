/*
 * Foreground service that keeps a notification describing which auto-start triggers are enabled.
 * startService passes the trigger bitmask as an extra with the action "action_start".
 * onStartCommand turns the mask into text with buildStatusText and calls startForeground under id
 * 1004. stopService stops the service, and onDestroy removes the notification.
 */
package com.zalredor.drivingrecorder.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import core.NotificationHelper;

public class BackgroundMonitorService extends Service {
    public final int notificationId = 1004;


    public BackgroundMonitorService() {
    }

    /**
     * The value is the same trigger bitmask PowerConnectionReceiver reads. From Android O on,
     * startForegroundService requires the service to call startForeground soon after starting,
     * which onStartCommand does for the action set here.
     */
    public static void startService(Context context, int value) {
        Intent service = new Intent(context, BackgroundMonitorService.class);
        service.setAction("action_start");
        service.putExtra("input_auto_start_value", value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    public static void stopService(Context context) {
        Intent service = new Intent(context, BackgroundMonitorService.class);
        context.stopService(service);
    }

    /**
     * Adds one phrase for each trigger kind whose start or stop bit is set, joined with 、. For
     * example, value 0x21 (power start, Wi-Fi stop) yields 当手机充电、连接WiFi时，将自动开始录像.
     */
    public final String buildStatusText(int value) {
        StringBuilder stb = new StringBuilder();
        stb.append("当手机");
        StringBuilder sub = new StringBuilder();

        if ((value & 1) != 0
                || (value & 2) != 0) {
            sub.append("充电");
        }
        if ((value & 4) != 0
                || (value & 8) != 0) {
            if (sub.length() > 0) sub.append("、");
            sub.append("连接蓝牙");
        }
        if ((value & 0x10) != 0
                || (value & 0x20) != 0) {
            if (sub.length() > 0) sub.append("、");
            sub.append("连接WiFi");
        }
        stb.append(sub).append("时，将自动开始录像");
        return stb.toString();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the action set by startService builds the notification; a null intent skips it.
        if (intent != null && "action_start".equalsIgnoreCase(intent.getAction())) {
            int value = intent.getIntExtra("input_auto_start_value", 0);
            Notification notification = NotificationHelper.getInstance().buildNotification("自启动功能正在运行",
                    buildStatusText(value));
            startForeground(notificationId, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
