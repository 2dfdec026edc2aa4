/*
 * An image view that passes its enabled and pressed changes to a ViewAlphaHelper, which is built
 * with 0.5f for both of its alpha arguments. The two public setters switch each alpha behaviour on
 * or off.
 */
package com.zalredor.drivingrecorder.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ui.touch.ViewAlphaHelper;

/**
 * 这个 ImageView 主要用于半透明交互。
 */

public class QMUIAlphaImageView extends AppCompatImageView {

    public ViewAlphaHelper alphaViewHelper;

    /**
     * Built on first use, so any of the four callers below can be the first to need it, whatever
     * order they run in.
     */
    private ViewAlphaHelper getAlphaViewHelper() {
        if (alphaViewHelper == null) {
            alphaViewHelper = new ViewAlphaHelper(this, 0.5f, 0.5f);
        }
        return alphaViewHelper;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The base state is updated first, and the helper then applies the alpha for the new
        // enabled value.
        getAlphaViewHelper().applyState(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().updateAlpha(this, pressed);
    }

    public QMUIAlphaImageView(Context context) {
        super(context);
    }

    public QMUIAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIAlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setDisabledAlphaEnabled(changeAlphaWhenDisable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setPressAlphaEnabled(changeAlphaWhenPress);
    }
}
