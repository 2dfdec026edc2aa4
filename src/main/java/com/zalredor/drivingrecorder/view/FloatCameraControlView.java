/*
 * Builds a floating control panel for a camera and manages a second floating window, tagged
 * TAG_FloatCameraView, that holds a FloatCameraView preview. The constructor inflates the buttons.
 * Attaching creates the preview window, shows it and may post hideTask to hide it a second later.
 * Detaching cancels that task and dismisses the window. Camera status callbacks swap both record
 * icons and blink them while recording. Drag callbacks round or square the preview's corners
 * according to the half of the screen its center falls in, and button clicks are routed to the
 * preview, the service or the preferences.
 */
package com.zalredor.drivingrecorder.view;

import floatwindow.DragListener;
import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flyco.roundview.RoundViewDelegate;

import com.flyco.roundview.RoundFrameLayout;
import com.flyco.roundview.RoundLinearLayout;
import com.otaliastudios.cameraview.controls.Facing;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.service.FloatCameraService;

import app.core.ScreenHelper;
import app.prefs.PreferencesManager;
import app.util.AppUtils;

/**
 * The getters overridden below hand FloatCameraControlImpl the views inflated in initViews.
 */
public class FloatCameraControlView extends FloatCameraControlImpl {

    public RoundLinearLayout mRootLayout;
    public RoundFrameLayout mCameraFrame;
    public QMUIFloatLayout mButtonLayout;
    /**
     * mCaptureButton is disabled from recording start until recording stops or the camera opens
     * again.
     */
    public View mCaptureButton, mHelpButton, mToggleButton;
    public View leftDrag, rightDrag;
    /**
     * Every callback changes these two icons in the same way, so they always show the same image
     * and blink state.
     */
    public ImageView mRecordIcon, mRecordIconAlt;

    /**
     * Assigned only in setupCameraView, which runs on every attach, so each attach replaces it
     * with a new preview.
     */
    public FloatCameraView cameraView;
    public int orientation;
    public Facing facing;
    public boolean autoRecord;

    /**
     * Supplies the screen width for the left or right half test in the drag callbacks.
     */
    public ScreenHelper screenHelper;
    /**
     * Removed in onDetachedFromWindow, so a hide still pending when the panel is detached never
     * runs.
     */
    public Runnable hideTask;
    /**
     * A single instance is shared by both icons, so they fade in step. Alpha runs from 0.1 to 1.0
     * over 1000 ms and then back, so one full pulse takes 2 s and repeats until cleared.
     */
    public AlphaAnimation mBlinkAnimation;

    public FloatCameraControlView(Context context, int orientation, Facing facing, boolean autoRecord) {
        super(context);
        this.orientation = orientation;
        this.facing = facing;
        this.autoRecord = autoRecord;

        // orientation, facing and autoRecord are only stored here. They reach the camera when
        // setupCameraView builds it on attach.
        screenHelper = new ScreenHelper(context);
        initViews(context);

        hideTask = () -> {
            // The window is looked up by tag when the task fires, so the task acts on whichever
            // window holds the tag at that moment and does nothing if it is gone or already
            // hidden.
            FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraView");
            if (window != null && window.isShowing()) {
                window.hide();
            }
        };

        mBlinkAnimation = new AlphaAnimation(0.1f, 1.0f);
        mBlinkAnimation.setDuration(1000);
        mBlinkAnimation.setRepeatCount(Animation.INFINITE);
        mBlinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void setSideOpen(boolean isSideLeft) {
        super.setSideOpen(isSideLeft);
        // Runs after the base class has opened the side. The camera window is then minimized in
        // hide-preview mode or moved to the top-left corner otherwise, and either way its left
        // corners go square and its right ones round.
        FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraView");
        // When the preview window is absent or not showing, only the base class's side change
        // takes effect.
        if (window != null && window.isShowing()) {
            if (PreferencesManager.getInstance().isFloatCameraHidePreview()) {
                window.minimize();
            } else {
                window.updatePosition(0, 0);
            }
            cameraView.swapCorners(false);
        }
    }

    /**
     * Builds the preview and registers its window under TAG_FloatCameraView. onAttachedToWindow
     * calls this and then shows the window by that tag, so the tag string must match in both
     * places.
     */
    public final void setupCameraView(Context context) {
        cameraView = new FloatCameraView(context, this.orientation, this.facing, this.autoRecord);
        cameraView.setCameraStatusListener(new FloatCameraView.CameraStatusListener() {
            @Override
            public void onCameraClosed() {
                // Closing only clears the blinking and shows the idle icon. The capture button
                // keeps whatever enabled state it had.
                mRecordIcon.clearAnimation();
                mRecordIconAlt.clearAnimation();
                mRecordIcon.setImageResource(R.drawable.smallvideo_takephoto);
                mRecordIconAlt.setImageResource(R.drawable.smallvideo_takephoto);
            }

            @Override
            public void onRecordingStarted() {
                // Capture stays disabled for the whole recording and is re-enabled on either stop
                // or when the camera opens.
                mCaptureButton.setEnabled(false);
                mRecordIcon.setImageResource(R.drawable.icon_stop);
                mRecordIconAlt.setImageResource(R.drawable.icon_stop);
                mRecordIcon.startAnimation(mBlinkAnimation);
                mRecordIconAlt.startAnimation(mBlinkAnimation);
            }

            @Override
            public void onRecordingStopped() {
                mCaptureButton.setEnabled(true);
                mRecordIcon.clearAnimation();
                mRecordIconAlt.clearAnimation();
                mRecordIcon.setImageResource(R.drawable.icon_start);
                mRecordIconAlt.setImageResource(R.drawable.icon_start);
            }

            @Override
            public void onCameraOpened() {
                // Opening sets the start icon without clearing any animation, and it re-enables
                // capture.
                mCaptureButton.setEnabled(true);
                mRecordIcon.setImageResource(R.drawable.icon_start);
                mRecordIconAlt.setImageResource(R.drawable.icon_start);
            }
        });

        // Read once when the window is built, so a later preference change affects margin and
        // minimize-on-drag only after the next attach. setSideOpen instead reads the preference
        // live.
        boolean hideModeEnable = PreferencesManager.getInstance().isFloatCameraHidePreview();
        FloatWindowManager.builder(context)
                .setView(cameraView)
                .setMargin(AppUtils.dp2px(getContext(), hideModeEnable ? 0.0f : 7.0f))
                .setTag("TAG_FloatCameraView")
                .setMinimizeOnDrag(hideModeEnable)
                .setSide(Gravity.LEFT)
                .setDragListener(new DragListener() {

                    // lastX holds the most recent x seen in onDrag for use in onDragEnd. dragging
                    // stays true from the first onDrag until onDragEnd, so the corner choice is
                    // made once per drag.
                    public int lastX;
                    public boolean dragging;

                    @Override
                    public void onDragStart(int x, int y) {
                        // In hide-preview mode the window shrinks as soon as a drag begins.
                        if (hideModeEnable) {
                            FloatWindow window = FloatWindowManager.getFloatWindow("TAG_FloatCameraView");
                            if (window != null && window.isShowing()) {
                                window.minimize();
                            }
                        }
                    }

                    @Override
                    public void onDrag(int x, int y) {
                        if (cameraView == null) {
                            return;
                        }
                        if (!dragging) {
                            dragging = true;
                            // x is treated as the window's left edge. Example: screen width 1080
                            // gives centerX 540, and view width 300 gives viewCenterX 150. A drag
                            // at x 400 gives 550, which is more than 540, so roundCorners(true) is
                            // called.
                            int centerX = screenHelper.getWidth() / 2;
                            int viewCenterX = cameraView.getWidth() / 2;
                            int realCenterX = x + viewCenterX;
                            cameraView.roundCorners(realCenterX > centerX);
                        }
                        lastX = x;
                    }

                    @Override
                    public void onDragEnd() {
                        // Cleared before the null check, so the next drag always starts a fresh
                        // corner decision.
                        dragging = false;
                        if (cameraView == null) {
                            return;
                        }
                        // Same center test as onDrag, using the last position seen during the
                        // drag.
                        int centerX = screenHelper.getWidth() / 2;
                        int viewCenterX = cameraView.getWidth() / 2;
                        int realCenterX = lastX + viewCenterX;
                        cameraView.squareCorners(realCenterX > centerX);
                    }

                    @Override
                    public void onClick(View view) {
                        // 1 takes a snapshot and 2 toggles recording. Any other value makes a
                        // tap on the preview do nothing.
                        int action = PreferencesManager.getInstance().getFloatCameraClickPreviewOperation();
                        switch (action) {
                            case 1:
                                cameraView.takeSnapshot();
                                break;
                            case 2:
                                cameraView.toggleRecording();
                                break;
                        }
                    }

                })
                .create();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupCameraView(getContext());
        // Relies on setupCameraView having just created a window with this tag.
        FloatWindowManager.getFloatWindow("TAG_FloatCameraView").show();
        if (PreferencesManager.getInstance().isFloatCameraPreviewHideSlide()) {
            // With the hide-slide preference on, the preview is shown and then hidden 1000 ms
            // later.
            postDelayed(hideTask, 1000);
        }

        // In multi-line mode the button area is fixed at three button widths. For example, a
        // button width of 48 px gives 144 px.
        if (!PreferencesManager.getInstance().isFloatCameraControlSingleLine()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mButtonLayout.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.float_camera_button_width) * 3;
            mButtonLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The pending hide is cancelled first, then the preview window is dismissed before the
        // base class detaches.
        removeCallbacks(hideTask);
        FloatWindowManager.dismiss("TAG_FloatCameraView");
        super.onDetachedFromWindow();
    }

    public final void initViews(Context context) {
        // With attachToRoot true the inflater returns this view as root, so each lookup below
        // searches the whole panel.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_float_camera_control, this, true);
        mRootLayout = contentView.findViewById(R.id.rlt_root_layout);
        mButtonLayout = contentView.findViewById(R.id.qfl_layout);
        mCaptureButton = contentView.findViewById(R.id.rtv_capture);
        mCameraFrame = contentView.findViewById(R.id.fl_camera_frame);
        mHelpButton = contentView.findViewById(R.id.rtv_help);
        mToggleButton = contentView.findViewById(R.id.rtv_toggle);
        leftDrag = contentView.findViewById(R.id.iv_drag_left);
        rightDrag = contentView.findViewById(R.id.iv_drag_right);
        mRecordIcon = contentView.findViewById(R.id.iv_start);
        mRecordIconAlt = contentView.findViewById(R.id.iv_start_alt);
        // The local names are swapped relative to their ids. Because the listener dispatches by
        // id, rtv_start_recording takes a snapshot and rtv_camera toggles recording.
        View mSnapshotButton = contentView.findViewById(R.id.rtv_start_recording);
        View mRecordButton = contentView.findViewById(R.id.rtv_camera);
        View mCloseButton = contentView.findViewById(R.id.rtv_close);

        // All six buttons share one listener that branches on the clicked view's id.
        View.OnClickListener listener = createClickListener();
        mCaptureButton.setOnClickListener(listener);
        mHelpButton.setOnClickListener(listener);
        mToggleButton.setOnClickListener(listener);
        mSnapshotButton.setOnClickListener(listener);
        mRecordButton.setOnClickListener(listener);
        mCloseButton.setOnClickListener(listener);
    }

    @Override
    public RoundLinearLayout getRootView() {
        return mRootLayout;
    }

    @Override
    public View getLeftDrag() {
        return leftDrag;
    }

    @Override
    public View getRightDrag() {
        return rightDrag;
    }

    @Override
    public RoundViewDelegate getRootViewDelegate() {
        // Valid only after initViews has assigned mRootLayout, which the constructor does.
        return getRootView().getDelegate();
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // rtv_capture takes a full picture, while rtv_start_recording takes a
                    // snapshot.
                    case R.id.rtv_capture:
                        cameraView.takePicture();
                        break;
                    case R.id.rtv_close:
                        FloatCameraService.stopService(getContext());
                        break;
                    case R.id.rtv_help:
                        FloatCameraService.startService(getContext(), FloatCameraService.ACTION_SHOW_BLACK_VIEW);
                        break;
                    case R.id.rtv_camera:
                        cameraView.toggleRecording();
                        break;
                    case R.id.rtv_toggle:
                        // This only stores the inverse of the window's current minimized state as
                        // the hide-slide preference. The window itself is not changed here. For
                        // example, a minimized window stores false.
                        boolean isMinimized = FloatWindowManager.getFloatWindow("TAG_FloatCameraView").isMinimized();
                        PreferencesManager.getInstance().setFloatCameraPreviewHideSlide(!isMinimized);
                        break;
                    case R.id.rtv_start_recording:
                        cameraView.takeSnapshot();
                        break;
                }
            }
        };
    }

}
