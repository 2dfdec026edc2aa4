/*
 * Login screen that signs a user in by phone number with either an SMS verification code (the
 * default) or a password, and offers WeChat and QQ login once the agreement box is ticked. Every
 * tap goes through one shared click listener that switches on the view id, validates input, and
 * hands the work to the presenter. The presenter answers through the RegisterView callbacks. A
 * fetched code is stored in sentCode and starts a countdown that keeps the get-code button
 * disabled, a failed fetch re-enables it, and a successful login returns RESULT_OK and closes. The
 * isPasswordLogin flag decides both which layout refreshLoginMode shows and which presenter login
 * call the login button makes.
 */
package com.zalredor.drivingrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import listener.TextWatcherAdapter;

import app.view.contract.AccountCallback;
import app.view.contract.RegisterView;

import app.core.Navigator;

import app.presenter.LoginPresenter;

import app.rx.ResultCallback;

import app.util.AppUtils;

/**
 * The presenter is created by createPresenter as a LoginPresenter bound to this view, and is
 * reached everywhere through getPresenter().
 */
public class LoginActivity extends AppBaseActivity<AccountCallback> implements RegisterView {

    public EditText etPhone;
    public EditText etPassword;
    public TextView tvForgotPassword;

    public View layoutPasswordLogin;
    public View layoutCodeLogin;

    public EditText etVerifyCode;
    public TextView tvGetCode;

    public Button btnLogin;

    /**
     * Every login path checks this box before calling the presenter: WeChat, QQ, password and SMS
     * code. Fetching a code does not check it.
     */
    public CheckBox cbAgreement;

    /**
     * true：密码登录
     * false：验证码登录
     */
    public boolean isPasswordLogin;

    /** 获取验证码成功后服务端返回的验证码 */
    public String sentCode;

    /**
     * Set true in initViews and back to false in onDestroy. Because it is static, it reflects the
     * last instance to change it rather than any one screen.
     */
    public static boolean sIsCreated;

    @Override
    public AccountCallback createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.app_activity_account_login;
    }

    @Override
    public void initVariables() {
        // Code login is the default. initViews never calls refreshLoginMode, so the initial
        // visibility and tab styling come from the layout resource until a tab is tapped.
        isPasswordLogin = false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        sIsCreated = true;

        initTitleBar();

        etPhone = findViewById(R.id.et_phone);

        btnLogin = findViewById(R.id.btn_login);

        etPassword = findViewById(R.id.et_password);
        // The two tab views and tvActionHint are fields declared near the end of the class.
        tvCodeLoginTab = findViewById(R.id.tv_code_login_tab);
        tvPasswordLoginTab = findViewById(R.id.tv_password_login_tab);

        layoutCodeLogin = findViewById(R.id.layout_code_login);
        tvActionHint = findViewById(R.id.tv_action_hint);
        layoutPasswordLogin = findViewById(R.id.layout_password_login);

        tvForgotPassword = findViewById(R.id.tv_forgot_password);

        tvGetCode = findViewById(R.id.tv_get_code);
        etVerifyCode = findViewById(R.id.et_verify_code);
        cbAgreement = findViewById(R.id.cb_agreement);

        View.OnClickListener onClickListener = createClickListener();
        btnLogin.setOnClickListener(onClickListener);
        tvGetCode.setOnClickListener(onClickListener);
        tvCodeLoginTab.setOnClickListener(onClickListener);
        tvPasswordLoginTab.setOnClickListener(onClickListener);
        tvForgotPassword.setOnClickListener(onClickListener);

        findViewById(R.id.tv_user_agreement).setOnClickListener(onClickListener);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(onClickListener);
        findViewById(R.id.btn_qq_login).setOnClickListener(onClickListener);
        findViewById(R.id.btn_wechat_login).setOnClickListener(onClickListener);

        // Only the phone and code fields get the enlarge-and-bold watcher. The password field
        // keeps its layout style.
        etPhone.addTextChangedListener(createFontWatcher(etPhone));
        etVerifyCode.addTextChangedListener(createFontWatcher(etVerifyCode));
    }

    /**
     * Each returned watcher keeps its own bold flag, so the size and paint change only when the
     * field switches between empty and non-empty. For example, typing "1" into an empty field sets
     * 18sp bold, further characters change nothing, and deleting everything restores 15sp regular.
     */
    public final TextWatcher createFontWatcher(final EditText editText) {
        return new TextWatcherAdapter() {
            public boolean bold;

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (bold) {
                        editText.setTextSize(15.0f);
                        editText.getPaint().setFakeBoldText(false);
                        bold = false;
                    }
                } else {
                    if (!bold) {
                        editText.setTextSize(18.0f);
                        editText.getPaint().setFakeBoldText(true);
                        bold = true;
                    }
                }
            }
        };
    }

    /**
     * @noinspection Convert2MethodRef
     */
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_wechat_login:
                        // Third-party login is blocked with a toast until the agreement is ticked,
                        // so the presenter is only reached with consent.
                        if (cbAgreement.isChecked()) {
                            getPresenter().loginWithWeChat();
                        } else {
                            showToast("请先勾选同意协议后再进行微信登录");
                        }
                        break;
                    case R.id.btn_qq_login:
                        if (cbAgreement.isChecked()) {
                            getPresenter().loginWithQq();
                        } else {
                            showToast("请先勾选同意协议后再进行QQ登录");
                        }
                        break;
                    case R.id.tv_get_code:
                        String phone = etPhone.getText().toString();
                        if (AppUtils.isPhoneNumber(phone)) {
                            // Disabling the button before the request stops repeated sends while
                            // it is pending. It comes back through onFetchCodeFailed or when the
                            // countdown completes.
                            tvGetCode.setEnabled(false);
                            getPresenter().sendCode(phone);
                        } else {
                            showToast("请输入有效的手机号");
                        }
                        break;
                    case R.id.btn_login:
                        if (checkInput()) {
                            // The loading dialog is shown only after checkInput passes, so invalid
                            // input never shows it.
                            showLoadingDialog("登录中");
                            if (isPasswordLogin) {
                                getPresenter().loginWithPassword(etPhone.getText().toString(),
                                        etPassword.getText().toString());
                            } else {
                                // The server-returned sentCode is passed alongside the typed code.
                                // checkInput has already guaranteed that it is non-empty.
                                getPresenter().loginWithSmsCode(etPhone.getText().toString(),
                                        etVerifyCode.getText().toString(), sentCode);
                            }
                        }
                        break;
                    case R.id.tv_code_login_tab:
                        // Switching tabs only flips the flag and restyles the screen. Text already
                        // typed in either mode's fields is kept.
                        isPasswordLogin = false;
                        refreshLoginMode();
                        break;
                    case R.id.tv_password_login_tab:
                        isPasswordLogin = true;
                        refreshLoginMode();
                        break;
                    case R.id.tv_forgot_password:
                        Navigator.openModifyPassword(mContext);
                        break;
                    case R.id.tv_user_agreement:
                        Navigator.openUserAgreement(mContext);
                        break;
                    case R.id.tv_privacy_policy:
                        Navigator.openPrivacyPolicy(mContext);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Switches every mode-dependent view from isPasswordLogin, so it must run after the flag
     * changes: the two input layouts, the forgot-password link, the action hint and both tab
     * styles.
     */
    public final void refreshLoginMode() {
        if (isPasswordLogin) {
            tvForgotPassword.setVisibility(View.VISIBLE);
            layoutPasswordLogin.setVisibility(View.VISIBLE);
            layoutCodeLogin.setVisibility(View.GONE);

            tvActionHint.setText(R.string.login_notice_hint);
            tvActionHint.setClickable(true);
            tvActionHint.setTextColor(mRes.getColor(R.color.color_primary));
            tvActionHint.setTextSize(14.0f);
        } else {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the rest of the
            // form does not shift when switching modes.
            tvForgotPassword.setVisibility(View.INVISIBLE);
            layoutPasswordLogin.setVisibility(View.GONE);
            layoutCodeLogin.setVisibility(View.VISIBLE);

            tvActionHint.setText(R.string.login_unreg_hint);
            tvActionHint.setClickable(false);
            tvActionHint.setTextColor(mRes.getColor(R.color.common_text_content));
            tvActionHint.setTextSize(12.0f);
        }
        setTabStyle(tvCodeLoginTab, !isPasswordLogin);
        setTabStyle(tvPasswordLoginTab, isPasswordLogin);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one toast appears. The
     * order is phone, then the mode-specific fields, then the agreement. The phone is only checked
     * for being non-empty here, unlike the get-code path, which uses AppUtils.isPhoneNumber.
     */
    public final boolean checkInput() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            showToast("请输入手机号码");
            return false;
        }

        if (isPasswordLogin) {
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showToast("请输入登录密码");
                return false;
            } else if (password.length() < 6) {
                showToast("登录密码需大于6位");
                return false;
            }
        } else {
            String verifyCode = etVerifyCode.getText().toString();
            // Code login requires a successful fetch in this activity instance first, because
            // sentCode is only set by onFetchCodeSuccess.
            if (TextUtils.isEmpty(sentCode)) {
                showToast("请先获取手机验证码");
                return false;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                showToast("请输入手机验证码");
                return false;
            }
        }

        if (!cbAgreement.isChecked()) {
            // This is the only check that uses the centered toast.
            showToastCenter("请先勾选同意协议后再进行登录");
            return false;
        }

        return true;
    }

    public final void initTitleBar() {
        LinearLayout layoutTitleBar = findViewById(R.id.layout_title_bar);
        // fitsSystemWindows makes the bar take system-window insets as padding, so its content
        // sits below the status bar.
        layoutTitleBar.setFitsSystemWindows(true);
        layoutTitleBar.setBackgroundResource(R.color.color_actionbar_bg);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("登录");

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setImageResource(R.drawable.icon_actionbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Captured in onSubscribe so that onDestroy can stop the countdown and no ticks reach the
     * views after the screen is gone.
     */
    public Disposable countdownDisposable;

    /**
     * A delaySecond of 0 means the resource default code_fetch_time. The interval emits 0, 1, 2…
     * once per second on the main thread, and take(n) completes it after n ticks. With n = 60, the
     * label reads "60秒" at once, then 59 after the first tick (value 0), down to 0 after the 60th
     * tick (value 59). Completion then shows "重发" and re-enables the button.
     */
    public final void startCountdown(int delaySecond) {
        if (delaySecond == 0) {
            delaySecond = getResources().getInteger(R.integer.code_fetch_time);
        }
        final int finalDelaySecond = delaySecond;

        Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(delaySecond)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setText(finalDelaySecond + "秒");
                    }
                })
                .subscribe(new ResultCallback<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long number) {
                        if (tvGetCode != null) {
                            tvGetCode.setText((finalDelaySecond - number - 1) + "秒");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                        if (tvGetCode != null) {
                            tvGetCode.setEnabled(true);
                            tvGetCode.setText("重发");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing ends the interval, so onNext and onComplete will not touch tvGetCode after
        // destruction.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }

        sIsCreated = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade and back animation replace the default exit
        // transition. This applies to every finish, including back and successful login.
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_back);
    }

    public TextView tvCodeLoginTab;
    public TextView tvPasswordLoginTab;
    public TextView tvActionHint;

    /**
     * The selected tab uses the primary color and fake bold, and the other uses the subtitle color
     * and regular weight. refreshLoginMode always calls this for both tabs with opposite values.
     */
    public final void setTabStyle(TextView textView, boolean selected) {
        if (selected) {
            textView.setTextColor(mRes.getColor(R.color.color_primary));
            textView.getPaint().setFakeBoldText(true);
        } else {
            textView.setTextColor(mRes.getColor(R.color.common_text_subtitle));
            textView.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the number is registered, this makes the same SMS-code login call as the login button,
     * reading the current field values and sentCode. When it is not registered, nothing happens.
     */
    public void onIsRegister(boolean isRegister) {
        if (isRegister) {
            getPresenter().loginWithSmsCode(etPhone.getText().toString(),
                    etVerifyCode.getText().toString(), sentCode);
        }
    }

    @Override
    public void onFetchCodeFailed() {
        // 验证码发送失败后，用户可重新发送验证码
        tvGetCode.setEnabled(true);
    }

    @Override
    public void onFetchCodeSuccess(String code) {
        // Stored for checkInput and for the loginWithSmsCode calls, which send it alongside the
        // typed code.
        sentCode = code;
        showToast("验证码已发送");

        // Passing 0 selects the resource default duration. The countdown keeps the button
        // disabled, continuing the disable done at click time.
        startCountdown(0);

        etVerifyCode.requestFocus();
    }

    @Override
    public void onLoginSuccess() {
        // The result is set before finish, so the launching screen receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
