/*
 * Runs the home screen of a driving-recorder app: it binds the buttons, routes each click through
 * one shared listener, and chains permission requests before starting recording or the floating
 * camera. The floating camera path runs showPermissionDialog, then camera and audio, then
 * location, then the overlay window permission, and finally startFloatCamera, which also requires
 * a logged-in account. The orientation mode and the first-run guide flag are kept in
 * PreferencesManager, read when the screen first shows and written when the user taps the matching
 * control. onStart shows a one-shot dialog whenever the application-level timestamp is positive.
 */
package com.zalredor.drivingrecorder.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.PermissionDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.dialog.ShareDialog;
import com.zalredor.drivingrecorder.service.FloatCameraService;
import com.zalredor.drivingrecorder.service.NotificationPlayService;

import constants.PermissionNames;
import app.core.AccountManager;
import app.core.Navigator;
import app.permission.PermissionRationaleHandler;
import permission.PermissionChecker;
import app.prefs.PreferencesManager;
import com.getkeepsafe.taptargetview.TapTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no presenter (createPresenter returns null), so all logic runs here and in the
 * PreferencesManager, PermissionChecker and Navigator singletons.
 */
public class MainActivity extends AppBaseActivity {

    /**
     * Filled by initViews; profileButton, settingsButton and orientationButton are also the
     * anchors for the guide in showGuide, so showGuide must only run after initViews.
     */
    public View recordButton;
    public View permissionButton;
    public TextView orientationText;
    public View profileButton;
    public View settingsButton;
    public View orientationButton;

    /**
     * Time in epoch milliseconds of the last back press that showed the exit hint; starting at 0
     * means the first press always shows the hint instead of leaving.
     */
    public long lastBackPressTime = 0;

    /**
     * Last step of the permission chain: starts the floating camera straight away when overlay
     * permission is already held, otherwise shows a hint and requests it.
     */
    public final void ensureOverlayPermission() {
        if (PermissionChecker.isGranted(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startFloatCamera();
        } else {
            showToastCenter("请找到「安驾记录仪」APP，打开悬浮窗权限");
            // The grant callback ignores allGranted and starts the floating camera on any grant
            // report.
            PermissionChecker.with(mContext)
                    .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    .request(new PermissionResultCallback(mContext) {
                        @Override
                        public void onGranted(List<String> granted, boolean allGranted) {
                            startFloatCamera();
                        }
                    });
        }
    }

    /**
     * Middle link of the chain started in showPermissionDialog: only when every location
     * permission is granted does it continue to the overlay step.
     */
    public final void requestLocationPermission() {
        PermissionChecker.with(mContext)
                .permission(PermissionNames.LOCATION)
                .request(new PermissionResultCallback(mContext) {
                    @Override
                    public void onGranted(List<String> granted, boolean allGranted) {
                        if (allGranted) {
                            ensureOverlayPermission();
                        }
                    }
                });
    }

    /**
     * True when either the GPS or the network provider is on, so one active provider is enough to
     * skip the location-disabled warning.
     */
    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * Entry point for the permission button; it explains only the permissions still missing, then
     * walks the request chain after the user confirms.
     */
    public final void showPermissionDialog() {
        // With camera, audio, location and overlay all granted there is nothing to explain, so the
        // dialog is skipped and the floating camera starts at once.
        if (PermissionChecker.isGranted(mContext, PermissionNames.CAMERA_AND_AUDIO, PermissionNames.LOCATION)
                && PermissionChecker.isGranted(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startFloatCamera();
            return;
        }
        // Each missing group adds a bold title line and a plain reason line; camera and audio
        // share one check, so both titles appear together or not at all.
        SpannableStringBuilder style = new SpannableStringBuilder();
        if (!PermissionChecker.isGranted(mContext, PermissionNames.CAMERA_AND_AUDIO)) {
            SpannableString cam = new SpannableString("相机权限\n");
            cam.setSpan(new StyleSpan(Typeface.BOLD), 0, cam.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(cam);
            style.append("拍照和录制视频需要使用此权限\n");
            SpannableString mic = new SpannableString("录音权限\n");
            mic.setSpan(new StyleSpan(Typeface.BOLD), 0, mic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(mic);
            style.append("录像时录制音频需要使用此权限\n");
        }
        if (!PermissionChecker.isGranted(mContext, PermissionNames.LOCATION)) {
            SpannableString loc = new SpannableString("定位权限\n");
            loc.setSpan(new StyleSpan(Typeface.BOLD), 0, loc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(loc);
            style.append("车速、地址水印需要使用此权限\n");
        }
        if (!PermissionChecker.isGranted(mContext, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            SpannableString overlay = new SpannableString("悬浮窗权限\n");
            overlay.setSpan(new StyleSpan(Typeface.BOLD), 0, overlay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(overlay);
            style.append("在桌面显示小窗控件需要使用此权限\n");
        }
        // Confirming starts the chain with camera and audio; an incomplete grant at any step stops
        // it there, so later permissions are not requested.
        PermissionDialog.newInstance(style, new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                PermissionChecker.with(mContext)
                        .permission(PermissionNames.CAMERA_AND_AUDIO)
                        .request(new PermissionResultCallback(mContext) {
                            @Override
                            public void onGranted(List<String> granted, boolean allGranted) {
                                if (allGranted) {
                                    requestLocationPermission();
                                }
                            }
                        });
            }
        }).show(getViewFragmentManager());
    }

    // mode: 0 = auto, 1 = portrait, 2 = landscape
    public final void setOrientationMode(int mode, boolean isUserAction) {
        // Mode 0 is auto, 1 portrait, 2 landscape; any other value leaves the label unchanged.
        // Toasts appear only for user taps, not when the saved mode is restored in onFirstVisible.
        switch (mode) {
            case 0:
                orientationText.setText(R.string.orientation_auto);
                if (isUserAction) {
                    showToastCenter("已切换为自动模式，将根据手机姿态自动判断");
                }
                break;
            case 1:
                orientationText.setText(R.string.orientation_portrait);
                if (isUserAction) {
                    showToast("已切换为竖置模式，请竖着摆放手机");
                }
                break;
            case 2:
                orientationText.setText(R.string.orientation_landscape);
                if (isUserAction) {
                    showToast("已切换为横置模式，请横着摆放手机");
                }
                break;
        }
    }

    /**
     * Three-step first-run tour over the profile, settings and orientation buttons, shown from
     * onFirstVisible while PreferencesManager still reports the guide as pending.
     */
    public final void showGuide() {
        TapTargetSequence builder = new TapTargetSequence(mContext);
        List<TapTarget> targets = new ArrayList<>();
        targets.add(TapTarget.forView(profileButton, "（1/3）个人中心", "在这里登录账号或者设置APP参数"));
        targets.add(TapTarget.forView(settingsButton, "（2/3）在这里设置视频、声音、存储、省电、水印、自启动及画面宽高比例等参数"));
        targets.add(TapTarget.forView(orientationButton, "（3/3）根据手机的摆放方向，点击这里切换横置、竖置模式"));
        for (TapTarget target : targets) {
            // Each target is made non-cancelable with a see-through highlight and a primary-colour
            // outer circle at 0.7 alpha.
            target.cancelable(false)
                    .transparentTarget(true)
                    .outerCircleAlpha(0.7f)
                    .outerCircleColor(R.color.primary)
                    .drawShadow(true);
        }
        builder.targets(targets);
        // With continueOnCancel and outer-circle taps counted as cancels, tapping outside moves to
        // the next step rather than ending the sequence, so it reaches onSequenceFinish.
        builder.continueOnCancel(true);
        builder.considerOuterCircleCanceled(true);

        builder.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                // Reached only after the last step; the guide is recorded as dismissed here, and a
                // tour left before its end leaves the flag unchanged.
                PreferencesManager.getInstance().dismissMainGuide();
            }

            @Override
            public void onSequenceStep(TapTarget tapTarget, boolean success) {

            }

            @Override
            public void onSequenceCanceled(TapTarget tapTarget) {
            }
        });

        builder.start();

    }

    @Override
    public void initVariables() {
        // Base-class fields for system bar styling: light (non-dark) bar content and a transparent
        // navigation bar.
        mDarkSystemBar = false;
        mNavigationBarColor = Color.TRANSPARENT;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Runs before the views are looked up so the title bar is pushed below the status bar.
        applyStatusBarPadding();

        recordButton = findViewById(R.id.btn_start);
        permissionButton = findViewById(R.id.btn_ensure_permissions);
        orientationText = findViewById(R.id.orientation_text);
        profileButton = findViewById(R.id.btn_profile);
        settingsButton = findViewById(R.id.btn_settings);
        orientationButton = findViewById(R.id.btn_orientation);

        // One listener instance serves every button and dispatches on the view id.
        View.OnClickListener clickListener = createClickListener();
        recordButton.setOnClickListener(clickListener);
        permissionButton.setOnClickListener(clickListener);
        profileButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        orientationButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_help).setOnClickListener(clickListener);
        findViewById(R.id.btn_lock_video).setOnClickListener(clickListener);
        findViewById(R.id.btn_manage_file).setOnClickListener(clickListener);
        findViewById(R.id.btn_share).setOnClickListener(clickListener);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Restores the label from the saved mode without a toast, because isUserAction is false.
        setOrientationMode(PreferencesManager.getInstance().getScreenOrientation(), false);
        // The guide and the location-disabled warning never both appear on the same first show;
        // while the guide is pending, the location check is skipped.
        if(PreferencesManager.getInstance().isShowMainGuide()){
            showGuide();
        }else{
            if(!isLocationEnabled()){
                showLocationDisabledDialog();
            }
        }
        // The notification playback service starts here only when playback is enabled and not
        // restricted to recording time.
        if(PreferencesManager.getInstance().isNotificationPlayEnabled(mContext)){
            if(!PreferencesManager.getInstance().isPlayNotificationWhenRecording()){
                NotificationPlayService.startService(mContext);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now2 = System.currentTimeMillis();
            // Exits through the default handling only when the previous hint was at most 2000 ms
            // ago. Example: hint at t=10000, second press at 11500 exits; a press at 12500 instead
            // shows the hint again and stores 12500.
            if (!(lastBackPressTime < now2 - 2000)) {
                return super.onKeyDown(keyCode, event);
            }
            lastBackPressTime = now2;
            showToast(getString(R.string.tip_exit));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids not listed fall through to default and do nothing.
                switch (v.getId()) {
                    case R.id.btn_ensure_permissions:
                        showPermissionDialog();
                        break;
                    case R.id.btn_start:
                        // Recording needs camera, audio and location together, with the rationale
                        // interceptor applied; the default recorder opens only if all are granted.
                        PermissionChecker.with(mContext)
                                .permission(PermissionNames.CAMERA_AND_AUDIO, PermissionNames.LOCATION)
                                .interceptor(new PermissionRationaleHandler())
                                .request(new PermissionResultCallback(mContext) {
                                    @Override
                                    public void onGranted(List<String> granted, boolean allGranted) {
                                        if (allGranted) {
                                            Navigator.openDefaultRecorder(mContext);
                                        }
                                    }
                                });
                        break;
                    case R.id.btn_profile:
                        Navigator.openUser(mContext);
                        break;
                    case R.id.btn_settings:
                        Navigator.openRecorderSettings(mContext);
                        break;
                    case R.id.btn_orientation:
                        // Cycle: auto -> landscape -> portrait -> auto
                        int current = PreferencesManager.getInstance().getScreenOrientation();
                        // Cycle: saved 0 gives 2, 2 gives 1, 1 gives 0, and any other stored value
                        // gives 2.
                        int next = 0;
                        if (current == 2) {
                            next = 1;
                        } else if (current != 1) {
                            next = 2;
                        }
                        // The label and toast are updated before the new mode is saved.
                        setOrientationMode(next, true);
                        PreferencesManager.getInstance().setScreenOrientation(next);
                        break;
                    case R.id.btn_help:
                        Navigator.openHelp(mContext);
                        break;
                    case R.id.btn_lock_video:
                        Navigator.openMediaFiles(mContext, 2);
                        break;
                    case R.id.btn_manage_file:
                        Navigator.openMediaFiles(mContext, MediaFileActivity.WHICH_PIC);
                        break;
                    case R.id.btn_share:
                        ShareDialog.newInstance().show(getViewFragmentManager());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Offers two ways out: the negative button opens the system location settings, and the
     * positive one only closes the dialog.
     */
    public final void showLocationDisabledDialog(){
        final CustomDialog d = new CustomDialog();
        d.setMessage("检测到手机的定位服务被关闭，录制视频文件时将会丢失位置信息");
        // Both buttons dismiss the dialog themselves before acting.
        d.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Navigator.openLocationSettings(mContext);
            }
        });
        d.setNegativeTextRes(R.string.dialog_goto_settings);
        d.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setPositiveTextRes(R.string.dialog_confirm);
        d.show(getViewFragmentManager());
    }


    /**
     * Without a login a login-or-register dialog is shown and no service starts. When logged in,
     * the service starts and the task moves to the background only if checkAccessSilently returns
     * true.
     */
    public final void startFloatCamera() {
        if (AccountManager.getInstance().isLoggedIn()) {
            FloatCameraService.startService(mContext);
            if (ProbationInvalidDialog.checkAccessSilently(getViewFragmentManager())) {
                moveTaskToBack(true);
            }
        } else {
            LoginOrRegDialog.newInstance().show(getViewFragmentManager());
        }
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A positive timestamp triggers the dialog, and resetting it to 0 keeps it from showing
        // again on later onStart calls until something sets it again.
        if(MyApplication.getInstance().getTimestamp()>0){
            showBlackScreenPermissionDialog();
            MyApplication.getInstance().setTimestamp(0);
        }
    }

    /**
     * The confirm button opens the system permission settings page; cancelling does nothing.
     */
    public final void showBlackScreenPermissionDialog(){
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(new SpannableString("黑屏模式功能受限，请进入权限管理页面，授予「允许在后台弹出界面」权限"));
        PermissionDialog.newInstance(style, new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                PermissionChecker.openPermissionSettings(mContext);
            }

            @Override
            public void onCancel() {

            }
        }).show(getViewFragmentManager());
    }

    public final void applyStatusBarPadding() {
        //标题栏边距设置
        View titlebar = findViewById(R.id.view_titlebar);
        // Top padding equals the system bar height, so the title bar content sits below the status
        // bar; the other sides are set to 0.
        titlebar.setPadding(0, getSystemBarHeight(), 0, 0);
    }
}
