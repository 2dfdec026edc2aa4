/*
 * Sets a view's alpha from its enabled and pressed state. The view is held through a
 * WeakReference, so every method does nothing once it has been collected. applyState picks normal
 * or disabled alpha and may also copy the enabled flag onto the held view, while updateAlpha picks
 * pressed, normal or disabled alpha from the state of a possibly different view. The
 * single-argument constructor reads pressed and disabled alpha from QMUI theme attributes; the
 * other takes them directly.
 */
package ui.touch;

import android.view.View;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.R;

import java.lang.ref.WeakReference;

import com.qmuiteam.qmui.util.QMUIResHelper;

public class ViewAlphaHelper {
    public WeakReference<View> viewRef;
    public boolean pressAlphaEnabled = true;
    public boolean disabledAlphaEnabled = true;
    public float normalAlpha = 1.0f;
    public float pressedAlpha = 0.5f;
    public float disabledAlpha = 0.5f;

    public ViewAlphaHelper(@NonNull View view) {
        viewRef = new WeakReference<>(view);
        pressedAlpha = QMUIResHelper.getAttrFloatValue(view.getContext(), R.attr.qmui_alpha_pressed);
        disabledAlpha = QMUIResHelper.getAttrFloatValue(view.getContext(), R.attr.qmui_alpha_disabled);
    }

    public ViewAlphaHelper(@NonNull View view, float pressedAlpha, float disabledAlpha) {
        viewRef = new WeakReference<>(view);
        this.pressedAlpha = pressedAlpha;
        this.disabledAlpha = disabledAlpha;
    }

    public void setPressAlphaEnabled(boolean pressAlphaEnabled) {
        this.pressAlphaEnabled = pressAlphaEnabled;
    }

    public void setDisabledAlphaEnabled(boolean disabledAlphaEnabled) {
        this.disabledAlphaEnabled = disabledAlphaEnabled;
        // Reapplies the state at once so toggling disabled alpha shows on the view without waiting
        // for the next state change.
        View view = viewRef.get();
        if (view != null) {
            applyState(view, view.isEnabled());
        }
    }

    public void applyState(View v, boolean enable) {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        // With disabled alpha off the result is always normalAlpha; with it on, enable false and
        // disabledAlpha 0.5 give 0.5.
        float newAlpha = disabledAlphaEnabled ? (enable ? normalAlpha : disabledAlpha) : normalAlpha;
        // Only when v is another view is the held view's enabled flag synced to enable; when v is
        // the held view its flag is left alone.
        if (v != view) {
            if (view.isEnabled() != enable) {
                view.setEnabled(enable);
            }
        }
        view.setAlpha(newAlpha);
    }

    /**
     * Pressed alpha needs press alpha on, pressed true and v clickable. A disabled v leaves
     * alpha untouched when disabled alpha is off.
     */
    public void updateAlpha(View v, boolean pressed) {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        // v's enabled flag chooses the branch, but the alpha is set on the held view, which may
        // differ from v.
        if (v.isEnabled()) {
            view.setAlpha(pressAlphaEnabled && pressed && v.isClickable() ? pressedAlpha : normalAlpha);
        } else {
            if (disabledAlphaEnabled) {
                view.setAlpha(disabledAlpha);
            }
        }
    }
}
