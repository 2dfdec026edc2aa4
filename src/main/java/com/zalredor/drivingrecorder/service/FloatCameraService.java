/*
 * Runs the floating camera window as a started service, with the intent action choosing what
 * onStartCommand does: open the control window, toggle its slide, or show a black cover view.
 * showFloatView builds either a merged preview view or a separate control view, keeps it in
 * controlView, and registers it with FloatWindowManager under a fixed tag, so other methods look
 * the window up by that tag. A main-looper handler runs the delayed tasks: the slide-in after
 * start, the slide-out five seconds after start or after each touch release, and the help popup.
 * onCreate sets the context, screenHelper, display listener and slideRunnable that later commands
 * rely on, and onDestroy cancels every pending handler task before dismissing the window.
 */
package com.zalredor.drivingrecorder.service;

import floatwindow.DragListener;
import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import core.NotificationHelper;
import app.core.ScreenHelper;
import app.prefs.PreferencesManager;
import app.util.AppUtils;

import com.otaliastudios.cameraview.controls.Facing;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;
import com.zalredor.drivingrecorder.view.FloatCameraBlackView;
import com.zalredor.drivingrecorder.view.FloatCameraControlImpl;
import com.zalredor.drivingrecorder.view.FloatCameraControlView;
import com.zalredor.drivingrecorder.view.FloatCameraHelpView;
import com.zalredor.drivingrecorder.view.FloatCameraMergeView;

import app.rx.RxBus;

public class FloatCameraService extends Service {
    /**
     * Actions handled by onStartCommand; callers send them through startService(Context, String).
     */
    public static final String ACTION_TOGGLE_CONTROL_SLIDE = "action_toggle_control_slide";
    public static final String ACTION_SHOW_BLACK_VIEW = "action_show_black_view";

    public Context context;

    public ScreenHelper screenHelper;
    public FloatCameraControlImpl controlView;

    /**
     * Last seen configuration orientation, compared in onDisplayChanged so the window is moved
     * only when the orientation really changes.
     */
    public int orientation;

    /**
     * Set after the first successful start command so a repeated start does not post a second
     * notification, slide-in or timer; cleared in onDestroy.
     */
    public boolean started;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public DisplayManager.DisplayListener displayListener;
    /**
     * Built in onCreate; posted five seconds after start and again after each touch release.
     */
    public Runnable slideRunnable;


    /**
     * 启动 Service
     *
     * @param cameraType       录像摄像头类型
     * @param screenOrientation 保存的屏幕配置
     */
    public static void startService(Context context, int cameraType, int screenOrientation, boolean autoRecord) {
        // The extras are read back in onStartCommand, which falls back to 1, 0 and false if they
        // are absent.
        Intent intent = new Intent(context, FloatCameraService.class);
        intent.setAction("action_start_float_ball");
        intent.putExtra("arg_orientation", screenOrientation);
        intent.putExtra("arg_camera_sel", cameraType);
        intent.putExtra("arg_auto_record", autoRecord);
        context.startService(intent);
    }

    /**
     * 启动 Service
     */
    public static void startService(Context context) {
        //读取保存的屏幕配置
        int screenOrientation = PreferencesManager.getInstance().getScreenOrientation();
        //没有保存的配置时，使用应用的屏幕方向
        if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
            // Used only when no orientation has been saved in preferences.
            screenOrientation = MyApplication.getInstance().getOrientationType();
        }
        //获取是否自动录像设置
        boolean autoRecord = PreferencesManager.getInstance().isAutoRecordWhenStart();
        // Camera type 0 maps to the back camera in onStartCommand.
        startService(context, 0, screenOrientation, autoRecord);
    }

    /**
     * Only the two public action constants and the start action do anything; an empty action makes
     * onStartCommand return at once.
     */
    public static void startService(Context context, String action) {
        Intent intent = new Intent(context, FloatCameraService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * 停止 Service
     */
    public static boolean stopService(Context context) {
        Intent intent = new Intent(context, FloatCameraService.class);
        return context.stopService(intent);
    }

    public final void showFloatView(int screenOrientation, Facing cameraFacing, boolean autoRecord) {
        FloatWindowManager.Builder builder = FloatWindowManager.builder(context);
        boolean isHide = PreferencesManager.getInstance().isFloatCameraHidePreview();
        // The merged view is used only when merging is on and the preview is not hidden, and only
        // it gets drag views set here (its two side bars and the camera view).
        if (PreferencesManager.getInstance().isFloatCameraControlMergeWithPreview() && !isHide) {
            FloatCameraMergeView mergeView = new FloatCameraMergeView(context, screenOrientation, cameraFacing, autoRecord);
            builder.setDragViews(mergeView.getLeftDrag(), mergeView.getRightDrag(), mergeView.getCameraView());
            controlView = mergeView;
        } else {
            controlView = new FloatCameraControlView(context, screenOrientation, cameraFacing, autoRecord);
        }
        controlView.setOnViewEventListener(new FloatCameraControlImpl.TouchEventListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent ev) {
                // Removing before posting keeps at most one slide-out pending, so after several
                // touches the window slides out five seconds after the last release.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    //松手后重新计时，5 秒后自动滑出
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 5 * 1000);
                }
            }
        });
        boolean autoSlide = PreferencesManager.getInstance().isFloatCameraControlAutoSlide();
        builder.setView(controlView)
                .setMargin(AppUtils.dp2px(context, 35f))
                .setTag("TAG_FloatCameraControlView")
                .setSticky(true)
                .setGravity(autoSlide ? 3 : 2)
                .setDragListener(new DragListener() {
                    // Reset in onDragEnd, so the corner side is chosen once, on the first onDrag
                    // of each drag.
                    public boolean dragStarted;
                    /**
                     * 记录视图当前的位置
                     */
                    public int lastX;

                    @Override
                    public void onDrag(int x, int y) {
                        if (controlView == null) {
                            return;
                        }
                        if (!dragStarted) {
                            //first start, check if the view is on the left or right
                            dragStarted = true;
                            // The view centre decides the side: with a view 200 wide at x = 900 on
                            // a 1080 screen, 900 + 100 = 1000 > 540, so roundCorners(true).
                            int xFlag = x + controlView.getWidth() / 2;
                            controlView.roundCorners(xFlag > (screenHelper.getWidth() / 2));
                        }
                        lastX = x;
                    }

                    @Override
                    public void onDragStart(int x, int y) {
                        FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
                        if (window != null && window.isShowing()) {
                            // Moves the window to the screen width minus the touch x, and half the
                            // height below the touch y; on a 1080x1920 screen a drag starting at
                            // (100, 400) moves it to (980, 760).
                            int focusX = screenHelper.getWidth() - x;
                            int focusY = (screenHelper.getHeight() - y) / 2;
                            window.updatePosition(focusX, focusY);
                        }
                    }

                    @Override
                    public void onDragEnd() {
                        dragStarted = false;
                        if (controlView == null) {
                            return;
                        }
                        int width = screenHelper.getWidth();
                        // Uses the x from the last onDrag; a drag with no onDrag call reuses the
                        // previous drag's value, or 0 before any drag.
                        int xFlag = lastX + controlView.getWidth() / 2;
                        controlView.onDragChanged(xFlag > (width / 2), lastX, width);
                    }

                    @Override
                    public void onClick(View view) {
                        if (controlView == null) {
                            return;
                        }
                        // Only clicks on the preview image are acted on, and the preference is
                        // read on each click so changes take effect without a restart.
                        if (view.getId() == R.id.iv_camera_preview) {
                            int operation = PreferencesManager.getInstance().getFloatCameraClickPreviewOperation();
                            // 1 takes a snapshot, 2 toggles recording, and any other value
                            // leaves the click without effect.
                            if (operation == 1) {
                                controlView.takeSnapshot();
                            } else if (operation == 2) {
                                controlView.toggleRecording();
                            }
                        }
                    }
                });
        builder.create();
    }

    public final void showHelpView() {
        // Posted on the shared handler, so onDestroy cancels the popup if it is still pending.
        if (PreferencesManager.getInstance().isShowFloatCameraControlHelpDlg()) {
            //显示帮助信息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示帮助
                    new FloatCameraHelpView(context).show();
                }
            }, 500);
        }
    }

    public final void takeSnapshot() {
        // controlView exists only after a start command has built it, so snapshot and record
        // requests that arrive earlier, such as from the black view's volume keys, are ignored.
        if (controlView == null) {
            return;
        }
        controlView.takeSnapshot();
    }

    public final void toggleRecording() {
        if (controlView == null) {
            return;
        }
        controlView.toggleRecording();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext();
        orientation = getResources().getConfiguration().orientation;
        screenHelper = new ScreenHelper(context);
        //监听旋转变化
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int i) {
            }

            @Override
            public void onDisplayRemoved(int i) {
            }

            @Override
            public void onDisplayChanged(int i) {
                Configuration configuration = getResources().getConfiguration();
                int newOrientation = configuration.orientation;
                // Display changes that keep the same orientation, for example a brightness or mode
                // change, are ignored.
                if (orientation != newOrientation) {
                    orientation = newOrientation;
                    FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
                    if (window != null && window.isShowing()) {
                        if (controlView != null) {
                            // Docks the window at the right edge, 60% of the way down: on a
                            // 1920x1080 landscape screen with a 200 wide view it goes to (1720,
                            // 648).
                            int focusX = screenHelper.getWidth() - controlView.getWidth();
                            int focusY = (int) (screenHelper.getHeight() * 0.6f);
                            window.updatePosition(focusX, focusY);
                            controlView.setSideOpen(true);
                        }
                    }
                }
            }
        };
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
                // Both preferences are read when the task runs, so turning either one off stops
                // the next slide-out without restarting the service.
                boolean slide = PreferencesManager.getInstance().isFloatCameraControlAutoSlide() && PreferencesManager.getInstance().isFloatCameraControlAutoHide();
                if (window != null && window.isShowing() && slide) {
                    window.slideOut();
                }
            }
        };
        ((DisplayManager) getSystemService(DISPLAY_SERVICE)).registerDisplayListener(displayListener, handler);
    }

    @Override
    public void onDestroy() {
        // Clears the flag added at start. Removing the pending slide-in, slide-out and help tasks
        // keeps them from running against a dismissed window.
        MyApplication.getInstance().removeFlags(2);
        // Removes the notification posted by startForeground in the start command.
        stopForeground(true);
        // A null token removes every callback and message, including the slide-in, slide-out and
        // help tasks.
        handler.removeCallbacksAndMessages(null);
        ((DisplayManager) getSystemService(DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
        FloatWindowManager.dismiss("TAG_FloatCameraControlView");
        started = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered after a sticky restart, does nothing and keeps the service
        // sticky.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return START_STICKY;
            }
            switch (action) {
                case ACTION_TOGGLE_CONTROL_SLIDE: {
                    FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView");
                    if (window != null) {
                        // Toggles the window whatever its current state; it does nothing if the
                        // window was never created.
                        window.toggleSlide();
                    }
                    break;
                }
                case "action_start_float_ball": {
                    // A duplicate start request is ignored until onDestroy clears started.
                    if (started) {
                        return START_STICKY;
                    }
                    startForeground(1002, NotificationHelper.getInstance().buildNotification("小窗模式正在运行", ""));
                    // The view is built once per service instance; a start after an earlier view
                    // was created reuses it.
                    if (controlView == null) {
                        int screenOrientation = intent.getIntExtra("arg_orientation", 1);
                        int type = intent.getIntExtra("arg_camera_sel", 0);
                        boolean autoRecord = intent.getBooleanExtra("arg_auto_record", false);
                        // Type 0 means the back camera and any other value means the front camera.
                        showFloatView(screenOrientation, type == 0 ? Facing.BACK : Facing.FRONT, autoRecord);
                    }
                    int delay = 0;
                    // Any flag already set triggers the event post, stops the desktop widget
                    // service and delays the slide-in by 500 ms; the check runs before flag 2 is
                    // added just below.
                    if (MyApplication.getInstance().getFlags() > 0) {
                        RxBus.getInstance().post(new AutoRecChargeOffEvent());
                        DesktopWidgetService.stopService(context);
                        delay = 500;
                    }
                    handler.postDelayed(new Runnable() { @Override public void run() { FloatWindowManager.getFloatWindow("TAG_FloatCameraControlView").slideIn(); } }, delay);
                    MyApplication.getInstance().addFlags(2);
                    // First auto slide-out timer; touch releases in the window restart it.
                    handler.postDelayed(slideRunnable, 5 * 1000);
                    started = true;
                    showHelpView();
                    break;
                }
                case ACTION_SHOW_BLACK_VIEW: {
                    // Each volume key maps its preference to an action, with 1 taking a snapshot
                    // and 2 toggling recording, and returns true when the press was used; any
                    // other value returns false so the press is reported as not handled.
                    new FloatCameraBlackView(context, new FloatCameraBlackView.VolumeKeyListener() {
                        @Override
                        public boolean onVolumeUp() {
                            int volumeAction = PreferencesManager.getInstance().getClickVolumeAddInDarkMode();
                            if (volumeAction == 1) {
                                takeSnapshot();
                                return true;
                            } else if (volumeAction == 2) {
                                toggleRecording();
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onVolumeDown() {
                            int volumeAction = PreferencesManager.getInstance().getClickVolumeSubInDarkMode();
                            if (volumeAction == 1) {
                                takeSnapshot();
                                return true;
                            } else if (volumeAction == 2) {
                                toggleRecording();
                                return true;
                            }
                            return false;
                        }
                    }).showFloatWindow();
                    break;
                }
            }
        }
        // Every path returns START_STICKY, so the system may restart the service with a null
        // intent.
        return START_STICKY;

    }
}
