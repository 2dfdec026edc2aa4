/*
 * Invites the user to rate the app. One button tries to open an app market and the other closes
 * the dialog. An optional listener is told each time this class's dismiss() runs.
 */
package com.zalredor.drivingrecorder.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

public class GradeFavorDialog extends AppBaseDlgFrag {

    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != dismissListener) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * 传入要关闭的回调
     *
     * @param listener 关闭监听器
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when AppUtils.openAppMarket returns true; otherwise the dialog stays
                // open.
                if (AppUtils.openAppMarket(mContext)) {
                    dismiss();
                }
            }
        });

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void setupWindowAttr(View root) {
        super.setupWindowAttr(root);
        // A tap outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);       //点击外部不关闭
    }

    @NonNull
    public static GradeFavorDialog newInstance() {
        return new GradeFavorDialog();
    }

    @Nullable
    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_grade_favor;
    }
}
