/*
 * Asks the user to confirm deleting their account in two taps. The first tap on the confirm
 * button, while it still shows the confirm_disconnect string, only rewrites the button and the
 * message into a final warning. The second tap runs the callback and closes the dialog. The cancel
 * button closes it at any step.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.base.BasePresenter;

public class DeleteUserDialog extends AppBaseDlgFrag {

    public TextView confirmView;           //确认注销按钮
    public TextView messageView;
    /**
     * When null, the second confirm tap does nothing and the dialog stays open.
     */
    public ConfirmCallback callback;

    @NonNull
    public static DeleteUserDialog newInstance(ConfirmCallback callback) {
        DeleteUserDialog dialog = new DeleteUserDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        confirmView = (TextView) findViewFromLayout(rootView, R.id.confirm_btn);
        messageView = (TextView) findViewFromLayout(rootView, R.id.dlg_message);

        View.OnClickListener listener = createClickListener();
        findViewFromLayout(rootView, R.id.cancel_btn).setOnClickListener(listener);
        confirmView.setOnClickListener(listener);
    }

    @Override
    public void setupWindowAttr(View view) {
        // Back press can close the dialog; a tap outside cannot.
        super.setupWindowAttr(view);
        getDialog().getWindow().setWindowAnimations(R.style.alert_dialog_style);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_delete_user;
    }

    @Nullable
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * 创建按钮点击监听事件
     *
     * @return 返回点击事件监听者
     */
    @NonNull
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.cancel_btn) {            //取消
                    dismiss();
                } else if (viewId == R.id.confirm_btn) {        //确认注销
                    // The button's current text is the only record of which step the user has
                    // reached.
                    if (confirmView.getText().toString().equals(getString(R.string.confirm_disconnect))) {
                        confirmView.setText("确认注销");
                        messageView.setText("注销后\n历史行程和会员信息\n将会被删除");
                    } else {
                        if (null != callback) {
                            callback.onConfirm();
                            dismiss();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
