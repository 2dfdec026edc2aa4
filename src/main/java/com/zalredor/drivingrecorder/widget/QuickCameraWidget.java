/*
 * Runs a home-screen widget that sends taps on its buttons back to itself as broadcasts, forwards
 * most of them as actions to DesktopWidgetService, and redraws itself when a status broadcast
 * arrives. Camera status and the loading flag are static, so they outlast each provider instance.
 * mContext is set per instance in onReceive. onReceive must set mContext before updateAppWidget,
 * takePhoto, toggleRecord or the volume callbacks run, because all of them read it. Until the
 * first status broadcast arrives, the status is CAMERA_STATUS_DISAPPEAR, and every camera button
 * only shows a toast.
 */
package com.zalredor.drivingrecorder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.service.DesktopWidgetService;
import com.zalredor.drivingrecorder.view.FloatCameraBlackView;

import app.prefs.PreferencesManager;

import app.util.ToastUtils;

public class QuickCameraWidget extends AppWidgetProvider {

    /**
     * This action, with an optional int extra under ARG_CAMERA_STATUS, is the inbound message that
     * clears the spinner, sets the stored status and redraws the widget.
     */
    public static final String ACTION_REFRESH_STATUS = "QuickCameraWidget_action_refresh_status";
    //参数的key
    public static final String ARG_CAMERA_STATUS = "arg_camera_status";
    //相机不可使用
    public static final int CAMERA_STATUS_DISABLE = 2;
    //相机正在运行
    public static final int CAMERA_STATUS_RUNNING = 3;
    //不可见的状态（正常时是可见的）
    public static final int CAMERA_STATUS_DISAPPEAR = 4;
    //相机可使用
    public static final int CAMERA_STATUS_ENABLE = 1;

    //点击动作-- 拍照
    private final String CLICK_ACTION_TAKE_PHOTO = "QuickCameraWidget_click_action_take_photo";
    //点击动作-- 录制
    private final String CLICK_ACTION_TOGGLE_RECORD = "QuickCameraWidget_click_action_toggle_record";
    //点击动作-- 黑屏
    private final String CLICK_ACTION_DARK_SCREEN = "QuickCameraWidget_click_action_dark_screen";
    //点击动作-- 打开预览
    private final String CLICK_ACTION_CAMERA_PREVIEW = "QuickCameraWidget_click_action_camera_preview";
    //点击动作-- 切换相机
    private final String CLICK_ACTION_CAMERA_SWITCH = "QuickCameraWidget_click_action_camera_switch";
    //点击动作-- 关闭或启动相机服务
    private final String CLICK_ACTION_CAMERA_SERVICE_CLOSE = "QuickCameraWidget_click_action_camera_service_close";

    /**
     * Static, so a status set by one broadcast is still seen by later provider instances and by
     * volume callbacks that fire later.
     */
    private static int mCameraStatus = CAMERA_STATUS_DISAPPEAR; //相机的状态
    /**
     * Application context saved on every onReceive. It is also captured indirectly by the black
     * view's listener through takePhoto and toggleRecord.
     */
    private Context mContext;
    /**
     * Set to true when the close button fails to stop the service and a start is requested
     * instead. Only ACTION_REFRESH_STATUS sets it back to false.
     */
    private static boolean mIsShowProgress;//是否显示加载提示 - true：显示加载图标

    /**
     * Builds a fresh layout with six explicit broadcasts to this class. All six use request code
     * 0, but each has its own action, so Intent matching keeps them apart and FLAG_UPDATE_CURRENT
     * never merges them.
     */
    private RemoteViews createRemoteViews(Context context) {
        Intent intentTakePhoto = new Intent(context, QuickCameraWidget.class);
        intentTakePhoto.setAction(CLICK_ACTION_TAKE_PHOTO);
        PendingIntent pendingIntentTakePhoto = PendingIntent.getBroadcast(context, 0, intentTakePhoto, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openRecordIntent = new Intent(context, QuickCameraWidget.class);
        openRecordIntent.setAction(CLICK_ACTION_TOGGLE_RECORD);
        PendingIntent pendingIntentWindow = PendingIntent.getBroadcast(context, 0, openRecordIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentDarkScreen = new Intent(context, QuickCameraWidget.class);
        intentDarkScreen.setAction(CLICK_ACTION_DARK_SCREEN);
        PendingIntent pendingIntentDarkScreen = PendingIntent.getBroadcast(context, 0, intentDarkScreen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentInvisible = new Intent(context, QuickCameraWidget.class);
        intentInvisible.setAction(CLICK_ACTION_CAMERA_PREVIEW);
        PendingIntent pendingIntentInvisible = PendingIntent.getBroadcast(context, 0, intentInvisible, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent switchCamera = new Intent(context, QuickCameraWidget.class);
        switchCamera.setAction(CLICK_ACTION_CAMERA_SWITCH);
        PendingIntent pendingIntentSwitch = PendingIntent.getBroadcast(context, 0, switchCamera, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent serviceClose = new Intent(context, QuickCameraWidget.class);
        serviceClose.setAction(CLICK_ACTION_CAMERA_SERVICE_CLOSE);
        PendingIntent pendingIntentServiceClose = PendingIntent.getBroadcast(context, 0, serviceClose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.desktop_widget_quick_camera);
        // The variable names do not match the buttons: iv_recording sends the toggle-record
        // action, iv_open sends the preview action, and iv_close sends the close action, which can
        // also start the service.
        rv.setOnClickPendingIntent(R.id.iv_recording, pendingIntentWindow);
        rv.setOnClickPendingIntent(R.id.iv_camera_switch, pendingIntentSwitch);
        rv.setOnClickPendingIntent(R.id.iv_take_photo, pendingIntentTakePhoto);
        rv.setOnClickPendingIntent(R.id.iv_light, pendingIntentDarkScreen);
        rv.setOnClickPendingIntent(R.id.iv_open, pendingIntentInvisible);
        rv.setOnClickPendingIntent(R.id.iv_close, pendingIntentServiceClose);
        return rv;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is ignored, because updateAppWidget pushes one layout to every instance
        // through the ComponentName. mContext is already set here, since super.onReceive
        // dispatches this call.
        updateAppWidget(appWidgetManager);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // This assignment must come before super.onReceive, which may call onUpdate and reach
        // updateAppWidget.
        mContext = context.getApplicationContext();
        super.onReceive(context, intent);
        // System widget broadcasts get past this check but match no case below, so only super
        // handles them.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_REFRESH_STATUS: {
                //停止加载
                mIsShowProgress = false;

                // If the extra is missing, the old status is kept and only the spinner is cleared.
                // If the extra is present but not an int, getIntExtra yields
                // CAMERA_STATUS_DISABLE.
                if (intent.hasExtra(ARG_CAMERA_STATUS)) {
                    mCameraStatus = intent.getIntExtra(ARG_CAMERA_STATUS, CAMERA_STATUS_DISABLE);
                }

                updateAppWidget(AppWidgetManager.getInstance(context));
                break;
            }

            case CLICK_ACTION_TAKE_PHOTO:
                // DISAPPEAR means the camera has not been started from the red button, so the tap
                // shows a toast and never reaches the service. The switch, preview and record
                // cases use the same check.
                if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
                    ToastUtils.showToastText("请先点击右侧红色按钮启动此功能");
                } else {
                    DesktopWidgetService.startService(context, DesktopWidgetService.ACTION_TAKE_PHOTO);
                }
                break;

            case CLICK_ACTION_CAMERA_SWITCH:
                if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
                    ToastUtils.showToastText("请先点击右侧红色按钮启动此功能");
                } else {
                    DesktopWidgetService.startService(context, DesktopWidgetService.ACTION_CAMERA_SWITCH);
                }
                break;

            case CLICK_ACTION_CAMERA_SERVICE_CLOSE: {
                // A false result is taken to mean nothing was stopped. The widget then shows the
                // spinner, redraws, and requests ACTION_START_PREVIEW, so one button both closes
                // and starts. A true result causes no redraw here.
                boolean isSuccess = DesktopWidgetService.stopService(context);
                if (!isSuccess) {
                    mIsShowProgress = true;
                    updateAppWidget(AppWidgetManager.getInstance(context));
                    DesktopWidgetService.startService(context, DesktopWidgetService.ACTION_START_PREVIEW);
                }
                break;
            }
            case CLICK_ACTION_CAMERA_PREVIEW:
                if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
                    ToastUtils.showToastText("请先点击右侧红色按钮启动此功能");
                } else {
                    DesktopWidgetService.startService(context, DesktopWidgetService.ACTION_CAMERA_PREVIEW);
                }
                break;

            case CLICK_ACTION_TOGGLE_RECORD: {
                if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
                    ToastUtils.showToastText("请先点击右侧红色按钮启动此功能");
                } else {
                    DesktopWidgetService.startService(context, DesktopWidgetService.ACTION_TOGGLE_RECORD);
                }
                break;
            }
            case CLICK_ACTION_DARK_SCREEN: {
                // On API 23 and above, without write-settings permission, this opens the system
                // page for this package instead of the black view. FLAG_ACTIVITY_NEW_TASK is
                // needed because mContext is not an Activity. Below API 23 the black view is shown
                // directly.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(mContext)) {
                    Intent intentSetPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intentSetPermission.setData(Uri.parse("package:" + mContext.getPackageName()));
                    intentSetPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intentSetPermission);
                    ToastUtils.showToastText("请先授予「修改系统设置」权限");
                } else {
                    // Each tap creates and shows a new black view. Its volume callbacks return
                    // true when they handle the key and false to leave it unhandled.
                    FloatCameraBlackView floatCameraBlackView = new FloatCameraBlackView(mContext,
                            new FloatCameraBlackView.VolumeKeyListener() {
                                @Override
                                public boolean onVolumeUp() {
                                    //设置按键
                                    int type = PreferencesManager.getInstance().getClickVolumeAddInDarkMode();
                                    // The preference maps 1 to a photo and 2 to a record toggle.
                                    // For example, a stored value of 2 calls toggleRecord and
                                    // consumes the key, while 0 or any other value returns false.
                                    if (type == 1) {
                                        takePhoto();
                                        return true;
                                    }else if (type == 2) {
                                        toggleRecord();
                                        return true;
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onVolumeDown() {
                                    //设置按键
                                    int type = PreferencesManager.getInstance().getClickVolumeSubInDarkMode();
                                    // The volume-down preference is read on its own, so each key
                                    // can trigger a different action under the same 1 and 2
                                    // mapping.
                                    if (type == 1) {
                                        takePhoto();
                                        return true;
                                    }else if (type == 2) {
                                        toggleRecord();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                    floatCameraBlackView.showFloatWindow();
                }
                break;
            }
        }
    }


    /**
     * The status is read when the key is pressed, not when the view is created, so it follows any
     * refresh broadcast received since then.
     */
    private void takePhoto() {
        if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
            ToastUtils.showToastText("请先点击桌面组件红色按钮打开相机");
        } else {
            DesktopWidgetService.startService(mContext, DesktopWidgetService.ACTION_TAKE_PHOTO);
        }
    }

    /**
     * Uses the same guard as the record button but a different toast. It is reached only from the
     * black view's volume callbacks.
     */
    private void toggleRecord(){
        if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
            ToastUtils.showToastText("请先点击桌面组件红色按钮打开相机");
        } else {
            DesktopWidgetService.startService(mContext, DesktopWidgetService.ACTION_TOGGLE_RECORD);
        }
    }


    /**
     * RUNNING uses the running icon and ENABLE the open icon. DISABLE and DISAPPEAR both fall
     * through to the disable icon, but with DISAPPEAR that icon is hidden below anyway.
     */
    private void updateAppWidget(AppWidgetManager appWidgetManager) {
        int srcId;
        if (mCameraStatus == CAMERA_STATUS_RUNNING) srcId = R.mipmap.ic_camera_desktop_runing;
        else if (mCameraStatus == CAMERA_STATUS_ENABLE) srcId = R.mipmap.ic_camera_desktop_open;
        else srcId = R.mipmap.ic_camera_desktop_disable;

        RemoteViews rv = createRemoteViews(mContext);

        // With DISAPPEAR, four buttons are dimmed to alpha 125 out of 255. iv_light and iv_close
        // keep their default look, so dark screen and close/start stay usable-looking.
        int alpha = 255;
        int visibility = View.VISIBLE;
        if (mCameraStatus == CAMERA_STATUS_DISAPPEAR) {
            alpha = 125;
            visibility = View.INVISIBLE;
        }

        rv.setInt(R.id.iv_recording, "setImageAlpha", alpha);
        rv.setInt(R.id.iv_camera_switch, "setImageAlpha", alpha);
        rv.setInt(R.id.iv_take_photo, "setImageAlpha", alpha);
        rv.setInt(R.id.iv_open, "setImageAlpha", alpha);
        rv.setViewVisibility(R.id.iv_camera_status, visibility);
        rv.setViewVisibility(R.id.pg_loading, mIsShowProgress ? View.VISIBLE : View.INVISIBLE);
        rv.setImageViewResource(R.id.iv_camera_status, srcId);
        // The new RemoteViews fully replace each instance's views, click handlers included, which
        // is why createRemoteViews rebuilds every PendingIntent on each redraw.
        appWidgetManager.updateAppWidget(new ComponentName(mContext, QuickCameraWidget.class), rv);
    }
}
