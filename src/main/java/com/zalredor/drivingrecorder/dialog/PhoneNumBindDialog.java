/*
 * Bottom dialog that binds a phone number to the current account by SMS code. Clicks are routed
 * through one listener to the PhoneBindPresenter, which answers through onFetchCodeSuccess,
 * onFetchCodeFailed, onPhoneRegistered and onBindSuccess. A code request stores the returned value
 * in verifyCode and starts a resend countdown whose Disposable is held in timerDisposable and
 * disposed in onDestroyView; binding needs that stored value plus the typed code. On success the
 * app-wide user info is fetched again before the dialog closes.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.rx.ResultCallback;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.view.contract.BindCallback;
import app.view.contract.LoginView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import app.presenter.PhoneBindPresenter;

import app.util.AppUtils;

/**
 * 手机号绑定对话框
 */
public class PhoneNumBindDialog extends AppBaseDlgFrag<BindCallback> implements LoginView {

    protected ImageView closeButton;                // 关闭按钮
    protected EditText phoneInput;                  // 手机号
    protected TextView fetchCodeButton;             // 获取验证码
    protected EditText codeInput;                   // 验证码
    protected Button bindButton;                   // 绑定按钮
    /**
     * Null until onFetchCodeSuccess; isCodeInputValid refuses to bind while it is empty.
     */
    protected String verifyCode;                    // 获取验证码成功后返回的值
    protected Disposable timerDisposable;

    public PhoneNumBindDialog() {
    }

    public static PhoneNumBindDialog newInstance() {
        return new PhoneNumBindDialog();
    }

    @Override
    public BindCallback createPresenter() {
        return new PhoneBindPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_phone_bind;
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        phoneInput = parentView.findViewById(R.id.et_phone);
        fetchCodeButton = parentView.findViewById(R.id.tv_fetch_verify_code);
        codeInput = parentView.findViewById(R.id.et_code);
        // The bind button uses the id btn_login, so the click switch handles binding under that
        // id.
        bindButton = parentView.findViewById(R.id.btn_login);
        closeButton = parentView.findViewById(R.id.iv_close);


        // 事件点击
        View.OnClickListener clickListener = createClickListener();

        bindButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        // Only these three views get the listener; there is no agreement box or login-mode switch
        // here.
        fetchCodeButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroyView() {
        // Stops a still-running countdown so it no longer updates the button after the view is
        // destroyed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onFetchCodeSuccess(String codeCrypto) {
        // Kept for bindPhone; startCountdown(0) then runs the default configured length.
        verifyCode = codeCrypto;
        showToast("验证码已发送");
        // 启动倒计时
        startCountdown(0);
        codeInput.requestFocus();
    }

    @Override
    public void onFetchCodeFailed() {
        // Re-enables the button disabled in the fetch click; no countdown is started.
        fetchCodeButton.setEnabled(true);
    }

    @Override
    public void onBindSuccess() {
        // Refreshes the app-wide user info before the toast and dismissal.
        MyApplication.getInstance().fetchUserInfo();
        showToast("绑定成功");
        dismiss();
    }

    @Override
    public void onPhoneRegistered() {
        // 绑定失败
        fetchCodeButton.setEnabled(true);
        // The button was re-enabled just before, so another number can be tried; no countdown runs
        // for a registered number.
        showToast("该手机号已被注册，无法绑定");
    }

    @Override
    public void setupWindowAttr(View contentView) {
        super.setupWindowAttr(contentView);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the login dialog, the height wraps the content, so with bottom gravity the dialog
        // sits as a sheet at the bottom over a half-dimmed background.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getAttributes().windowAnimations = R.style.BottomAnimBase;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);

    }

    /**
     * Shows its own toast on failure; used both before a code request and as the first step of
     * isCodeInputValid.
     */
    private boolean isPhoneValid() {
        if (!AppUtils.isPhoneNumber(phoneInput.getText().toString())) {
            showToast("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Order is phone, then the fetched value, then the typed code, stopping at the first failure;
     * unlike the login dialog there is no agreement check.
     */
    private boolean isCodeInputValid() {
        if (!isPhoneValid()) {
            return false;
        }
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请先获取手机验证码");
            return false;
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入手机验证码");
            return false;
        }
        return true;
    }

    /**
     * 开启验证码下一次发起的倒计时
     */
    private void startCountdown(int delay) {
        // 0 selects R.integer.verify_code_limit; other values are taken as seconds.
        if (delay == 0) {
            // 取默认配置
            delay = getResources().getInteger(R.integer.verify_code_limit);
        }
        final int totalSecond = delay;
        // With a 60-second limit the button shows 60秒 at subscription, 59秒 after the first tick
        // (aLong 0), down to 0秒 on the 60th tick (aLong 59), after which onComplete shows 重发 and
        // re-enables it.
        Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(delay)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs at subscription, before the first tick, so the button is locked and
                        // the full count appears at once.
                        fetchCodeButton.setEnabled(false);
                        fetchCodeButton.setText(totalSecond + "秒");
                    }
                })
                .subscribe(new ResultCallback<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // 隔秒更新倒计时
                        if (fetchCodeButton != null) {
                            fetchCodeButton.setText((totalSecond - aLong - 1) + "秒");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Saved so onDestroyView can cut the countdown short.
                        timerDisposable = disposable;
                    }

                    @Override
                    public void onComplete() {
                        if (fetchCodeButton != null) {
                            fetchCodeButton.setEnabled(true);
                            fetchCodeButton.setText("重发");
                        }
                    }
                });
    }

    /**
     * 创建按钮点击事件
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch by view id; the bind button is matched under btn_login.
                switch (v.getId()) {
                    case R.id.iv_close:
                        dismiss();
                        break;
                    case R.id.tv_fetch_verify_code:
                        // 先验证手机
                        if (isPhoneValid()) {
                            // requestCodeIfUnregistered requests the code here. The button is
                            // disabled first so repeated taps do not send again.
                            // onFetchCodeFailed, onPhoneRegistered or the end of the countdown
                            // re-enables it.
                            showLoadingDialog("");
                            fetchCodeButton.setEnabled(false);
                            // 通知获取验证码
                            getPresenter().requestCodeIfUnregistered(phoneInput.getText().toString());
                        }
                        break;
                    case R.id.btn_login:
                        // Loading is shown only after validation passes, so rejected input
                        // produces just a toast.
                        if (isCodeInputValid()) {
                            // bindPhone takes the fetched value before the typed code, the reverse
                            // of the order loginWithSmsCode uses in the login dialog.
                            showLoadingDialog("");
                            // 点击了绑定
                            getPresenter().bindPhone(phoneInput.getText().toString(), verifyCode, codeInput.getText().toString());
                        }
                        break;
                }
            }
        };
    }
}
