/*
 * Shows a floating help panel in its own window tagged TAG_ShowHelpView. show() builds and shows
 * that window unless one with the tag is already showing. The view starts transparent and fades in
 * over 300 ms once attached. Its close button dismisses the window and, when the checkbox is
 * ticked, tells PreferencesManager to stop showing the help.
 */
package com.zalredor.drivingrecorder.view;

import floatwindow.FloatWindow;
import floatwindow.FloatWindowManager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalredor.drivingrecorder.R;

import app.prefs.PreferencesManager;

import app.util.ViewAnimations;

public class FloatCameraHelpView extends LinearLayout {

    public CheckBox dontShowAgain;

    public FloatCameraHelpView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.float_window_camera_help, this, true);
        dontShowAgain = view.findViewById(R.id.checkbox);

        View.OnClickListener listener = createClickListener();
        view.findViewById(R.id.rltv_close).setOnClickListener(listener);

        // Starting at alpha 0 gives the fade-in in onAttachedToWindow a transparent starting
        // point.
        setAlpha(0f);
    }

    public void show() {
        FloatWindow window = FloatWindowManager.getFloatWindow("TAG_ShowHelpView");
        // Returns early when the window is already visible, so repeated calls never stack a second
        // help window.
        if (window != null && window.isShowing()) {
            return;
        }
        FloatWindowManager.builder(getContext())
                .setView(this)
                .setTag("TAG_ShowHelpView")
                .setMinimizeOnDrag(true)
                .setSide(Gravity.CENTER_HORIZONTAL)
                .setGravity(Gravity.CENTER)
                .create();
        FloatWindowManager.getFloatWindow("TAG_ShowHelpView").show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewAnimations.fadeIn(this, 300L);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rltv_close) {
                    FloatWindowManager.dismiss("TAG_ShowHelpView");
                    // The checkbox is read at the moment of closing, so only its final state
                    // counts.
                    if (dontShowAgain.isChecked()) {
                        PreferencesManager.getInstance().dismissFloatCameraControlHelp();
                    }
                }
            }
        };
    }

}
