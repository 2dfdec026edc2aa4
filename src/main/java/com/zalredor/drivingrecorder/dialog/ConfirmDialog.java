/*
 * Shows a message, then after a delay calls the callback and dismisses itself with no user action.
 * The constructor sets the defaults: an empty message and a delay of 1500 ms. newInstance
 * overrides the delay only when a positive value is given.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

public class ConfirmDialog extends AppBaseDlgFrag {

    public ConfirmCallback callback;
    public String message;
    public long delayMillis;

    public interface ConfirmCallback {
        void onConfirmed();
    }

    public static ConfirmDialog newInstance(String message, long delayMillis, ConfirmCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.callback = callback;
        
        // A delay of zero or less keeps the 1500 ms default, so passing 0 still waits 1.5 seconds.
        if (delayMillis > 0) {
            dialog.delayMillis = delayMillis;
        }

        dialog.message = message;

        return dialog;
    }

    public ConfirmDialog() {
        message = "";
        delayMillis = 1500;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        TextView tvText = view.findViewById(R.id.tvText);

        if (!TextUtils.isEmpty(message)) {
            tvText.setText(message);
        }

        // Back presses and outside taps are ignored, so the timed runnable below is the only way
        // the dialog closes.
        setCancelable(false);
        // Posting on the view runs the task on the main thread after delayMillis, and the callback
        // fires before the dismiss.
        tvText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConfirmed();
                }

                // The app may be in the background by now, with its state saved.
                dismissAllowingStateLoss();
            }
        }, delayMillis);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_confirm;
    }
}
