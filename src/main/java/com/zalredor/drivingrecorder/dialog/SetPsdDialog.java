/*
 * Lets the user create a login password. The set button rejects input shorter than six characters;
 * longer input shows a loading dialog and is passed to the presenter's setPassword. refresh, the
 * RefreshView callback, confirms success with a toast, closes the dialog and then notifies the
 * optional listener. The close button only dismisses.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.presenter.UserActionPresenter;
import app.view.contract.MessageCallback;
import app.view.contract.RefreshView;

/**
 * Description：创建密码界面
 */
public class SetPsdDialog extends AppBaseDlgFrag<MessageCallback> implements RefreshView {

    /**
     * Optional; refresh skips the notification when this is null.
     */
    public OnPsdSetListener successListener;

    public EditText passwordInput; //密码输入框

    public static SetPsdDialog newInstance(OnPsdSetListener listener) {
        SetPsdDialog setPsdDialog = new SetPsdDialog();
        setPsdDialog.successListener = listener;
        return setPsdDialog;
    }


    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closing.
     */
    @Override
    public void refresh() {
        showToast("密码创建成功");
        dismiss();
        if (null != successListener)
            successListener.onSuccess();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.ui_dialog_set_psd;
    }

    @Override
    public MessageCallback createPresenter() {
        return new UserActionPresenter(this);
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        passwordInput = view.findViewById(R.id.set_psd_input);
        View.OnClickListener listener = createClickListener();
        view.findViewById(R.id.set_psd_button).setOnClickListener(listener);
        view.findViewById(R.id.dialog_cancelation_close).setOnClickListener(listener);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.set_psd_button:
                        final String psdText = passwordInput.getText().toString();
                        // The text is not trimmed, so spaces count toward the length. For example,
                        // "12345" is rejected and "123456" is accepted.
                        if (psdText.length() < 6) {
                            showToast("登录密码需大于6位");
                        } else {
                            // 创建密码
                            showLoadingDialog("");
                            // The loading dialog shown just before this is not closed in this
                            // class.
                            getPresenter().setPassword(psdText);
                        }
                        break;
                    case R.id.dialog_cancelation_close:
                        dismiss();
                        break;
                }
            }
        };
    }

    public interface OnPsdSetListener {
        void onSuccess();
    }

}
