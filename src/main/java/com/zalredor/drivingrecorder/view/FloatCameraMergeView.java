/*
 * Combines the camera preview and its control buttons in one floating panel. Each attach creates a
 * SelfCameraView, sizes its container from preferences, adds it and opens the camera. Each detach
 * closes, destroys and removes it. Recording, snapshot and picture requests first open a closed
 * camera and then retry after 500 ms. Camera listener callbacks drive the record icons, the
 * recording indicator and the capture button. The static helpers at the end let that listener
 * reach the outer view's members.
 */
package com.zalredor.drivingrecorder.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.flyco.roundview.RoundRelativeLayout;
import com.flyco.roundview.RoundViewDelegate;
import com.otaliastudios.cameraview.controls.Facing;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.service.FloatCameraService;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;

import java.math.BigDecimal;

import app.prefs.PreferencesManager;

import app.util.ToastUtils;

public class FloatCameraMergeView extends FloatCameraControlImpl {

    /**
     * Kept so initCamera can build a new SelfCameraView on every attach.
     */
    public Context context;
    public LayoutInflater inflater;

    public int orientation;
    public Facing facing;
    public boolean autoRecord;

    /**
     * Null until the first attach. toggleRecording, takeSnapshot and takePicture return early
     * while it is null.
     */
    public SelfCameraView selfCameraView;

    public RoundRelativeLayout rootLayout;
    public FrameLayout previewContainer;
    public QMUIFloatLayout buttonLayout;
    /**
     * recordingIndicator is visible only while recording, and animatedView blinks over the same
     * period.
     */
    public View recordingIndicator, animatedView;
    public View captureButton, leftDrag, rightDrag;
    public ImageView recordIcon, recordIconAlt;

    public FloatCameraMergeView(Context context,
                                int orientation,
                                Facing facing,
                                boolean autoRecord) {
        super(context);
        // dragWidth is not declared here, so it is inherited. It is set from a dimension resource
        // before anything else.
        dragWidth = getResources().getDimensionPixelSize(R.dimen.float_camera_drag_width);
        this.orientation = orientation;
        this.facing = facing;
        this.autoRecord = autoRecord;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.fragment_select_camera_dark, this, true);

        rootLayout = contentView.findViewById(R.id.rrl_root_layout);
        previewContainer = contentView.findViewById(R.id.camera);
        recordingIndicator = contentView.findViewById(R.id.camera_recording_indicator);
        animatedView = contentView.findViewById(R.id.animated_view);
        buttonLayout = contentView.findViewById(R.id.qfl_layout);
        captureButton = contentView.findViewById(R.id.rtv_capture);
        leftDrag = contentView.findViewById(R.id.iv_drag_left);
        rightDrag = contentView.findViewById(R.id.iv_drag_right);
        recordIcon = contentView.findViewById(R.id.iv_start);
        recordIconAlt = contentView.findViewById(R.id.iv_start_alt);
    }

    /**
     * Preset 1 selects the vertical default size and 2 the half-screen size, and any other value
     * falls back to the horizontal default. All of them are dp values read from integer resources.
     */
    private void setupCameraPreviewSize(int orientation) {
        int sizeType = PreferencesManager.getInstance().getFloatCameraPreviewSize();
        int width, height;
        switch (sizeType) {
            case 1:
                width = dpToPx(getResources().getInteger(R.integer.float_camera_preview_vertical_default_width));
                height = dpToPx(getResources().getInteger(R.integer.float_camera_preview_vertical_default_height));
                break;
            case 2:
                width = dpToPx(getResources().getInteger(R.integer.float_camera_preview_half_screen_width));
                height = dpToPx(getResources().getInteger(R.integer.float_camera_preview_half_screen_height));
                break;
            default:
                width = dpToPx(getResources().getInteger(R.integer.float_camera_preview_horizontal_default_width));
                height = dpToPx(getResources().getInteger(R.integer.float_camera_preview_horizontal_default_height));
                break;
        }

        Size size = PreferencesManager.getInstance().getFloatModeAspectRatio();
        ViewGroup.LayoutParams lp = previewContainer.getLayoutParams();
        if (size == null) {
            // Without a saved aspect ratio, landscape swaps the two sides.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.height = width;
                lp.width = height;
            } else {
                lp.width = width;
                lp.height = height;
            }
        } else {
            // With a saved ratio, the sum of the preset sides is kept and split by that ratio,
            // whatever the orientation. Example: a preset of 300 by 200 px sums to 500, so a 16:9
            // ratio gives 500*16/25 = 320 wide and 500*9/25 = 180 high, with integer division
            // truncating.
            lp.width = (width + height) * size.getWidth() / (size.getWidth() + size.getHeight());
            lp.height = (width + height) * size.getHeight() / (size.getWidth() + size.getHeight());
        }
        // width now holds the container's final width, so the button row below follows the
        // preview's actual width.
        width = lp.width;
        previewContainer.setLayoutParams(lp);
        if (!PreferencesManager.getInstance().isFloatCameraControlSingleLine()) {
            setViewWidth(buttonLayout, width);
        }

        // number is how many standard buttons fit, and buttonWidth spreads the row evenly among
        // them. Example: width 320 with a 48 px button gives 6 buttons of 53 px each.
        int number = width / getResources().getDimensionPixelSize(R.dimen.float_camera_button_width);
        int buttonWidth = width / number;
        View.OnClickListener listener = createClickListener();
        // The width and the shared click listener go on each direct child of buttonLayout, so
        // clicks dispatch on those children's ids. This runs again on every attach.
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            View childView = buttonLayout.getChildAt(i);
            setViewWidth(childView, buttonWidth);
            childView.setOnClickListener(listener);
        }
    }

    @Override
    public void toggleRecording() {
        if (selfCameraView == null) {
            return;
        }
        if (selfCameraView.isCameraOpened()) {
            selfCameraView.toggleRecording();
        } else {
            // The delayed call fires 500 ms later without checking the camera state again.
            selfCameraView.openCamera();
            // add delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    selfCameraView.toggleRecording();
                }
            }, 500);
        }
    }

    @Override
    public void takeSnapshot() {
        if (selfCameraView == null) {
            return;
        }
        // Same open-then-wait pattern as toggleRecording, ending in takeSnapshot.
        if (selfCameraView.isCameraOpened()) {
            selfCameraView.takeSnapshot();
        } else {
            selfCameraView.openCamera();
            // add delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    selfCameraView.takeSnapshot();
                }
            }, 500);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each slot goes with its hidden button, so the buttons close up over it.
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            ViewGroup slot = (ViewGroup) buttonLayout.getChildAt(i);
            slot.setVisibility(slot.getChildAt(0).getVisibility());
        }
        // A new camera view is created on every attach; onDetachedFromWindow closes, destroys and
        // removes it.
        initCamera();
        selfCameraView.openCamera();
    }

    @Override
    public void onDetachedFromWindow() {
        // Close, destroy and remove run before super, so the next attach starts with an empty
        // container and a new camera.
        selfCameraView.closeCamera();
        selfCameraView.destroyCamera();
        previewContainer.removeView(selfCameraView);
        super.onDetachedFromWindow();
    }

    public final int dpToPx(int dp) {
        // The product is rounded half-up to whole pixels. Example: at density 2.75, 100 dp gives
        // 275 px.
        BigDecimal scale = new BigDecimal(getResources().getDisplayMetrics().density);
        return scale.multiply(new BigDecimal(dp)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public final void initCamera() {
        // The listener is registered and the container sized before the view is added to
        // previewContainer.
        selfCameraView = new SelfCameraView(context);
        selfCameraView.initCamera(orientation, facing);
        selfCameraView.setSelfClickable(false);
        selfCameraView.setupCameraListener(new CameraListener() {

            // Lets auto-recording start only the first time the camera opens, and only when not
            // already recording.
            public boolean first = true;

            @Override
            public void onCameraClosed() {
                recordIcon.clearAnimation();
                recordIconAlt.clearAnimation();
                recordIcon.setImageResource(R.drawable.smallvideo_takephoto);
                recordIconAlt.setImageResource(R.drawable.smallvideo_takephoto);
            }

            @Override
            public void onCameraError(@NonNull CameraException event) {
                // Same icon reset as onCameraClosed.
                onCameraClosed();
            }

            @Override
            public void onVideoRecordingStart() {
                startRecordingUi(FloatCameraMergeView.this);
            }

            @Override
            public void onVideoRecordingEnd() {
                stopRecordingUi(FloatCameraMergeView.this);
            }

            @Override
            public void onCameraOpened(@NonNull CameraOptions frame) {
                if (first) {
                    if (autoRecord && !selfCameraView.isRecording()) {
                        selfCameraView.startRecording();
                    }
                }

                first = false;
                // Every open, not only the first, re-enables capture and shows the start icon.
                captureButton.setEnabled(true);
                recordIcon.setImageResource(R.drawable.icon_start);
                recordIconAlt.setImageResource(R.drawable.icon_start);
            }
        });

        setupCameraPreviewSize(orientation);
        previewContainer.addView(selfCameraView);
    }

    public final void startRecordingAnimation() {
        // A new animation is made on each call and shared by animatedView and both icons. Alpha
        // goes from 0.1 to 1.0 over 1000 ms, reversing endlessly.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animatedView.setAnimation(animation);
        animation.start();
        recordingIndicator.setVisibility(View.VISIBLE);
        recordIcon.setImageResource(R.drawable.icon_stop);
        recordIconAlt.setImageResource(R.drawable.icon_stop);
        recordIcon.startAnimation(animation);
        recordIconAlt.startAnimation(animation);
        // Capture stays disabled until stopRecordingAnimation or the next camera open.
        captureButton.setEnabled(false);
        ToastUtils.showToastText("开始录像");
    }

    public final void stopRecordingAnimation() {
        animatedView.clearAnimation();
        // INVISIBLE rather than GONE, so the indicator keeps its layout space when hidden.
        recordingIndicator.setVisibility(View.INVISIBLE);
        recordIcon.clearAnimation();
        recordIconAlt.clearAnimation();
        recordIcon.setImageResource(R.drawable.icon_start);
        recordIconAlt.setImageResource(R.drawable.icon_start);
        captureButton.setEnabled(true);
        ToastUtils.showToastText("停止录像");
    }

    /**
     * Changes only the width of the view's existing layout params and leaves the height untouched.
     */
    public final void setViewWidth(View view, int newWidth) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = newWidth;
        view.setLayoutParams(lp);
    }

    /**
     * Same open-then-wait pattern as toggleRecording, before taking the picture.
     */
    public final void takePicture() {
        if (selfCameraView == null) {
            return;
        }
        if (selfCameraView.isCameraOpened()) {
            selfCameraView.takePicture();
        } else {
            selfCameraView.openCamera();
            // add delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    selfCameraView.takePicture();
                }
            }, 500);
        }
    }

    public View getCameraView() {
        // Searched by id on each call, not cached.
        return findViewById(R.id.iv_camera_preview);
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
        return rootLayout.getDelegate();
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rtv_capture:
                        // Unlike the two recording buttons, capture is not gated by the isVip
                        // check.
                        takePictureUi(FloatCameraMergeView.this);
                        break;
                    case R.id.rtv_close:
                        FloatCameraService.stopService(getContext());
                        break;
                    case R.id.rtv_help:
                        FloatCameraService.startService(getContext(), FloatCameraService.ACTION_SHOW_BLACK_VIEW);
                        break;
                    case R.id.rtv_camera:
                        // Both recording buttons require ProbationInvalidDialog.isVip(); otherwise
                        // only a toast is shown. rtv_camera routes to toggleRecording and
                        // rtv_start_recording to takeSnapshot.
                        if (ProbationInvalidDialog.isVip()) {
                            toggleRecording();
                        } else {
                            ToastUtils.showToastResId(R.string.without_permission);
                        }
                        break;
                    case R.id.rtv_toggle:
                        // Instead of acting locally, the toggle asks FloatCameraService to switch
                        // the control slide.
                        FloatCameraService.startService(getContext(), FloatCameraService.ACTION_TOGGLE_CONTROL_SLIDE);
                        break;
                    case R.id.rtv_start_recording:
                        if (ProbationInvalidDialog.isVip()) {
                            takeSnapshot();
                        } else {
                            ToastUtils.showToastResId(R.string.without_permission);
                        }
                        break;
                }
            }
        };
    }

    /**
     * These static helpers only pass through to the given view's fields and methods.
     */
    public static boolean isAutoRecord(FloatCameraMergeView view) {
        return view.autoRecord;
    }

    public static SelfCameraView getSelfCameraView(FloatCameraMergeView view) {
        return view.selfCameraView;
    }

    public static View getCaptureButton(FloatCameraMergeView view) {
        return view.captureButton;
    }

    public static ImageView getRecordIcon(FloatCameraMergeView view) {
        return view.recordIcon;
    }

    public static ImageView getRecordIconAlt(FloatCameraMergeView view) {
        return view.recordIconAlt;
    }

    public static void startRecordingUi(FloatCameraMergeView view) {
        view.startRecordingAnimation();
    }

    public static void stopRecordingUi(FloatCameraMergeView view) {
        view.stopRecordingAnimation();
    }

    public static void takePictureUi(FloatCameraMergeView view) {
        view.takePicture();
    }

}
