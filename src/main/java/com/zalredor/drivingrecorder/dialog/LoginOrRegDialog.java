/*
 * Bottom-sheet dialog that signs a user in by phone number plus either an SMS code or a password,
 * or through QQ or WeChat. initViews binds the views and routes every click through one listener,
 * which validates input and hands requests to the LoginPresenter; the presenter answers through
 * the RegisterView callbacks. A code must be fetched first: onFetchCodeSuccess stores the returned
 * value in verifyCode and starts the resend countdown, and the SMS login later sends that value
 * along with the typed code. The countdown's Disposable is kept in timerDisposable and disposed in
 * onDestroyView.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.rx.ResultCallback;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.view.contract.AccountCallback;
import app.view.contract.RegisterView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import app.presenter.LoginPresenter;

import app.util.AppUtils;

import listener.TextWatcherAdapter;

/**
 * 登录对话框
 */
public class LoginOrRegDialog extends AppBaseDlgFrag<AccountCallback> implements RegisterView {

    protected ImageView closeButton;                // 关闭按钮
    protected EditText phoneInput;                  // 手机号
    protected TextView fetchCodeButton;             // 获取验证码
    protected EditText codeInput;                   // 验证码
    protected TextView codeLoginTab;                // 验证码登录Tab
    protected TextView passwordLoginTab;            // 密码登录Tab
    protected EditText passwordInput;               // 密码输入框
    protected Button loginButton;                   // 登录按钮
    protected TextView protocolLink;                // 协议链接
    protected CheckBox agreementBox;                // 协议复选框
    protected View passwordPanel;                   // 密码输入面板
    protected View codePanel;                       // 验证码输入面板
    /**
     * Stays null until onFetchCodeSuccess; while it is empty, validateLoginInput refuses SMS-code
     * login, so a fetch must come before any code login.
     */
    protected String verifyCode;                    // 获取验证码成功后返回的值
    /**
     * Handle of the running resend countdown, assigned in the subscriber's onSubscribe and
     * disposed in onDestroyView so the timer stops touching the button once the view is gone.
     */
    protected Disposable timerDisposable;
    /**
     * Defaults to false, so code login is assumed until the password tab is tapped;
     * validateLoginInput and the login click both branch on it.
     */
    protected boolean passwordMode;                 // 是否是密码登录模式

    public LoginOrRegDialog() {
    }

    public static LoginOrRegDialog newInstance() {
        return new LoginOrRegDialog();
    }

    @Override
    public AccountCallback createPresenter() {
        // The presenter gets this dialog as its view, so its results come back through
        // onFetchCodeSuccess, onFetchCodeFailed and onLoginSuccess.
        return new LoginPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_login_reg;
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        phoneInput = parentView.findViewById(R.id.et_phone);
        fetchCodeButton = parentView.findViewById(R.id.tv_fetch_verify_code);
        codeInput = parentView.findViewById(R.id.et_code);
        passwordInput = parentView.findViewById(R.id.et_password);
        codeLoginTab = parentView.findViewById(R.id.tv_login_with_code);
        passwordLoginTab = parentView.findViewById(R.id.tv_login_with_password);
        passwordPanel = parentView.findViewById(R.id.layout_login_pass);
        codePanel = parentView.findViewById(R.id.layout_login_code);
        loginButton = parentView.findViewById(R.id.btn_login);
        protocolLink = parentView.findViewById(R.id.tv_protocol);
        closeButton = parentView.findViewById(R.id.iv_close);
        agreementBox = parentView.findViewById(R.id.cb_agreement);


        // 事件点击
        View.OnClickListener clickListener = createClickListener();

        // One shared listener serves all seven clickable views and dispatches on the view id, so a
        // new button needs both a listener here and a case in createClickListener.
        loginButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        fetchCodeButton.setOnClickListener(clickListener);
        codeLoginTab.setOnClickListener(clickListener);
        passwordLoginTab.setOnClickListener(clickListener);
        parentView.findViewById(R.id.iv_wechat_login).setOnClickListener(clickListener);
        parentView.findViewById(R.id.qq_login_btn).setOnClickListener(clickListener);

        // 输入时要适度地放大
        phoneInput.addTextChangedListener(createTextWatcher(phoneInput));
        // Each call builds its own watcher with its own state, so the phone and code fields
        // enlarge independently; the password field gets no watcher.
        codeInput.addTextChangedListener(createTextWatcher(codeInput));
    }

    @Override
    public void onDestroyView() {
        // The timer may never have started (null) or may already have completed; only a live one
        // is disposed, ending pending ticks before the views are released.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onFetchCodeSuccess(String codeCrypto) {
        // The value from the presenter is kept and later passed to loginWithSmsCode alongside the
        // typed code; startCountdown(0) then uses the configured default length.
        verifyCode = codeCrypto;
        showToast("验证码已发送");
        // 启动倒计时
        startCountdown(0);
        codeInput.requestFocus();
    }

    @Override
    public void onFetchCodeFailed() {
        // Undoes the disable done in the fetch-code click so the user can retry; no countdown runs
        // on failure.
        fetchCodeButton.setEnabled(true);
    }

    @Override
    public void onLoginSuccess() {
        showToast("登录成功");
        dismiss();
    }

    @Override
    public void setupWindowAttr(View contentView) {
        super.setupWindowAttr(contentView);
        Window window = getDialog().getWindow();
        // No decor padding and a transparent background leave only the layout's own drawing
        // visible, anchored at the bottom, full width and height, with the area behind dimmed to
        // half.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.BottomAnimBase;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.BottomAnimBase;
        window.setAttributes(layoutParams);

    }

    /**
     * 校验手机号输入
     */
    private boolean validatePhone() {
        // Shared by the fetch-code click and validateLoginInput; it shows its own toast, so
        // callers just return on false.
        if (!AppUtils.isPhoneNumber(phoneInput.getText().toString())) {
            showToast("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 输入验证
     */
    private boolean validateLoginInput() {
        // Checks run phone first, then the current mode's fields, then the agreement box, and stop
        // at the first failure so only one toast appears.
        if (!validatePhone()) {
            return false;
        }
        // 验证登录方式
        if (passwordMode) {
            // 密码登录
            String pwd = passwordInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请输入登录密码");
                return false;
            } else if (pwd.length() < 6) {
                showToast("登录密码需大于6位");
                return false;
            }
        } else {
            // 验证码登录
            String code = codeInput.getText().toString();
            // The fetched value is checked before the typed code, so a user who typed a code
            // without fetching one is told to fetch first.
            if (TextUtils.isEmpty(verifyCode)) {
                showToast("请先获取手机验证码");
                return false;
            } else if (TextUtils.isEmpty(code)) {
                showToast("请输入手机验证码");
                return false;
            }
        }
        // The agreement is checked only after all field checks pass, and its toast is centred
        // instead of shown with showToast.
        if (!agreementBox.isChecked()) {
            showToastCenter("请先勾选同意协议后再进行登录");
            return false;
        }
        return true;
    }

    /**
     * Marks the active tab with the theme blue and fake bold, the inactive one with secondary gray
     * and normal weight.
     */
    private void setTextEmphasis(TextView view, boolean isAccent) {
        if (isAccent) {
            view.setTextColor(getResources().getColor(R.color.blueThemeColor));
            view.getPaint().setFakeBoldText(true);
        } else {
            view.setTextColor(getResources().getColor(R.color.textDarkGraySecondary));
            view.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * The two panels are always set opposite each other and the tab emphasis follows the same
     * flag, so the visible panel and the highlighted tab always match.
     */
    private void refreshLoginMode() {
        if (passwordMode) {
            passwordPanel.setVisibility(View.VISIBLE);
            codePanel.setVisibility(View.GONE);
        } else {
            passwordPanel.setVisibility(View.GONE);
            codePanel.setVisibility(View.VISIBLE);
        }
        setTextEmphasis(codeLoginTab, !passwordMode);
        setTextEmphasis(passwordLoginTab, passwordMode);
    }

    /**
     * 开启验证码下一次发起的倒计时
     */
    private void startCountdown(int delay) {
        // 0 means use R.integer.verify_code_limit; any other value is used directly as the number
        // of seconds.
        if (delay == 0) {
            // 取默认配置
            delay = getResources().getInteger(R.integer.verify_code_limit);
        }
        final int totalSecond = delay;
        // interval emits 0, 1, 2, ... one per second on the main thread, and take(delay) stops
        // after delay ticks. With delay 60 the button shows 60秒 at subscription, 59秒 after the
        // first tick (aLong 0) and 0秒 on the last tick (aLong 59), then onComplete re-enables it
        // as 重发.
        Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(delay)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs at subscription, before the first tick, so the button is disabled
                        // and shows the full count at once instead of a second later.
                        fetchCodeButton.setEnabled(false);
                        fetchCodeButton.setText(totalSecond + "秒");
                    }
                })
                .subscribe(new ResultCallback<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // 隔秒更新倒计时
                        if (fetchCodeButton != null) {
                            // aLong counts from 0, so subtracting it plus one gives the seconds
                            // left after this tick.
                            fetchCodeButton.setText((totalSecond - aLong - 1) + "秒");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroyView can stop the countdown early.
                        timerDisposable = disposable;
                    }

                    @Override
                    public void onComplete() {
                        if (fetchCodeButton != null) {
                            // After the last tick the button becomes usable again with the resend
                            // text.
                            fetchCodeButton.setEnabled(true);
                            fetchCodeButton.setText("重发");
                        }
                    }
                });
    }

    /**
     * 放大输入框文本
     */
    private TextWatcher createTextWatcher(final EditText field) {
        return new TextWatcherAdapter() {

            // Tracks whether this one field is enlarged, so size and weight change only when the
            // text switches between empty and non-empty, not on every keystroke.
            private boolean emphasized;

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (emphasized) {
                        // 从已经放大到缩小
                        field.setTextSize(15);
                        field.getPaint().setFakeBoldText(false);
                        emphasized = false;
                    }
                } else {
                    // 从原来大小到放大
                    if (!emphasized) {
                        field.setTextSize(18);
                        field.getPaint().setFakeBoldText(true);
                        emphasized = true;
                    }
                }
            }
        };
    }

    /**
     * 创建按钮点击事件
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch by view id; ids not listed do nothing.
                switch (v.getId()) {
                    case R.id.iv_close:
                        dismiss();
                        break;
                    case R.id.tv_fetch_verify_code:
                        // 先验证手机
                        if (validatePhone()) {
                            // Disabled before the request so repeated taps do not send again;
                            // onFetchCodeFailed or the countdown's completion re-enables it.
                            fetchCodeButton.setEnabled(false);
                            showLoadingDialog("");
                            // 通知获取验证码
                            getPresenter().sendCode(phoneInput.getText().toString());
                        }
                        break;
                    case R.id.tv_login_with_code:
                        // 验证码登录
                        passwordMode = false;
                        // Switching tabs keeps what was typed in either panel; only visibility and
                        // tab styling change.
                        refreshLoginMode();
                        break;
                    case R.id.tv_login_with_password:
                        // 密码登录
                        passwordMode = true;
                        refreshLoginMode();
                        break;
                    case R.id.qq_login_btn:
                        // Third-party logins check only the agreement box, not the phone number or
                        // any input field.
                        if (agreementBox.isChecked()) {
                            // 同意协议，可以使用qq登录
                            getPresenter().loginWithQq();
                        } else {
                            showToast("请先勾选同意协议后再进行QQ登录");
                        }
                        break;
                    case R.id.iv_wechat_login:
                        if (agreementBox.isChecked()) {
                            // 使用微信登录
                            getPresenter().loginWithWeChat();
                        } else {
                            showToast("请先勾选同意协议后再进行微信登录");
                        }

                        break;
                    case R.id.btn_login:
                        // The loading dialog is shown only after validation passes;
                        // loginWithSmsCode receives the phone, the typed code and then the fetched
                        // value, in that order.
                        if (validateLoginInput()) {
                            // 登录
                            showLoadingDialog("登录中");
                            if (passwordMode) {
                                // 密码登录
                                getPresenter().loginWithPassword(phoneInput.getText().toString(), passwordInput.getText().toString());
                            } else {
                                // 验证码登录
                                getPresenter().loginWithSmsCode(phoneInput.getText().toString(), codeInput.getText().toString(), verifyCode);
                            }
                        }
                        break;
                }
            }
        };
    }
}
