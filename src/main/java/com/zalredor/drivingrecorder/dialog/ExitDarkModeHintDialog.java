/*
 * Shows the dark-mode hint layout with one button that closes it. Back press also closes the
 * dialog, but a tap outside does not. It opens and closes with the alert_dialog_style window
 * animation.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

/**
 * 黑暗模式下的警告
 */

public class ExitDarkModeHintDialog extends AppBaseDlgFrag {

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {

        Button hintButton = (Button) findViewFromLayout(rootView, R.id.hint_btn);

        View.OnClickListener listener = createClickListener();
        hintButton.setOnClickListener(listener);
    }

    @Override
    public void setupWindowAttr(View root) {
        super.setupWindowAttr(root);
        getDialog().getWindow().setWindowAnimations(R.style.alert_dialog_style);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);       //点击外部不关闭
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    /**
     * 创建点击监听器
     *
     * @return 返回点击监听器
     */
    @NonNull
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                // Only hint_btn gets this listener, so this check always matches where it is used.
                if (viewId == R.id.hint_btn) {

                    dismiss();
                }

            }
        };
    }

    /**
     * Takes no arguments and holds no state, so every call gives an independent dialog.
     */
    @NonNull
    public static ExitDarkModeHintDialog newInstance() {
        return new ExitDarkModeHintDialog();
    }

    @Nullable
    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_dark_mode_hint;
    }
}
