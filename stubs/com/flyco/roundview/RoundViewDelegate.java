/*
 * Stand-in for FlycoRoundView (com.flyco.roundview), which is not served: the part of a round view
 * that draws its background, a GradientDrawable with the fill colour, corner radii and stroke it is
 * given. Sizes are in pixels. The rv_* attributes of a layout, when the app declares them, give
 * the starting values.
 */
package com.flyco.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private int backgroundColor;
    private int cornerRadius;
    private int cornerRadiusTL;
    private int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    private int strokeWidth;
    private int strokeColor;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        if (attrs == null) {
            return;
        }
        boolean given = false;
        int[] values = {0, 0, 0, 0, 0, 0, 0, 0};
        String[] names = {"rv_backgroundColor", "rv_cornerRadius", "rv_cornerRadius_TL", "rv_cornerRadius_TR",
                "rv_cornerRadius_BL", "rv_cornerRadius_BR", "rv_strokeWidth", "rv_strokeColor"};
        for (int i = 0; i < names.length; i++) {
            int attr = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
            if (attr == 0) {
                continue;
            }
            // Reads the rv_* attributes one at a time by name; the library's pressed colours,
            // ripple and half-height radius are not read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            if (a.hasValue(0)) {
                given = true;
                boolean colour = i == 0 || i == 7;
                values[i] = colour ? a.getColor(0, 0) : a.getDimensionPixelSize(0, 0);
            }
            a.recycle();
        }
        backgroundColor = values[0];
        cornerRadius = values[1];
        cornerRadiusTL = values[2];
        cornerRadiusTR = values[3];
        cornerRadiusBL = values[4];
        cornerRadiusBR = values[5];
        strokeWidth = values[6];
        strokeColor = values[7];
        // Without any rv_* attribute the view keeps its own background until a setter runs,
        // whereas the library replaces it on layout.
        if (given) {
            applyBackground();
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyBackground();
    }

    /**
     * Takes pixels; the library's corner and stroke setters take dp and convert them.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        applyBackground();
    }

    public void setCornerRadius_TL(int cornerRadius) {
        this.cornerRadiusTL = cornerRadius;
        applyBackground();
    }

    public void setCornerRadius_TR(int cornerRadius) {
        this.cornerRadiusTR = cornerRadius;
        applyBackground();
    }

    public void setCornerRadius_BL(int cornerRadius) {
        this.cornerRadiusBL = cornerRadius;
        applyBackground();
    }

    public void setCornerRadius_BR(int cornerRadius) {
        this.cornerRadiusBR = cornerRadius;
        applyBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        applyBackground();
    }

    /**
     * One radius rounds every corner; once any single corner is set, each corner takes its own
     * radius instead.
     */
    private void applyBackground() {
        // One plain drawable, without the library's pressed state and ripple.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBL > 0 || cornerRadiusBR > 0) {
            drawable.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
                    cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }
}
