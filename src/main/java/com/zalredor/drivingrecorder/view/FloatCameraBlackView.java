/*
 * Full-screen floating window that hosts a ComponentBlackView, fading itself in when attached and
 * fading out before dismissing its window when the inner view reports exit. Volume key presses are
 * offered to a VolumeKeyListener, which can consume them. Attaching records a timestamp in
 * MyApplication and opens a one-pixel screen through Navigator; detaching clears that timestamp if
 * it is under two seconds old and posts OnePxActCloseEvent on the RxBus.
 */
package com.zalredor.drivingrecorder.view;

import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.rx.event.OnePxActCloseEvent;

import app.core.Navigator;

import app.util.ViewAnimations;

import app.rx.RxBus;

import device.DeviceUtils;

public class FloatCameraBlackView extends FrameLayout {

    /**
     * Tag under which FloatWindowManager stores this window; both exit and show look the window up
     * by this value.
     */
    private static final String TAG_FLOAT_CAMERA_BLACK_VIEW = "TAG_BlackView";

    private Context context;
    private VolumeKeyListener volumeKeyListener;

    public FloatCameraBlackView(Context context, VolumeKeyListener listener) {
        super(context);
        this.context = context;
        setupView(context);
        this.volumeKeyListener = listener;
    }

    private void setupView(Context context) {
        ComponentBlackView cameraBlackView = new ComponentBlackView(context);
        addView(cameraBlackView);

        cameraBlackView.setExitListener(new ComponentBlackView.ExitListener() {
            @Override
            public void onExit() {
                FloatWindow floatWindow = FloatWindowManager
                        .getFloatWindow(TAG_FLOAT_CAMERA_BLACK_VIEW);
                if (floatWindow != null
                        && floatWindow.isShowing()) {
                    // The window is dismissed only after the 300 ms fade ends, and only if a
                    // window under the tag exists and is showing; otherwise exit does nothing.
                    ViewAnimations.fadeOut(FloatCameraBlackView.this, 300L, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            FloatWindowManager.dismiss(TAG_FLOAT_CAMERA_BLACK_VIEW);
                        }
                    });
                }
            }
        });
        // Starts fully transparent so the fade-in in onAttachedToWindow begins from zero alpha.
        setAlpha(0);
    }

    public void showFloatWindow() {
        // The window is sized to the whole screen from DeviceUtils, with index 0 as width and
        // index 1 as height.
        int[] size = DeviceUtils.getScreenSize(context);
        int width = size[0];
        int height = size[1];
        FloatWindowManager
                .builder(context)
                .setView(this)
                .setWidth(width)
                .setHeight(height)
                .setTag(TAG_FLOAT_CAMERA_BLACK_VIEW)
                .setDesktopShow(true)
                .setDraggable(false)
                .setFullScreen(true)
                .create();
        FloatWindowManager
                .getFloatWindow(TAG_FLOAT_CAMERA_BLACK_VIEW)
                .show();
        setFocusableInTouchMode(true); // 必须加上, 否则接收不到监听
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        if (isDown) {
            // Only ACTION_DOWN events of the two volume keys reach the listener; a true return
            // consumes the press, while false, any other key and every up event fall through to
            // normal dispatch.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    && volumeKeyListener != null) {
                if (volumeKeyListener != null
                        && volumeKeyListener.onVolumeDown()) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (volumeKeyListener != null
                        && volumeKeyListener.onVolumeUp()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MyApplication.getInstance().setTimestamp(System.currentTimeMillis());
        Navigator.openOnePixel(context);
        ViewAnimations.fadeIn(this, 300L);
    }

    @Override
    protected void onDetachedFromWindow() {
        long timestamp = MyApplication.getInstance().getTimestamp();
        // Example: attached at time t and detached before t + 2000 ms resets the stored timestamp
        // to 0; a later detach leaves it as set.
        if (timestamp > 0 && (timestamp + 2000) > System.currentTimeMillis()) {
            MyApplication.getInstance().setTimestamp(0);
        }
        RxBus.getInstance().post(new OnePxActCloseEvent());
        super.onDetachedFromWindow();
    }

    public interface VolumeKeyListener {

        /**
         * @return true 即停止事件的分发传递
         */
        boolean onVolumeUp();

        /**
         * @return true 即停止事件的分发传递
         */
        boolean onVolumeDown();
    }
}
