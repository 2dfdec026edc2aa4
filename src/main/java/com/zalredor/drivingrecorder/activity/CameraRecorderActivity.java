/*
 * Runs the full-screen dashcam recording screen. It builds a camera preview inside a container and
 * mirrors the camera's recording start and end events into a blinking indicator and panel
 * animations. The quick-action buttons are wired to camera, preference and dialog calls. A black
 * overlay appears after an idle timer that each finger lift restarts, and while it shows, the
 * volume keys act as shortcuts. Picture-in-picture is entered from back, home or a long press when
 * the preference is on and a recording runs, with the preview's on-screen bounds kept as the
 * transition hint. Call order matters: initVariables reads the launch extras, initViews binds
 * views and creates the camera view, onStart opens the camera (after stopping other camera
 * services when the application flags are non-zero), and onStop and onDestroy close it and cancel
 * pending runnables.
 */
package com.zalredor.drivingrecorder.activity;

import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Rational;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import app.prefs.PreferencesManager;
import app.presenter.ChargeOffPresenter;
import app.util.AppUtils;
import app.util.ViewAnimations;
import app.view.contract.RecordView;
import app.view.contract.RecorderPresenter;

import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;
import com.otaliastudios.cameraview.controls.Facing;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.AspectRatioDialog;
import com.zalredor.drivingrecorder.dialog.MapAppSelDialog;
import com.zalredor.drivingrecorder.dialog.ShortcutHelpDialog;
import com.zalredor.drivingrecorder.service.DesktopWidgetService;
import com.zalredor.drivingrecorder.service.FloatCameraService;
import com.zalredor.drivingrecorder.view.ComponentBlackView;
import com.zalredor.drivingrecorder.view.SelfCameraView;

import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraListener;

import java.util.ArrayList;
import java.util.List;

import listener.AnimationListenerAdapter;

import device.DeviceUtils;

/**
 * Implements RecordView so the presenter from createPresenter can call back into the page, as
 * onStopRec does; most fields are bound once in initViews and then shared by every handler below.
 */
public class CameraRecorderActivity extends AppBaseActivity<RecorderPresenter> implements RecordView {

    // Intent extras
    public static final String INPUT_FROM_OME_KEY = "input_from_ome_key";
    /**
     * Read once in initVariables and defaults to false, so a launch without this extra opens the
     * preview without starting a recording.
     */
    public static final String INPUT_AUTO_RECORD = "input_auto_record";
    /**
     * Read as an int defaulting to 0; setupCameraView maps 0 to the back camera and any other
     * value to the front one.
     */
    public static final String INPUT_CAMERA_SEL = "input_camera_sel";
    /**
     * When true, onFirstVisible clicks the screen-off button, so the overlay fades in as soon as
     * the page is first shown.
     */
    public static final String INPUT_AUTO_BLACK_MODE = "input_auto_black_mode";

    //////////// Views Binding ////////////
    public ComponentBlackView blackScreenView;
    public SelfCameraView cameraView;
    public FrameLayout previewContainer;
    public RoundLinearLayout controlPanel;
    public RoundLinearLayout secondaryPanel;
    public View recIndicatorView;
    public View recDotView;
    public View recBlinkView;
    public View extraControlsView;
    public ImageView notifyIcon;
    public View notifyButton;
    public View screenOffButton;
    public ImageView pipIcon;
    public View pipButton;
    public ImageView tripRecordIcon;
    public View tripRecordButton;
    public View navAppButton;
    public View photoButton;
    public View snapshotButton;
    public View recordButton;
    public View helpAnchorView;
    public View overlayControls;
    public RoundTextView wideZoomText;
    public RoundTextView normalZoomText;
    public ImageView modeIconView;
    public View backButton;

    //////////// Internal State ////////////
    public boolean configChangePending;
    public boolean autoRecord;
    /**
     * When true, back press finishes instead of entering PiP, and onFirstVisible shows a different
     * mode icon.
     */
    public boolean fromOmeKey;
    public boolean autoBlackMode;
    public int cameraSelection;
    /**
     * Posted after the brightness-reduction delay; it shows the black overlay unless the activity
     * is in PiP.
     */
    public Runnable autoBlackRunnable;
    /**
     * Finishes only while the screen is on and the activity is alive; it is removed from the
     * handler on a new intent and on destroy.
     */
    public Runnable finishRunnable;
    /**
     * Local copies of the notify and trip toggle preferences; each changes only after the matching
     * preference setter reports success.
     */
    public boolean notifyEnabled;
    public boolean tripRecordEnabled;
    /**
     * Brightness read just before an overlay path changes it, written back by
     * hideBlackScreenOverlay.
     */
    public float savedBrightness;
    /**
     * Set in onStop and cleared in onStart; when PiP ends while this is true,
     * onPictureInPictureModeChanged finishes instead of restoring the controls.
     */
    public boolean stopped;
    /**
     * Created only when isPipSupported holds, so each use sits behind the same check; one builder
     * carries both the aspect ratio and the source-rect hint.
     */
    public PictureInPictureParams.Builder pipParamsBuilder;

    //////////// Camera View Setup ////////////

    public final void setupCameraView() {
        // A new view is created on every call, including the call from onConfigurationChanged.
        cameraView = new SelfCameraView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // Sized before it is added: the new view is not yet measured, so adjustPreviewSize falls
        // back to the screen width or height, and a null saved ratio leaves it at MATCH_PARENT.
        adjustPreviewSize(layoutParams, PreferencesManager.getInstance().getNormalModeAspectRatio());
        previewContainer.addView(cameraView, layoutParams);

        // The current orientation is handed to the camera; cameraSelection 0 picks the back lens
        // and any other value the front.
        cameraView.initCamera(mRes.getConfiguration().orientation,
                cameraSelection == 0 ? Facing.BACK : Facing.FRONT);
        cameraView.setupCameraListener(new CameraListener() {

            // Per-listener flag: auto-record is attempted only the first time the camera opens.
            // Every later open through this same listener leaves recording alone.
            public boolean skipFirst = true;

            @Override
            public void onCameraOpened(@NonNull CameraOptions frame) {
                if (skipFirst && autoRecord) {
                    // The isRecording check prevents a second start if recording already began
                    // before the camera opened.
                    if (!cameraView.isRecording()) {
                        cameraView.startRecording();
                    }
                }
                // Cleared on every open, even when autoRecord is false, so reopening the camera in
                // a later onStart never starts recording on its own.
                skipFirst = false;

                // Only a camera whose options report a wide-angle zoom below 1 shows the lens
                // switch overlay.
                if (frame.getWideAngleZoom() < 1) {
                    // wide angle camera
                    overlayControls.setVisibility(View.VISIBLE);
                    updateZoomLabels(false);
                } else {
                    overlayControls.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onVideoRecordingStart() {
                // Start and end come back from the camera itself, so the indicator follows the
                // real recording state whether it began from auto-record, the record button or a
                // volume key.
                startRecordingUi();
            }

            @Override
            public void onVideoRecordingEnd() {
                stopRecordingUi();
            }

            @Override
            public void onWideAngleChanged(boolean enable) {
                // Fired after a lens switch, such as the t_wide and t_normal taps, keeping the
                // highlighted label in step.
                updateZoomLabels(enable);
            }
        });

        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only an actual bounds change updates the hint, so relayouts at the same position
                // do no PiP work.
                if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    Rect rect = new Rect();
                    // The preview's visible rect in window coordinates becomes the PiP source-rect
                    // hint; pipParamsBuilder is null without PiP support, hence the guard below.
                    cameraView.getGlobalVisibleRect(rect);
                    if (isPipSupported()) {
                        pipParamsBuilder.setSourceRectHint(rect);
                        setPictureInPictureParams(pipParamsBuilder.build());
                    }
                }
            }
        });
    }

    //////////// Back Button ////////////

    public final void setupBackButton() {
        View statusBarLayout = findViewById(R.id.layout_toolbar);
        // Top padding equals getSystemBarHeight(), pushing the toolbar content down by that
        // amount.
        statusBarLayout.setPadding(0, getSystemBarHeight(), 0, 0);

        backButton = findViewById(R.id.btnNavBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the toolbar button gets the same PiP-or-finish
                // choice as the system back key.
                onBackPressed();
            }
        });
    }

    //////////// Recording UI ////////////

    public final void startRecordingUi() {
        // Alpha runs from 0.1 to 1 over one second and back with REVERSE, so one full blink takes
        // two seconds and repeats until stopRecordingUi clears it.
        AlphaAnimation blinkAnim = new AlphaAnimation(0.1f, 1.0f);
        blinkAnim.setDuration(1000);
        blinkAnim.setRepeatCount(Animation.INFINITE);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        // One animation object drives both views, so they blink in step.
        recIndicatorView.setAnimation(blinkAnim);
        recBlinkView.setAnimation(blinkAnim);
        blinkAnim.start();
        recIndicatorView.setVisibility(View.VISIBLE);
        recDotView.setVisibility(View.VISIBLE);
        // The photo button stays disabled for the whole recording and is re-enabled only by
        // stopRecordingUi.
        photoButton.setEnabled(false);
        // No toast while the black overlay is visible, so the dark screen gets no popups.
        if (blackScreenView.getVisibility() != View.VISIBLE) {
            showToast("开始录像");
        }
        // With the auto-hide preference on, the quick actions and back button slide away for the
        // recording; stopRecordingUi brings them back under the same preference check.
        if (PreferencesManager.getInstance().isAutoHidePanelWhenRecording()) {
            ViewAnimations.hideWithSlideAnimation(extraControlsView, View.INVISIBLE);
            ViewAnimations.hideWithExitAnimation(backButton, View.INVISIBLE);
        }
    }

    public final void stopRecordingUi() {
        // Clears the blink set in startRecordingUi; recDotView carries no animation and only needs
        // hiding.
        recIndicatorView.clearAnimation();
        recIndicatorView.setVisibility(View.INVISIBLE);
        recBlinkView.clearAnimation();
        recDotView.setVisibility(View.INVISIBLE);
        photoButton.setEnabled(true);
        if (blackScreenView.getVisibility() != View.VISIBLE) {
            showToast("停止录像");
        }
        if (PreferencesManager.getInstance().isAutoHidePanelWhenRecording()) {
            ViewAnimations.showWithSlideAnimation(extraControlsView);
            ViewAnimations.showWithEnterAnimation(backButton);
        }
    }

    public final void updateZoomLabels(boolean wideAngle) {
        // The wide value comes from the camera view; the selected lens gets stroke width 2 and the
        // X suffix. With a wide value of 0.6, the wide state shows 0.6X and 1, and the normal
        // state shows 0.6 and 1X.
        float wideValue = cameraView.getWideCameraValue();

        RoundViewDelegate selectedDelegate = wideZoomText.getDelegate();
        RoundViewDelegate normalDelegate = normalZoomText.getDelegate();
        if (wideAngle) {
            selectedDelegate.setStrokeWidth(2);
            normalDelegate.setStrokeWidth(0);
            wideZoomText.setText(wideValue + "X");
            normalZoomText.setText("1");
        } else {
            selectedDelegate.setStrokeWidth(0);
            normalDelegate.setStrokeWidth(2);
            wideZoomText.setText(wideValue + "");
            normalZoomText.setText("1X");
        }
    }

    //////////// Black Screen Overlay ////////////

    public final void fadeInBlackScreenOverlay() {
        // The fade lasts 300 ms from fully transparent, and all state changes run in
        // onAnimationStart, so the overlay is already visible and the brightness already saved
        // while the fade is still running.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                blackScreenView.applyDarkTheme();
                blackScreenView.setVisibility(View.VISIBLE);
                // Saved before any change so hideBlackScreenOverlay can put the old value back.
                savedBrightness = AppUtils.getScreenBrightness(mContext);
                // Brightness is set to 1.0 only when the preference to show info on the black
                // screen is off.
                if (!PreferencesManager.getInstance().isShowInfoInBlackScreen()) {
                    AppUtils.setScreenBrightness(mContext, 1.0f);
                }
                // Keeps the screen awake while the overlay is up; hideBlackScreenOverlay releases
                // it.
                DeviceUtils.keepScreenOn(mContext);
            }
        });
        blackScreenView.startAnimation(fadeIn);
    }

    public final void showBlackScreenOverlay() {
        // The early return keeps savedBrightness from being overwritten with the raised value when
        // the idle timer fires while the overlay is already up.
        if (blackScreenView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Shown at once with no fade; autoBlackRunnable takes this path after the idle delay.
        blackScreenView.showOverlay();
        blackScreenView.setVisibility(View.VISIBLE);
        savedBrightness = AppUtils.getScreenBrightness(mContext);
        AppUtils.setScreenBrightness(mContext, 1.0f);
    }

    public final void hideBlackScreenOverlay() {
        // Screen-on is released at once, while the view goes GONE only when the 300 ms fade-out
        // ends.
        DeviceUtils.releaseScreenOn(mContext);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                blackScreenView.setVisibility(View.GONE);
            }
        });
        blackScreenView.startAnimation(fadeOut);

        // Brightness is restored right away rather than after the fade, using the value saved when
        // the overlay was shown.
        AppUtils.setScreenBrightness(mContext, savedBrightness);
    }

    //////////// PiP Mode ////////////

    public final void enterPipMode() {
        // This check also guards pipParamsBuilder, which stays null when PiP is unsupported.
        if (!isPipSupported()) {
            showToast("系统不支持画中画模式");
            return;
        }

        int previewWidth = cameraView.getMeasuredWidth();
        int previewHeight = cameraView.getMeasuredHeight();
        // Measured size is 0 before the first layout, so the screen size is used, minus the title
        // height in portrait. A 1080 by 2340 portrait screen with a 168 px title gives the ratio
        // 1080:2172.
        if (previewWidth == 0 || previewHeight == 0) {
            if (mRes.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                previewWidth = DeviceUtils.getScreenWidth(mContext);
                previewHeight = DeviceUtils.getScreenHeight(mContext)
                        - mRes.getDimensionPixelSize(R.dimen.height_title);
            } else {
                previewWidth = DeviceUtils.getScreenWidth(mContext);
                previewHeight = DeviceUtils.getScreenHeight(mContext);
            }
        }

        // The ratio is taken from the preview's own size, so the PiP window keeps the preview's
        // shape.
        Rational aspectRatio = new Rational(previewWidth, previewHeight);
        pipParamsBuilder.setAspectRatio(aspectRatio);
        enterPictureInPictureMode(pipParamsBuilder.build());

        // Hide black overlay in PiP mode
        hideBlackScreenOverlay();
    }

    //////////// Preview Size Adjustment ////////////

    public final void adjustPreviewSize(ViewGroup.LayoutParams params, Size aspectRatio) {
        // A null ratio means none was chosen, and the preview fills its container.
        if (aspectRatio == null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            return;
        }

        int viewWidth, viewHeight;
        // Portrait keeps the width and derives the height; landscape keeps the height and derives
        // the width. Size holds width by height, so a 1080 px portrait width with 3 by 4 gives
        // 1080 * 4 / 3 = 1440, and a 1080 px landscape height with 16 by 9 gives 1080 * 16 / 9 =
        // 1920; integer division drops any remainder.
        if (mRes.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Uses the current cameraView's measured width; a view not yet laid out reports 0, so
            // the screen width is used instead.
            viewWidth = cameraView.getMeasuredWidth();
            if (viewWidth == 0) {
                viewWidth = DeviceUtils.getScreenWidth(mContext);
            }
            params.width = viewWidth;
            params.height = viewWidth * aspectRatio.getHeight() / aspectRatio.getWidth();
        } else {
            viewHeight = cameraView.getMeasuredHeight();
            if (viewHeight == 0) {
                viewHeight = DeviceUtils.getScreenHeight(mContext);
            }
            params.height = viewHeight;
            params.width = viewHeight * aspectRatio.getWidth() / aspectRatio.getHeight();
        }
    }

    //////////// Toggle Icons ////////////

    public final void updateToggleIcon(ImageView iconView, boolean enabled) {
        // The same on and off drawables serve the notify, trip and PiP toggles.
        if (enabled) {
            iconView.setImageResource(R.drawable.ic_camera_toggle_on);
        } else {
            iconView.setImageResource(R.drawable.ic_camera_toggle_off);
        }
    }

    //////////// Dispatch Touch Event ////////////

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger lift restarts the idle countdown, so the overlay appears only after the
        // configured time passes with no touch. The preference is in seconds, so 30 becomes 30000
        // ms, and 0 or less disables the timer.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            long autoDarkDelay = PreferencesManager.getInstance().getReduceBrightnessDelay() * 1000L;
            if (autoDarkDelay > 0) {
                getHandler().removeCallbacks(autoBlackRunnable);
                getHandler().postDelayed(autoBlackRunnable, autoDarkDelay);
            }
        }
        // The event is always passed on, so resetting the timer never blocks normal touch
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    //////////// Aspect Ratio Dialog ////////////

    public final void showAspectRatioDialog() {
        // The chosen ratio is saved first, so a later setupCameraView also picks it up; then the
        // current view is resized in place.
        AspectRatioDialog dialog = AspectRatioDialog.newInstance(new AspectRatioDialog.RatioCallback() {
            @Override
            public void onRatioSelected(Size ratio) {
                PreferencesManager.getInstance().setNormalModeAspectRatio(ratio);
                ViewGroup.LayoutParams params = cameraView.getLayoutParams();
                adjustPreviewSize(params, ratio);
                cameraView.setLayoutParams(params);
                // The camera is given the preview's measured size once the new layout params are
                // set.
                cameraView.setPreviewAspect(cameraView.getMeasuredWidth(), cameraView.getMeasuredHeight());
            }
        });
        dialog.show(getViewFragmentManager());
    }

    //////////// Record Settings Popup ////////////

    public final void showRecordSettingsPopup() {
        final QMUIPopup builder = QMUIPopups.popup(mContext);

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_record_settings, null);
        View changeRatioItem = popupView.findViewById(R.id.item_change_ratio);
        SwitchCompat autoHideSwitch = (SwitchCompat) popupView.findViewById(R.id.switcher_auto_hide);

        // Changing the ratio is blocked while recording or before a camera view exists; the item
        // stays in the popup but is disabled.
        if (cameraView == null || cameraView.isRecording()) {
            changeRatioItem.setEnabled(false);
        }

        // The switch starts from the stored preference and writes back on every change; the
        // recording UI and PiP handlers read it next time they run.
        autoHideSwitch.setChecked(PreferencesManager.getInstance().isAutoHidePanelWhenRecording());

        changeRatioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAspectRatioDialog();
                builder.dismiss();
            }
        });

        autoHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.getInstance().setAutoHidePanelWhenRecording(isChecked);
            }
        });

        // The popup is anchored at the help button, closes on an outside touch and points an arrow
        // at its anchor.
        builder.dismissIfOutsideTouch(true)
                .shadowElevation(10, 1.0f)
                .arrow(true)
                .view(popupView)
                .show(helpAnchorView);
    }

    //////////// Guide Tour ////////////

    public final void showGuideTour() {
        // Four targets, one per quick-action toggle, are shown in order, and all share the styling
        // set in the loop below.
        final TapTargetSequence tapTargetSequence = new TapTargetSequence(mContext);
        List<TapTarget> targets = new ArrayList<>();
        targets.add(TapTarget.forView(notifyButton, "（1/4）通知播报快捷开关", "快捷开启或关闭通知播报功能"));
        targets.add(TapTarget.forView(tripRecordButton, "（2/4）行程记录快捷开关", "快捷开启或关闭行程记录功能"));
        targets.add(TapTarget.forView(pipButton, "（3/4）画中画模式开关", "录像期间可以同时使用其他APP"));
        targets.add(TapTarget.forView(screenOffButton, "（4/4）息屏省电开关", "不需要查看预览画面时，可点击此处进入息屏模式，再次点击任意区域可点亮屏幕\n注：请勿点击电源键息屏，否则会导致录像异常"));

        for (TapTarget target : targets) {
            target.cancelable(false)
                    .transparentTarget(false)
                    .outerCircleAlpha(0.9f)
                    .outerCircleColor(R.color.colorGuide)
                    .drawShadow(true);
        }
        tapTargetSequence.targets(targets);
        tapTargetSequence.continueOnCancel(true);
        tapTargetSequence.considerOuterCircleCanceled(true);
        tapTargetSequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceStep(TapTarget target, boolean userInitiated) {

            }

            @Override
            public void onSequenceFinish() {
                // Marks the guide as seen, so the isShowCameraGuide check in onFirstVisible stops
                // starting it on later visits.
                PreferencesManager.getInstance().dismissCameraGuide();
            }

            @Override
            public void onSequenceCanceled(TapTarget target) {

            }
        });
        tapTargetSequence.start();
    }

    ///////////////// Initialization Overrides /////////////////

    @Override
    public void setupBaseActivityOptions() {
        super.setupBaseActivityOptions();

        // Hides the navigation keys once base setup is done; the map dialog hides them again each
        // time it is dismissed.
        hideVirtualKey();
    }

    @Override
    public void initVariables() {
        mDarkSystemBar = false;
        configChangePending = false;
        // The builder exists only where isPipSupported holds; every later use checks the same
        // condition.
        if (isPipSupported()) {
            pipParamsBuilder = new PictureInPictureParams.Builder();
        }
        // All four extras default to off or 0, so a plain launch starts no recording, no black
        // mode and uses the back camera.
        autoRecord = getIntent().getBooleanExtra(INPUT_AUTO_RECORD, false);
        autoBlackMode = getIntent().getBooleanExtra(INPUT_AUTO_BLACK_MODE, false);
        fromOmeKey = getIntent().getBooleanExtra(INPUT_FROM_OME_KEY, false);
        cameraSelection = getIntent().getIntExtra(INPUT_CAMERA_SEL, 0);

        autoBlackRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查当前是否处于画中画模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // isInPictureInPictureMode exists from API 24, hence the level check. In PiP
                    // the runnable returns without showing the overlay, and below API 24 the
                    // overlay always shows.
                    if (isInPictureInPictureMode()) {
                        return;
                    }
                }
                showBlackScreenOverlay();
            }
        };

        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // Finishes only while the screen is on and the activity is not destroyed, so with
                // the screen off the page stays in place.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm.isScreenOn() && !isDestroyed()) {
                    finish();
                }
            }
        };
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Back button
        setupBackButton();

        // Recording indicator
        recIndicatorView = findViewById(R.id.view_indicator);
        recDotView = findViewById(R.id.view_record_dot);
        recBlinkView = findViewById(R.id.view_blink);

        // Panels
        controlPanel = (RoundLinearLayout) findViewById(R.id.layout_controls);
        secondaryPanel = (RoundLinearLayout) findViewById(R.id.layout_extra_controls);

        // Camera preview
        previewContainer = (FrameLayout) findViewById(R.id.preview_container);

        // Extra controls
        extraControlsView = findViewById(R.id.layout_quick_actions);
        notifyButton = findViewById(R.id.btn_notify_toggle);
        screenOffButton = findViewById(R.id.btn_screen_off);
        pipButton = findViewById(R.id.btn_pip_toggle);
        tripRecordButton = findViewById(R.id.btn_trip_toggle);
        navAppButton = findViewById(R.id.btn_map_nav);
        notifyIcon = (ImageView) findViewById(R.id.icon_notify_toggle);
        pipIcon = (ImageView) findViewById(R.id.icon_pip_toggle);
        tripRecordIcon = (ImageView) findViewById(R.id.icon_trip_toggle);
        blackScreenView = (ComponentBlackView) findViewById(R.id.v_black);

        // Snapshot and record buttons
        snapshotButton = findViewById(R.id.btn_zoom_in);
        // btn_zoom_out is the record toggle, since its click case calls toggleRecording, and
        // btn_zoom_in above is handled with takeSnapshot.
        recordButton = findViewById(R.id.btn_zoom_out);

        // Photo button
        photoButton = findViewById(R.id.btn_takevideo);

        // Help
        helpAnchorView = findViewById(R.id.btn_help);

        // Overlay
        overlayControls = findViewById(R.id.r_overlay);
        wideZoomText = (RoundTextView) findViewById(R.id.t_wide);
        normalZoomText = (RoundTextView) findViewById(R.id.t_normal);
        modeIconView = (ImageView) findViewById(R.id.iv_icon_mode);

        // Click listeners
        View.OnClickListener clickListener = createClickListener();
        // One shared listener dispatches on the view ID, so each button bound here needs a
        // matching case in createClickListener.
        screenOffButton.setOnClickListener(clickListener);
        pipButton.setOnClickListener(clickListener);
        tripRecordButton.setOnClickListener(clickListener);
        navAppButton.setOnClickListener(clickListener);
        notifyButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
        snapshotButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        helpAnchorView.setOnClickListener(clickListener);
        wideZoomText.setOnClickListener(clickListener);
        normalZoomText.setOnClickListener(clickListener);
        findViewById(R.id.btn_shortcut_help).setOnClickListener(clickListener);

        // Long click listeners
        View.OnLongClickListener longClickListener = createLongClickListener();
        // Long press is handled only for the nav and PiP buttons; that listener returns true, so a
        // long press does not also fire the click.
        navAppButton.setOnLongClickListener(longClickListener);
        pipButton.setOnLongClickListener(longClickListener);

        // Layout tweaks for portrait screens no taller than 16:9
        if (mRes.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The screen is no taller than 16:9 when width * 16 / 9 reaches the height. A 1080 px
            // width gives 1920, so a 1920 px tall screen qualifies and a 2340 px one does not.
            int screenWidth = DeviceUtils.getScreenWidth(mContext);
            int screenHeight = DeviceUtils.getScreenHeight(mContext);
            int adjustedHeight = screenWidth * 16 / 9;
            if (adjustedHeight >= screenHeight) {
                RelativeLayout.LayoutParams previewParams =
                        (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                // Clearing the ABOVE rule lets the preview run under the control panel instead of
                // ending at its top edge.
                previewParams.getRules()[RelativeLayout.ABOVE] = 0;
                previewContainer.setLayoutParams(previewParams);

                RelativeLayout.LayoutParams controlParams =
                        (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
                // The panel becomes a 310 dp card 100 dp above the bottom, with rounded corners
                // and the surface colour on both panels.
                controlParams.width = AppUtils.dp2px(mContext, 310);
                controlParams.bottomMargin = AppUtils.dp2px(mContext, 100);
                controlPanel.setLayoutParams(controlParams);

                controlPanel.getDelegate().setCornerRadius(12);
                controlPanel.getDelegate().setBackgroundColor(mRes.getColor(R.color.surfaceColor));
                secondaryPanel.getDelegate().setBackgroundColor(mRes.getColor(R.color.surfaceColor));
            }
        }

        // Setup camera view
        setupCameraView();
    }

    ///////////////// Lifecycle Overrides /////////////////

    @Override
    public void onBackPressed() {
        // PiP is used only when enabled, a camera view exists and is recording, and the page was
        // not launched with INPUT_FROM_OME_KEY; otherwise back finishes, and onStop and onDestroy
        // close the camera.
        if (PreferencesManager.getInstance().isPictureInPictureEnabled(mContext)
                && cameraView != null && cameraView.isRecording() && !fromOmeKey) {
            enterPipMode();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (configChangePending) {
            // Landscape rounds the top corners, widens the panel to 360 dp and stops placing the
            // preview above it; portrait squares the bottom corners, makes the panel full width
            // and puts the preview above layout_controls again.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int cornerRadius = mRes.getDimensionPixelSize(R.dimen.margin_white_horizontal);
                controlPanel.getDelegate().setCornerRadius_TL(cornerRadius);
                controlPanel.getDelegate().setCornerRadius_TR(cornerRadius);

                RelativeLayout.LayoutParams ctrlParams =
                        (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
                ctrlParams.width = AppUtils.dp2px(mContext, 360);
                controlPanel.setLayoutParams(ctrlParams);

                RelativeLayout.LayoutParams previewParams =
                        (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                previewParams.getRules()[RelativeLayout.ABOVE] = 0;
                previewContainer.setLayoutParams(previewParams);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                controlPanel.getDelegate().setCornerRadius_BL(0);
                controlPanel.getDelegate().setCornerRadius_BR(0);

                RelativeLayout.LayoutParams ctrlParams =
                        (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
                ctrlParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                controlPanel.setLayoutParams(ctrlParams);

                RelativeLayout.LayoutParams previewParams =
                        (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                previewParams.getRules()[RelativeLayout.ABOVE] = R.id.layout_controls;
                previewContainer.setLayoutParams(previewParams);
            }

            // A new camera view is built for the new orientation and opened here, since a handled
            // configuration change does not restart the activity through onStart.
            if (cameraView != null) {
                setupCameraView();
                cameraView.openCamera();
            }

            // Cleared last, so a later change without a new request is ignored.
            configChangePending = false;
        }
    }

    @Override
    public void onDestroy() {
        // The camera is released before the base class teardown runs.
        if (cameraView != null) {
            cameraView.destroyCamera();
        }
        // Removes bit 1, which onStart added; onStart treats any non-zero flags as a sign to stop
        // the other camera services first.
        MyApplication.getInstance().removeFlags(1);
        // Both pending runnables are removed so neither runs against a destroyed activity.
        getHandler().removeCallbacks(finishRunnable);
        getHandler().removeCallbacks(autoBlackRunnable);
        super.onDestroy();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        // Local flags are loaded from preferences once here; after that only the toggle handlers
        // change them.
        notifyEnabled = PreferencesManager.getInstance().isNotificationPlayEnabled(mContext);
        tripRecordEnabled = PreferencesManager.getInstance().isRecordJourneyEnabled();
        updateToggleIcon(notifyIcon, notifyEnabled);
        updateToggleIcon(tripRecordIcon, tripRecordEnabled);

        if (PreferencesManager.getInstance().isShowCameraGuide()) {
            showGuideTour();
        }

        // The overlay's own exit callback hides it through the same path as the fade-out,
        // including releasing screen-on and restoring brightness.
        blackScreenView.setExitListener(new ComponentBlackView.ExitListener() {
            @Override
            public void onExit() {
                hideBlackScreenOverlay();
            }
        });

        // Simulates the screen-off tap, so the overlay fades in through fadeInBlackScreenOverlay
        // with its brightness saving and keep-screen-on.
        if (autoBlackMode) {
            screenOffButton.callOnClick();
        }

        modeIconView.setImageResource(fromOmeKey ? R.drawable.icon_ome_recording : R.drawable.ic_recording_camera);

        // For one distribution channel value the navigation-app button is hidden; INVISIBLE keeps
        // its space in the layout.
        if (TextUtils.equals("huawei", AppUtils.getChannel(mContext))) {
            navAppButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are remapped only while the black overlay is visible. Action 1 performs a
        // snapshotButton click and action 2 a recordButton click. Any other value falls through to
        // normal volume handling.
        if (blackScreenView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                int action = PreferencesManager.getInstance().getClickVolumeSubInDarkMode();
                if (action == 1) {
                    snapshotButton.performClick();
                    return true;
                } else if (action == 2) {
                    recordButton.performClick();
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                int action = PreferencesManager.getInstance().getClickVolumeAddInDarkMode();
                if (action == 1) {
                    snapshotButton.performClick();
                    return true;
                } else if (action == 2) {
                    recordButton.performClick();
                    return true;
                }
            }
        }
        // Any other key, and volume keys while the overlay is hidden, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent cancels any pending finishRunnable, so the reused page stays open.
        getHandler().removeCallbacks(finishRunnable);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Entering PiP hides the control panel and lens overlay so only the preview fills the
        // small window. The extra controls and back button are changed here only when auto-hide is
        // off; with it on, the recording start and stop animations control them.
        if (isInPictureInPictureMode) {
            controlPanel.setVisibility(View.GONE);
            overlayControls.setVisibility(View.GONE);
            if (!PreferencesManager.getInstance().isAutoHidePanelWhenRecording()) {
                extraControlsView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        } else {
            if (stopped) {
                // Left PiP while stopped: close the page instead of restoring the controls
                finish();
            } else {
                controlPanel.setVisibility(View.VISIBLE);
                overlayControls.setVisibility(View.VISIBLE);
                if (!PreferencesManager.getInstance().isAutoHidePanelWhenRecording()) {
                    extraControlsView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first, so a PiP exit after this restart restores the controls instead of
        // finishing.
        stopped = false;

        long delayMills = 0L;

        // The PiP icon is read from the preference again on every start.
        updateToggleIcon(pipIcon, PreferencesManager.getInstance().isPictureInPictureEnabled(mContext));

        // Stop the other camera services and wait before opening the camera here
        if (MyApplication.getInstance().getFlags() > 0) {
            showLoadingDialog("");
            FloatCameraService.stopService(mContext);
            DesktopWidgetService.stopService(mContext);
            delayMills = 500L;
        }

        // The camera opens after delayMills: at once on a start with no flags set, or after 500 ms
        // when the services were stopped. The loading dialog is hidden in either case.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();

                if (cameraView != null) {
                    cameraView.openCamera();
                }
            }
        }, delayMills);

        MyApplication.getInstance().addFlags(1);

        // The idle timer is armed on each start, and onStop removes it, so postings do not pile up
        // across stop and start.
        long autoDarkDelay = PreferencesManager.getInstance().getReduceBrightnessDelay() * 1000L;
        if (autoDarkDelay > 0) {
            getHandler().postDelayed(autoBlackRunnable, autoDarkDelay);
        }
    }

    @Override
    public void onStop() {
        // The camera is closed on every stop, and onStart opens it again.
        if (cameraView != null) {
            cameraView.closeCamera();
        }
        getHandler().removeCallbacks(autoBlackRunnable);
        // Set before super.onStop, so a later PiP exit sees the stopped state and finishes.
        stopped = true;
        super.onStop();
    }

    @Override
    public void onStopRec() {
        // Called from the presenter side. Any running recording is stopped, then the page finishes
        // 300 ms later. There is no null check here, so this relies on initViews having created
        // the camera view.
        if (cameraView.isRecording()) {
            cameraView.stopVideo();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300L);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by home or task switch triggers PiP under the same checks as back, except that
        // the INPUT_FROM_OME_KEY launch flag is not considered here.
        if (PreferencesManager.getInstance().isPictureInPictureEnabled(mContext)
                && cameraView != null && cameraView.isRecording()) {
            enterPipMode();
        }
    }

    //////////// Click / Long Click Factories ////////////

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_map_nav: {
                        // Opens the map-app picker; on dismiss the navigation keys are hidden
                        // again.
                        final MapAppSelDialog mapDialog = MapAppSelDialog.newInstance(new MapAppSelDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                hideVirtualKey();
                            }
                        });
                        mapDialog.show(getViewFragmentManager());
                        break;
                    }
                    case R.id.btn_pip_toggle: {
                        if (!isPipSupported()) {
                            showToastCenter("系统版本已过时，不支持此功能");
                            break;
                        }
                        // The new state is the opposite of the stored preference, not of the icon.
                        boolean pipEnabled = !PreferencesManager.getInstance().isPictureInPictureEnabled(mContext);
                        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                        // Turning PiP on requires the system app-op to be allowed for this uid and
                        // package. If it is not, the system PiP settings page for the package
                        // opens when an activity resolves it, and the preference stays unchanged.
                        // Turning PiP off skips the op check.
                        if (pipEnabled && appOpsManager.checkOpNoThrow(
                                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                                android.os.Process.myUid(),
                                getPackageName()
                        ) != AppOpsManager.MODE_ALLOWED) {
                            Intent pipSettingsIntent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS",
                                    Uri.fromParts("package", getPackageName(), null));
                            if (pipSettingsIntent.resolveActivity(getPackageManager()) != null) {
                                showToastCenter("请打开画中画权限");
                                startActivity(pipSettingsIntent);
                            }
                        } else {
                            PreferencesManager.getInstance().setPictureInPictureMode(pipEnabled);
                            updateToggleIcon(pipIcon, pipEnabled);
                            showToastCenter(pipEnabled ? "画中画功能已开启，录像期间可正常返回桌面或切换其他APP"
                                    : "画中画功能已关闭，离开当前页面后，自动停止录像");
                        }
                        break;
                    }
                    case R.id.btn_trip_toggle: {
                        boolean tripEnabled = !tripRecordEnabled;
                        // The setter's return value decides whether the change sticks; on false
                        // the local flag, icon and toast are all skipped and the old state
                        // remains.
                        boolean success = PreferencesManager.getInstance().setRecordJourneyEnabled(mContext, tripEnabled);
                        if (success) {
                            tripRecordEnabled = tripEnabled;
                            updateToggleIcon(tripRecordIcon, tripRecordEnabled);
                            showToastCenter(tripRecordEnabled ? "行程记录已开启" : "行程记录已关闭");
                        }
                        break;
                    }
                    case R.id.btn_screen_off:
                        // Fade-in path, which also keeps the screen on; the idle timer uses the
                        // instant showBlackScreenOverlay instead.
                        fadeInBlackScreenOverlay();
                        break;
                    case R.id.btn_zoom_in:
                        if (cameraView != null) {
                            cameraView.takeSnapshot();
                        }
                        break;
                    case R.id.btn_zoom_out:
                        if (cameraView != null) {
                            // Record toggle; the indicator changes only when the camera reports
                            // recording start or end.
                            cameraView.toggleRecording();
                        }
                        break;
                    case R.id.btn_notify_toggle: {
                        boolean notifyEnable = !notifyEnabled;
                        boolean succ = PreferencesManager.getInstance().setNotificationPlayEnabled(mContext, notifyEnable);
                        if (succ) {
                            notifyEnabled = notifyEnable;
                            updateToggleIcon(notifyIcon, notifyEnabled);
                            showToastCenter(notifyEnabled ? "通知播报已开启" : "通知播报已关闭");
                        }
                        break;
                    }
                    case R.id.btn_takevideo:
                        if (cameraView != null) {
                            // Photo capture; startRecordingUi disables this button for the length
                            // of a recording.
                            cameraView.takePicture();
                        }
                        break;
                    case R.id.t_wide:
                        // Switches the lens; the labels update from the onWideAngleChanged
                        // callback, not here.
                        cameraView.setWideAngleCamera(true);
                        break;
                    case R.id.t_normal:
                        cameraView.setWideAngleCamera(false);
                        break;
                    case R.id.btn_help:
                        showRecordSettingsPopup();
                        break;
                    case R.id.btn_shortcut_help:
                        ShortcutHelpDialog.newInstance().show(getViewFragmentManager());
                        break;
                }
            }
        };
    }

    public final View.OnLongClickListener createLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    // A long press on the nav button opens the same picker as a click.
                    case R.id.btn_map_nav: {
                        final MapAppSelDialog mapDialog = MapAppSelDialog.newInstance(new MapAppSelDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                hideVirtualKey();
                            }
                        });
                        mapDialog.show(getViewFragmentManager());
                        break;
                    }
                    case R.id.btn_pip_toggle: {
                        // A long press enters PiP at once under the back-press checks, without the
                        // launch-flag test.
                        if (PreferencesManager.getInstance().isPictureInPictureEnabled(mContext)
                                && cameraView != null && cameraView.isRecording()) {
                            enterPipMode();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Always true, so every long press on these buttons is consumed.
                return true;
            }
        };
    }

    ///////////////// Presenter / Layout Overrides /////////////////

    @Override
    public RecorderPresenter createPresenter() {
        // The presenter bound to this RecordView.
        return new ChargeOffPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_camera_recorder;
    }

    ///////////////// Helper Methods /////////////////

    public final boolean isPipSupported() {
        // Both must hold: API 26 for PictureInPictureParams and the device's picture-in-picture
        // feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}
