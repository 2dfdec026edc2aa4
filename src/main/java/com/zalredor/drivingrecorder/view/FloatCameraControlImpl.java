/*
 * Abstract base for a floating camera control panel whose subclasses supply two drag strips and a
 * RoundViewDelegate for the root's corners. Corner rounding and the drag strips follow the screen
 * edge the panel sits at: onDragChanged and setSideOpen square the corners on one side and animate
 * the strips, moving dragWidth from one strip to the other. On attach, button visibility is read
 * from a bitmask preference, and every touch is passed to an optional TouchEventListener before
 * normal dispatch.
 */
package com.zalredor.drivingrecorder.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalredor.drivingrecorder.R;

import com.flyco.roundview.RoundViewDelegate;

import app.prefs.PreferencesManager;

import app.util.AppUtils;

public abstract class FloatCameraControlImpl extends FrameLayout{

    public interface TouchEventListener {
        void dispatchTouchEvent(MotionEvent event);
    }

    private int cornerRadius;
    /**
     * Width a drag strip takes when fully shown, read from the dp_20 dimension; the field
     * initializer runs after the FrameLayout constructor, so getResources is available here.
     */
    protected int dragWidth = getResources()
            .getDimensionPixelSize(R.dimen.dp_20);
    private TouchEventListener touchEventListener;

    public FloatCameraControlImpl(Context context) {
        super(context);
        cornerRadius = AppUtils.dp2px(context, 10);
    }

    /**
     * right rounds the right corners, otherwise the left. The other side is left unchanged. Does
     * nothing without a delegate.
     */
    public void roundCorners(boolean right) {
        RoundViewDelegate viewLayerCompat = getRootViewDelegate();
        if (viewLayerCompat == null) {
            return;
        }
        if (right) {
            viewLayerCompat.setCornerRadius_TR(cornerRadius);
            viewLayerCompat.setCornerRadius_BR(cornerRadius);
        } else {
            viewLayerCompat.setCornerRadius_TL(cornerRadius);
            viewLayerCompat.setCornerRadius_BL(cornerRadius);
        }
    }

    public void toggleRecording() {
        // callback
    }

    public void takeSnapshot() {
        // callback
    }

    protected abstract View getLeftDrag();
    protected abstract View getRightDrag();
    protected abstract RoundViewDelegate getRootViewDelegate();

    /**
     * The strip animation runs even when no delegate exists; only the corner changes need one.
     */
    public void onDragChanged(boolean right, int x, int screenWidth) {
        animateDragWidth(right);

        RoundViewDelegate viewLayerCompat = getRootViewDelegate();
        if (viewLayerCompat == null) {
            return;
        }
        int width = getWidth();
        // At most one branch applies. Right corners go square when on the right and width plus x
        // reaches screenWidth. Left corners go square when x is 0 or less.
        if (right && (width + x) >= screenWidth) {
            viewLayerCompat.setCornerRadius_TR(0);
            viewLayerCompat.setCornerRadius_BR(0);
        } else if (x <= 0) {
            viewLayerCompat.setCornerRadius_TL(0);
            viewLayerCompat.setCornerRadius_BL(0);
        }
    }

    /**
     * Open squares the right corners, rounds the left ones and gives the drag width to the left
     * strip; closed mirrors all of this onto the other side.
     */
    public void setSideOpen(boolean open) {
        RoundViewDelegate viewLayerCompat = getRootViewDelegate();
        if (open) {
            if (viewLayerCompat != null) {
                viewLayerCompat.setCornerRadius_TR(0);
                viewLayerCompat.setCornerRadius_BR(0);
                viewLayerCompat.setCornerRadius_TL(cornerRadius);
                viewLayerCompat.setCornerRadius_BL(cornerRadius);
            }
            animateDragWidth(true);
        } else {
            if (viewLayerCompat != null) {
                viewLayerCompat.setCornerRadius_TL(0);
                viewLayerCompat.setCornerRadius_BL(0);
                viewLayerCompat.setCornerRadius_TR(cornerRadius);
                viewLayerCompat.setCornerRadius_BR(cornerRadius);
            }
            animateDragWidth(false);
        }
    }

    private void updateButtonVisibility() {
        // Each bit enables one button: 0x1 reset camera, 0x2 tv_stop_record_and_llie, 0x4 show
        // window, 0x8 stop recorder, 0x10 toggle lock. For example 0x5 shows the show-window and
        // reset-camera buttons and hides the other three.
        int show = PreferencesManager.getInstance()
                .getFloatCameraControlBtnShow();
        findViewById(R.id.ib_show_window).setVisibility((show & 0x4) > 0 ?
                            VISIBLE : GONE);
        findViewById(R.id.tv_stop_recorder).setVisibility((show & 0x8) > 0 ?
                            VISIBLE : GONE);
        findViewById(R.id.ib_toggle_lock).setVisibility((show & 0x10) > 0 ?
                            VISIBLE : GONE);
        findViewById(R.id.tv_stop_record_and_llie).setVisibility((show & 0x2) > 0
                            ? VISIBLE : GONE);
        findViewById(R.id.tv_reset_camera).setVisibility((show & 0x1) > 0 ?
                            VISIBLE : GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes the event; its result is not used and the return value comes
        // from the normal dispatch.
        if (touchEventListener != null) {
            touchEventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnViewEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    private void animateDragWidth(boolean hide) {
        View leftDrag = getLeftDrag();
        View rightDrag = getRightDrag();
        if (leftDrag == null || rightDrag == null) {
            return;
        }
        ViewGroup.LayoutParams leftParams = leftDrag.getLayoutParams();
        ViewGroup.LayoutParams rightParams = rightDrag.getLayoutParams();

        // Skips the animation when the strip that would grow already has full width, so repeated
        // calls for the same side do not restart it from zero.
        if (hide && leftParams.width == dragWidth
                || !hide && rightParams.width == dragWidth) {
            return;
        }

        // Over 200 ms the value runs from 0 to dragWidth; with hide true the left strip grows to
        // dragWidth while the right shrinks to 0, and false does the reverse, so the two widths
        // sum to dragWidth on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, dragWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams leftParams = leftDrag.getLayoutParams();
                ViewGroup.LayoutParams rightParams = rightDrag.getLayoutParams();
                if (hide) {
                    leftParams.width = value;
                    rightParams.width = dragWidth - value;
                } else {
                    rightParams.width = value;
                    leftParams.width = dragWidth - value;
                }
                leftDrag.setLayoutParams(leftParams);
                rightDrag.setLayoutParams(rightParams);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility is read again on every attach, so a preference change shows the next time the
        // panel is added.
        updateButtonVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
