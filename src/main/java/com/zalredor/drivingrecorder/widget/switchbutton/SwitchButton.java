/*
 * Draws the whole control in onDraw from isChecked: a pill-shaped track filling the padded bounds
 * and a white circle at one end. CompoundButton's click handling flips the state, and setChecked
 * invalidates so the new state gets drawn.
 */
package com.zalredor.drivingrecorder.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb on the right when
 * checked, grey with it on the left when not. A tap toggles it; the state comes from
 * android:checked in XML and is read with isChecked().
 */
public class SwitchButton extends CompoundButton {
    private static final int CHECKED_COLOR = 0xFF4CD964;
    private static final int UNCHECKED_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick, where CompoundButton toggles the state
        // through setChecked.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The look is drawn here, not by a state drawable, so redraw on every change.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50 x 30 dp unless the layout says otherwise.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 50 dp wish unless the spec is EXACTLY or its AT_MOST limit is
        // smaller; padding is added on top.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // A corner radius of half the track height gives the track fully round ends.
        float radius = track.height() / 2;
        paint.setColor(isChecked() ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb is inset by one fifteenth of the track height: a 30 px track has radius 15 and
        // a thumb radius of 13.
        float thumbRadius = radius - track.height() / 15;
        // Centred one track radius in from the end, so the thumb sits concentric with the track's
        // round end.
        float thumbX = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, track.centerY(), thumbRadius, paint);
    }
}
