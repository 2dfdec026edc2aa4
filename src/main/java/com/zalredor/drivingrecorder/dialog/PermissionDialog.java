/*
 * Confirmation dialog that shows a prepared styled message with a setup and a cancel button and
 * reports the choice to a PermissionCallback. newInstance stores the message and callback in plain
 * fields, initViews puts the message on screen and wires both buttons to one listener, and each
 * button notifies the callback, if there is one, then dismisses.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

/**
 * 权限提示对话框
 */
public class PermissionDialog extends AppBaseDlgFrag {

    private PermissionCallback callback;
    private SpannableStringBuilder message;

    /**
     * Message and callback are set as fields, not as arguments, so they exist only on the instance
     * built here; initViews passes the saved state to dismissIfRecreated before using them.
     */
    public static PermissionDialog newInstance(SpannableStringBuilder message, PermissionCallback callback) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.callback = callback;
        dialog.message = message;
        return dialog;
    }

    @Override
    public Object createPresenter() {
        // No presenter is used; every action goes straight to the callback.
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_permission;
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        Button button = (Button) findViewFromLayout(parentView, R.id.btn_setup);
        TextView tvMsg = (TextView) findViewFromLayout(parentView, R.id.tv_message);
        tvMsg.setText(message);

        // 点击事件
        View.OnClickListener clickListener = createClickListener();
        button.setOnClickListener(clickListener);
        parentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    @Override
    public void setupWindowAttr(View contentView) {
        super.setupWindowAttr(contentView);
        getDialog().getWindow().setWindowAnimations(R.style.BottomAnimBase);
        // Back can cancel the dialog but touching outside cannot; in this class only the cancel
        // button calls callback.onCancel.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        // A null callback is allowed; the dialog still dismisses.
                        if (callback != null) {
                            callback.onCancel();
                        }
                        dismiss();
                        break;
                    case R.id.btn_setup:
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        dismiss();
                        break;
                    default:
                        break;

                }
            }
        };
    }

    /**
     * 对话框回调
     */
    public static abstract class PermissionCallback {
        /**
         * onConfirm must be implemented; onCancel defaults to doing nothing, so callers override
         * it only when cancellation matters.
         */
        public abstract void onConfirm();

        public void onCancel() {

        }
    }
}
