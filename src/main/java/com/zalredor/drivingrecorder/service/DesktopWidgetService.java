/*
 * Hosts a draggable floating camera preview driven by QuickCameraWidget. onCreate builds a
 * FloatCameraView and relays its camera and recording callbacks to the widget as status
 * broadcasts. It also registers the view as a float window under the tag TAG_WidgetCameraView and
 * enters the foreground. onStartCommand maps each widget action onto that view, looking the window
 * up by tag; ACTION_START_PREVIEW shows the window and may hide it again shortly after. onDestroy
 * cancels pending tasks, dismisses the window and tells the widget. Flag 4 on the application
 * marks the preview as active from ACTION_START_PREVIEW until onDestroy.
 */
package com.zalredor.drivingrecorder.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

import app.rx.RxBus;
import core.NotificationHelper;
import app.core.ScreenHelper;
import floatwindow.DragListener;
import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;
import app.prefs.PreferencesManager;
import app.util.AppUtils;

import com.otaliastudios.cameraview.controls.Facing;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;
import com.zalredor.drivingrecorder.view.FloatCameraView;
import com.zalredor.drivingrecorder.widget.QuickCameraWidget;

/**
 * 桌面小部件用到的service
 */
public class DesktopWidgetService extends Service {
    public static final String ACTION_START_PREVIEW = "action_start_preview";
    public static final String ACTION_CAMERA_SWITCH = "action_camera_switch";
    public static final String ACTION_TAKE_PHOTO = "action_take_photo";
    public static final String ACTION_TOGGLE_RECORD = "action_toggle_record";
    public static final String ACTION_CAMERA_PREVIEW = "action_camera_preview";

    /**
     * Bound to the main looper in the constructor, so delayed show and hide tasks run on the UI
     * thread whichever thread posts them.
     */
    public final Handler mainHandler;
    public FloatCameraView cameraView;
    public ScreenHelper windowHelper;
    /**
     * Application context set in onCreate; sendCameraStatus and the FloatCameraService stop call
     * need it to be set.
     */
    public Context context;
    public Runnable hidePreviewTask;

    public DesktopWidgetService() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void startService(Context context, String action){
        Intent intent = new Intent(context, DesktopWidgetService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean stopService(Context context) {
        Intent intent = new Intent(context, DesktopWidgetService.class);
        return context.stopService(intent);
    }

    /**
     * Codes as QuickCameraWidget reads them: 1 camera usable (opened, or recording stopped), 2
     * camera closed or failed, 3 recording started, 4 service destroyed.
     */
    public final void sendCameraStatus(int status){
        // An explicit intent naming QuickCameraWidget, so only that receiver gets the status.
        Intent intent = new Intent(context, QuickCameraWidget.class);
        intent.setAction(QuickCameraWidget.ACTION_REFRESH_STATUS);
        intent.putExtra(QuickCameraWidget.ARG_CAMERA_STATUS, status);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext().getApplicationContext();
        windowHelper = new ScreenHelper(context);
        // An orientation preference of 0 falls back to the application's orientation type.
        int value = PreferencesManager.getInstance().getScreenOrientation();
        if(value==0)
            value=MyApplication.getInstance().getOrientationType();
        cameraView = new FloatCameraView(context, value, Facing.BACK, false);
        cameraView.setCameraStatusListener(new FloatCameraView.CameraStatusListener() {
            @Override
            public void onCameraClosed() {
                sendCameraStatus(QuickCameraWidget.CAMERA_STATUS_DISABLE);
            }

            @Override
            public void onRecordingStopped() {
                sendCameraStatus(QuickCameraWidget.CAMERA_STATUS_ENABLE);
            }

            @Override
            public void onCameraOpened() {
                sendCameraStatus(QuickCameraWidget.CAMERA_STATUS_ENABLE);
            }

            @Override
            public void onRecordingStarted() {
                sendCameraStatus(QuickCameraWidget.CAMERA_STATUS_RUNNING);
            }
        });
        // The tag registered here is the key that every later lookup, show, hide and dismiss uses.
        FloatWindowManager.builder(context)
                .setView(cameraView)
                .setMargin(AppUtils.dp2px(context, 7))
                .setTag("TAG_WidgetCameraView")
                .setDraggable(true)
                .setGravity(Gravity.LEFT)
                .setDragListener(new DragListener() {
                    // The rounded side is chosen once per drag, on its first move.
                    private boolean moveStarted;
                    private int lastDragX;

                    // The click behaviour is read from preferences at click time: 1 takes a
                    // snapshot, 2 toggles recording, and any other value does nothing.
                    @Override
                    public void onClick(View v) {
                        int value = PreferencesManager.getInstance().getFloatCameraClickPreviewOperation();
                        switch (value) {
                            case 1:
                                cameraView.takeSnapshot();
                                break;
                            case 2:
                                cameraView.toggleRecording();
                                break;
                        }
                    }

                    @Override
                    public void onDrag(int x, int y) {
                        if (cameraView == null) {
                            return;
                        }

                        // Compares x plus half the view width with half the screen width. Example:
                        // a 1080 px screen gives edgeX 540; a 300 px view at x 400 gives 150 + 400
                        // = 550 > 540, so roundCorners(true) is called.
                        if (!moveStarted) {
                            moveStarted = true;
                            int edgeX = windowHelper.getWidth() / 2;
                            if (cameraView.getWidth() / 2 + x > edgeX) {
                                cameraView.roundCorners(true);
                            } else {
                                cameraView.roundCorners(false);
                            }
                        }

                        // Kept so onDragEnd can run the same side test on the final position.
                        lastDragX = x;
                    }

                    @Override
                    public void onDragEnd() {
                        // Reset before the null check so that the next drag always reruns the
                        // first-move test.
                        moveStarted = false;
                        if (cameraView == null) {
                            return;
                        }

                        // Uses the same half-screen test as onDrag on the last dragged x;
                        // squareCorners gets true when x plus half the view width ends past the
                        // middle.
                        int edgeX = windowHelper.getWidth() / 2;
                        if (lastDragX + cameraView.getWidth() / 2 > edgeX) {
                            cameraView.squareCorners(true);
                        } else {
                            cameraView.squareCorners(false);
                        }
                    }
                }).create();
        // Looks the window up by tag instead of holding a reference, so it does nothing if the
        // window is dismissed or already hidden.
        hidePreviewTask = new Runnable() {
            @Override
            public void run() {
                FloatWindow window = FloatWindowManager.getFloatWindow("TAG_WidgetCameraView");
                if (window != null && window.isShowing()) {
                    window.hide();
                }
            }
        };
        Notification notification = NotificationHelper.getInstance().buildNotification("小窗模式正在运行", "");
        // Id 1002 differs from the 1004 used by BackgroundMonitorService, so both notifications
        // can be shown at once.
        startForeground(1002, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clears flag 4, which ACTION_START_PREVIEW sets.
        MyApplication.getInstance().removeFlags(4);

        // Drops a pending show or hide so it cannot run after the window is removed.
        mainHandler.removeCallbacksAndMessages(null);
        FloatWindowManager.dismiss("TAG_WidgetCameraView");
        sendCameraStatus(QuickCameraWidget.CAMERA_STATUS_DISAPPEAR);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each camera action below acts only while the tagged window exists and is showing;
            // otherwise the intent is ignored.
            FloatWindow window = FloatWindowManager.getFloatWindow("TAG_WidgetCameraView");
            String action = intent.getAction();
            switch (action) {
                case ACTION_CAMERA_SWITCH:
                    if(window!=null && window.isShowing())
                        cameraView.takePicture();
                    break;
                case ACTION_TAKE_PHOTO:
                    if(window!=null && window.isShowing())
                        cameraView.takeSnapshot();
                    break;
                case ACTION_TOGGLE_RECORD:
                    if(window!=null && window.isShowing()) {
                        cameraView.toggleRecording();
                    }
                    break;
                case ACTION_CAMERA_PREVIEW:
                    if(window!=null && window.isShowing()) {
                        // Sets the stored auto-hide option to the opposite of the window's current
                        // isHideSlide state; ACTION_START_PREVIEW checks that option.
                        PreferencesManager.getInstance().setFloatCameraPreviewHideSlide(!window.isHideSlide());
                    }
                    break;
                case ACTION_START_PREVIEW:
                    int millis = 0;
                    // When any application flag is set, including 4 from an earlier preview, an
                    // AutoRecChargeOffEvent is posted, FloatCameraService is stopped and the show
                    // waits 500 ms. Otherwise the show is posted with no delay.
                    if (MyApplication.getInstance().getFlags()>0) {
                        RxBus.getInstance().post(new AutoRecChargeOffEvent());
                        FloatCameraService.stopService(context);
                        millis = 500;
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindow window = FloatWindowManager.getFloatWindow("TAG_WidgetCameraView");
                            window.show();
                        }
                    }, millis);
                    // Set right away, before the delayed show has run.
                    MyApplication.getInstance().addFlags(4);
                    if (PreferencesManager.getInstance().isFloatCameraPreviewHideSlide()) {
                        // The hide delay counts from this call, not from the show. With the 500 ms
                        // wait the window stays visible for about 500 ms; without it, for about
                        // 1000 ms.
                        mainHandler.postDelayed(hidePreviewTask, 1000);
                    }
            }
        }

        // START_STICKY lets the system restart the service with a null intent, which the check at
        // the top ignores.
        return START_STICKY;
    }
}
