/*
 * A floating camera window that inflates a rounded frame and builds a SelfCameraView into its
 * preview container each time it is attached to a window, then tears that camera view down on
 * detach. Camera listener callbacks drive the blinking recording indicator and the toasts, and are
 * then passed on to an optional CameraStatusListener. The preview size is read from saved
 * preferences when the camera view is built. Rounding on either side is changed through the root
 * layout's delegate. Recording, snapshot and picture requests first open the camera if it is
 * closed, and act 500 ms later.
 */
package com.zalredor.drivingrecorder.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.flyco.roundview.RoundFrameLayout;
import com.otaliastudios.cameraview.controls.Facing;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;

import java.math.BigDecimal;

import app.prefs.PreferencesManager;

import app.util.AppUtils;
import app.util.ToastUtils;

import device.DeviceUtils;

public class FloatCameraView
        extends FrameLayout {

    /**
     * Forwarded from the camera listener. onCameraOpened fires each time the camera opens, and
     * onCameraClosed fires when it closes or fails, so implementations should return quickly.
     */
    public interface CameraStatusListener {

        /**
         * 录像开始
         */
        public void onRecordingStarted();

        /**
         * 录像结束
         */
        public void onRecordingStopped();

        /**
         * 摄像头已打开
         */
        public void onCameraOpened();

        /**
         * 摄像头已关闭或出错
         */
        public void onCameraClosed();
    }

    public Context context;
    public LayoutInflater layoutInflater;

    public RoundFrameLayout rootLayout;
    public FrameLayout previewContainer;

    public View recordingIndicator;
    public View indicatorBlink;

    //相机参数设置
    public int orientation;
    public Facing facing;
    /**
     * Read only inside the camera listener, and only on the first onCameraOpened that listener
     * receives.
     */
    public boolean autoStart;

    /**
     * Null until the first attach; each attach replaces it with a new instance.
     */
    public SelfCameraView cameraView;

    /**
     * May be null; every callback checks it first. Callbacks read the field when they fire, so a
     * listener set after attach still gets events.
     */
    public CameraStatusListener statusListener;

    //屏幕宽的 1/2处
    public int halfScreenWidth;

    //圆角半径
    public int cornerRadius;

    /**
     * Screen width and corner radius are read once here and do not follow later size or rotation
     * changes.
     */
    public FloatCameraView(Context context,
                           int orientation,
                           Facing facing,
                           boolean autoStart) {
        super(context);

        this.orientation = orientation;
        this.facing = facing;
        this.autoStart = autoStart;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly inflated children.
        View mainView = layoutInflater.inflate(R.layout.float_camera_view, this, true);
        rootLayout = mainView.findViewById(R.id.root);
        previewContainer = mainView.findViewById(R.id.camera_preview_container);
        recordingIndicator = mainView.findViewById(R.id.recording_indicator);
        indicatorBlink = mainView.findViewById(R.id.blink);

        //获取屏幕宽的 1/2处
        halfScreenWidth = DeviceUtils.getScreenWidth(this.context) / 2;

        //设置圆角半径
        cornerRadius = AppUtils.dp2px(this.context, 10);
    }

    /**
     * 根据画面比例，设置摄像头预览窗口大小
     */
    private void setupCameraPreviewSize(int orientation) {

        int width;
        int height;

        //获取摄像头预览画面的尺寸类型
        int previewType = PreferencesManager.getInstance().getFloatCameraPreviewSize();

        // Preference value 1 picks the vertical default size and 2 the half-screen size. Any other
        // value, including unexpected ones, falls through to the horizontal default.
        if (previewType == 1) {
            width = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_vertical_default_width));
            height = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_vertical_default_height));
        } else if (previewType == 2) {
            width = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_half_screen_width));
            height = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_half_screen_height));
        } else {
            width = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_horizontal_default_width));
            height = scaleByDensity(getResources().getInteger(R.integer.float_camera_preview_horizontal_default_height));
        }

        //提供更加详细的信息以设置更加精确合适的摄像头预览大小
        Size realRes = PreferencesManager.getInstance().getFloatModeAspectRatio();

        //预览窗口的布局参数
        FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();

        // With no saved ratio, the configured pair is used as is in portrait and swapped in
        // landscape, so a 300x200 pair becomes 200 wide and 300 high.
        if (realRes == null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ll.height = width;
                ll.width = height;
            } else {
                ll.width = width;
                ll.height = height;
            }
        } else {
            //按长宽之和，依据实际的摄像头预览界面宽高比设置大小
            ll.width = (width + height) * realRes.getWidth()
                    /
                    (realRes.getWidth() + realRes.getHeight());
            // The total width + height is split by the saved ratio with integer division: a
            // 300x200 pair with a 16:9 ratio gives 500*16/25 = 320 wide and 500*9/25 = 180 high.
            // Orientation is ignored in this branch.
            ll.height = (width + height) * realRes.getHeight()
                    /
                    (realRes.getWidth() + realRes.getHeight());
        }

        previewContainer.setLayoutParams(ll);
    }

    /**
     * Multiplies by the display density and rounds the product half-up to whole pixels, so at
     * 2.625 100 becomes 263 and at 1.5 it becomes 150.
     */
    public final int scaleByDensity(int originSize) {
        BigDecimal b = new BigDecimal
                (getResources().getDisplayMetrics().density);

        return b.multiply(new BigDecimal(originSize)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Called from onAttachedToWindow just before openCamera. The preview container's layout params
     * must be FrameLayout.LayoutParams, because setupCameraPreviewSize casts them.
     */
    public final void initCameraView() {
        cameraView = new SelfCameraView(context);
        cameraView.initCamera(orientation, facing);
        cameraView.setSelfClickable(false);
        cameraView.setupCameraListener(new CameraListener() {
            // Auto-start is tried only the first time the camera opens. The flag is cleared on every
            // open, so later opens never start recording.
            public boolean firstFrame = true;

            @Override
            public void onCameraClosed() {
                if (statusListener != null) {
                    statusListener.onCameraClosed();
                }
            }

            @Override
            public void onCameraError(@NonNull CameraException captureEvent) {
                if (statusListener != null) {
                    statusListener.onCameraClosed();
                }
            }

            @Override
            public void onCameraOpened(@NonNull CameraOptions frame) {
                // The isRecording check keeps a second recording from starting if one is already
                // running when the first open arrives.
                if (firstFrame && autoStart && !cameraView.isRecording()) {
                    cameraView.startRecording();
                }

                firstFrame = false;

                if (statusListener != null) {
                    statusListener.onCameraOpened();
                }
            }

            @Override
            public void onVideoRecordingEnd() {
                //视频录像停止
                stopRecordingIndicator();

                //通知
                if (statusListener != null) {
                    statusListener.onRecordingStopped();
                }
            }

            @Override
            public void onVideoRecordingStart() {
                //视频录像开始
                startRecordingIndicator();

                //通知
                if (statusListener != null) {
                    statusListener.onRecordingStarted();
                }
            }
        });

        // The size is applied to the container before the camera view is added to it, so the view
        // is first laid out at the chosen size.
        setupCameraPreviewSize(orientation);

        previewContainer.addView(cameraView);
    }

    /**
     * right picks the right pair of corners (TR, BR), otherwise the left pair, and rounds it.
     * squareCorners zeroes the same pair, and swapCorners zeroes that pair while rounding the other.
     */
    public void roundCorners(boolean right) {
        //设置圆角
        if (right) {
            // getRootView is overridden to return rootLayout, so this sets the RoundFrameLayout's
            // corners and not the window's top view.
            getRootView().getDelegate().setCornerRadius_BR(cornerRadius);
            getRootView().getDelegate().setCornerRadius_TR(cornerRadius);
        } else {
            getRootView().getDelegate().setCornerRadius_BL(cornerRadius);
            getRootView().getDelegate().setCornerRadius_TL(cornerRadius);
        }
    }

    public void squareCorners(boolean right) {
        if (right) {
            getRootView().getDelegate().setCornerRadius_BR(0);
            getRootView().getDelegate().setCornerRadius_TR(0);
        } else {
            getRootView().getDelegate().setCornerRadius_BL(0);
            getRootView().getDelegate().setCornerRadius_TL(0);
        }
    }

    public void swapCorners(boolean right) {
        if (right) {
            getRootView().getDelegate().setCornerRadius_BR(0);
            getRootView().getDelegate().setCornerRadius_TR(0);

            getRootView().getDelegate().setCornerRadius_BL(cornerRadius);
            getRootView().getDelegate().setCornerRadius_TL(cornerRadius);
        } else {
            getRootView().getDelegate().setCornerRadius_BL(0);
            getRootView().getDelegate().setCornerRadius_TL(0);

            getRootView().getDelegate().setCornerRadius_BR(cornerRadius);
            getRootView().getDelegate().setCornerRadius_TR(cornerRadius);
        }
    }

    public final void startRecordingIndicator() {
        // Alpha runs from 0.1 to 1.0 over 1000 ms. With REVERSE and INFINITE it then fades back
        // down, giving one full pulse every 2 seconds until clearAnimation in
        // stopRecordingIndicator.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        indicatorBlink.setAnimation(alphaAnimation);
        alphaAnimation.start();
        recordingIndicator.setVisibility(VISIBLE);

        ToastUtils.showToastText("开始录像");
    }

    public final void stopRecordingIndicator() {
        indicatorBlink.clearAnimation();
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the surrounding
        // views do not move.
        recordingIndicator.setVisibility(INVISIBLE);

        ToastUtils.showToastText("停止录像");
    }

    /**
     * A non-VIP caller gets only a toast, and this happens before any camera is opened. If the
     * camera is closed, it is opened and the toggle is posted 500 ms later on this view, with no
     * check that the open has finished.
     */
    public void toggleRecording() {

        if (!ProbationInvalidDialog.isVip()) {
            ToastUtils.showToastResId(R.string.without_permission);
            return;
        }

        if (cameraView == null)
            return;

        if (cameraView.isCameraOpened()) {
            cameraView.toggleRecording();
        } else {
            cameraView.openCamera();
            //延时执行录像
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the cameraView field when the runnable runs, not when it was posted.
                    cameraView.toggleRecording();
                }
            }, 500);
        }
    }

    /**
     * Same VIP check, null check and 500 ms delay as toggleRecording, but the action performed is
     * takeSnapshot.
     */
    public void takeSnapshot() {
        if (!ProbationInvalidDialog.isVip()) {
            ToastUtils.showToastResId(R.string.without_permission);
            return;
        }

        if (cameraView == null)
            return;

        if (cameraView.isCameraOpened()) {
            cameraView.takeSnapshot();
        } else {
            cameraView.openCamera();
            //延时执行录像
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.takeSnapshot();
                }
            }, 500);
        }
    }

    /**
     * 执行图片拍摄
     */
    public void takePicture() {
        // Unlike toggleRecording and takeSnapshot, this makes no VIP check.
        if (cameraView == null)
            return;

        if (cameraView.isCameraOpened()) {
            cameraView.takePicture();
        } else {
            cameraView.openCamera();
            //延时执行拍摄
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.takePicture();
                }
            }, 500);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach builds a new camera view and listener and adds them to the container, so the
        // first-open auto-start applies again after every attach.
        initCameraView();
        cameraView.openCamera();
    }

    @Override
    public void onDetachedFromWindow() {
        // Closed before being destroyed, then taken out of the container so the next attach's
        // camera view is its only child. This relies on an earlier attach having created
        // cameraView.
        cameraView.closeCamera();
        cameraView.destroyCamera();
        previewContainer.removeView(cameraView);
        super.onDetachedFromWindow();
    }

    /**
     * Returns the inflated RoundFrameLayout rather than the top of the view hierarchy; the corner
     * methods reach its delegate through this.
     */
    @Override
    public RoundFrameLayout getRootView() {
        return rootLayout;
    }

    /**
     * Passing null stops forwarding. The listener may be set before or after attach.
     */
    public void setCameraStatusListener(CameraStatusListener cameraStatusListener) {
        this.statusListener = cameraStatusListener;
    }
}
