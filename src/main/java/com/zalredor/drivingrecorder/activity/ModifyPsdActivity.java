/*
 * Changes the password of a logged-in user or resets it for a user who enters a phone number.
 * "Send code" validates the phone and asks the presenter for a code. On success,
 * onFetchCodeSuccess stores the returned code and starts a countdown that blocks resending.
 * "Confirm" validates all inputs and passes the phone, new password, stored code and typed code to
 * the presenter. onModifySuccess closes the screen, and onDestroy stops a running countdown.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import app.view.contract.ModifyPasswordView;
import app.view.contract.ThirdPartyCallback;

import app.core.AccountManager;

import app.presenter.ResetPasswordPresenter;

import app.rx.ResultCallback;

import app.util.AppUtils;

/**
 * 重置密码
 */
public class ModifyPsdActivity extends AppBaseActivity<ThirdPartyCallback>
    implements ModifyPasswordView {
  /**
   * 手机号
   */
  public String phone;
  /**
   * 验证码
   */
  public String verifyCode;
  /**
   * Decides where the phone number comes from and which labels and views initTitle shows.
   */
  public boolean loggedIn;
  public EditText phoneInput;
  public EditText codeInput;
  public EditText passwordInput;
  public TextView sendCodeButton;
  public Button confirmButton;
  public TextView phoneMaskView;
  /**
   * Held so onDestroy can stop a running countdown.
   */
  public Disposable countdownDisposable;
  public TextView titleView;
  public View passwordGroup;

  @Override
  public int getContentViewLayoutID() {
    return R.layout.activity_modify_psd;
  }

  @Override
  public void initVariables() {
    // Preloaded from the account; checkPhone overwrites it from the input when not logged in.
    phone = AccountManager.getInstance().getTelephone();
    loggedIn = AccountManager.getInstance().isLoggedIn();
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    passwordGroup = findViewById(R.id.cl_password);
    titleView = findViewById(R.id.tv_title_2);
    phoneMaskView = findViewById(R.id.tv_mask_phone);
    phoneInput = findViewById(R.id.edit_phone);
    codeInput = findViewById(R.id.edit_code);
    sendCodeButton = findViewById(R.id.tv_send_code);
    confirmButton = findViewById(R.id.btn_confirm);
    passwordInput = findViewById(R.id.edit_password);
    phoneMaskView.setText(AppUtils.maskString(phone, 3, 7));
    passwordInput.addTextChangedListener(createTextWatcher());
    View.OnClickListener listener = createClickListener();
    confirmButton.setOnClickListener(listener);
    sendCodeButton.setOnClickListener(listener);
  }

  public final TextWatcher createTextWatcher() {
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Confirm is enabled only for a non-empty password of at least 6 characters. For example,
        // "12345" disables it and "123456" enables it.
        String password = passwordInput.getText().toString();
        boolean valid = !TextUtils.isEmpty(password);
        valid = valid && password.length() >= 6;
        confirmButton.setEnabled(valid);
      }
    };
  }

  public final View.OnClickListener createClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.tv_send_code:
            // For a logged-in user this always passes and the stored account phone is used.
            boolean validPhone = checkPhone();
            if (validPhone) {
              showLoadingDialog("");
              getPresenter().requestCode(phone);
            }
            break;
          case R.id.btn_confirm:
            boolean isValid = checkInputs();
            if (isValid) {
              String code = codeInput.getText().toString();
              String pwd = passwordInput.getText().toString();
              showLoadingDialog("");
              // Passes both the code returned by the fetch and the code the user typed.
              getPresenter().changePassword(phone, pwd, verifyCode, code);
            }
            break;
        }
      }
    };
  }

  /**
   * 校验手机号
   */
  public final boolean checkPhone() {
    if (!loggedIn) {
      // The number is re-read from the field on every check, so confirm uses whatever the field
      // holds at that moment.
      phone = phoneInput.getText().toString();
      if (!AppUtils.isPhoneNumber(phone)) {
        showToast("请输入正确的手机号码");
        return false;
      }
    }
    return true;
  }

  /**
   * 校验输入
   */
  public final boolean checkInputs() {
    boolean validPhone = checkPhone();
    if (!validPhone) {
      return false;
    }
    String code = codeInput.getText().toString();
    // A code must have been fetched in this session before confirming.
    if (TextUtils.isEmpty(verifyCode)) {
      showToast("请先获取手机验证码");
      return false;
    }
    if (TextUtils.isEmpty(code)) {
      showToast("请输入手机验证码");
      return false;
    }
    String pwd = passwordInput.getText().toString();
    // Only emptiness is checked here; the 6-character minimum is enforced by disabling the confirm
    // button.
    if (TextUtils.isEmpty(pwd)) {
      showToast("请输入登录密码");
      return false;
    }
    return true;
  }

  @Override
  public void onFetchCodeSuccess(String code) {
    verifyCode = code;
    showToast("验证码已发送");
    // 0 tells startCountdown to use the configured wait time.
    startCountdown(0);
    codeInput.requestFocus();
  }

  public final void startCountdown(int seconds) {
    // A zero argument falls back to the configured wait time.
    if (seconds == 0) {
      seconds = getResources().getInteger(R.integer.config_wait_code_time);
    }
    final int total = seconds;
    // interval emits 0, 1, 2… once a second on the main thread, and take stops after `seconds`
    // ticks. With total 60, doOnSubscribe shows "60秒", ticks 0…59 show 59…0, then onComplete
    // re-enables the button as "重发".
    Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .take(seconds)
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(total + "秒");
          }
        })
        .subscribe(new ResultCallback<Long>() {

          @Override
          public void onSubscribe(Disposable disposable) {
            // Stored so the timer can be disposed when the screen is destroyed.
            countdownDisposable = disposable;
          }

          @Override
          public void onNext(Long aLong) {
            if (sendCodeButton != null) {
              sendCodeButton.setText((total - aLong - 1) + "秒");
            }
          }

          @Override
          public void onError(Throwable throwable) {

          }

          @Override
          public void onComplete() {
            if (sendCodeButton != null) {
              sendCodeButton.setEnabled(true);
              sendCodeButton.setText("重发");
            }
          }
        });
  }

  @Override
  public void onModifySuccess() {
    if (loggedIn) {
      showToast("密码修改成功");
    } else {
      showToast("密码重置成功");
    }
    finish();
  }

  @Override
  public ThirdPartyCallback createPresenter() {
    return new ResetPasswordPresenter(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Disposable disposable = this.countdownDisposable;
    // Disposes only while the countdown is still active.
    if (disposable != null && !disposable.isDisposed()) {
      this.countdownDisposable.dispose();
    }
  }

  @Override
  public void onFirstVisible() {
    super.onFirstVisible();
    initTitle();
  }

  public final void initTitle() {
    LinearLayout layout = findViewById(R.id.ll_title);
    // Lets the title bar pad itself for the system bars.
    layout.setFitsSystemWindows(true);
    TextView titleView = findViewById(R.id.tv_title_1);
    if (loggedIn) {
      confirmButton.setText("修改密码");
      titleView.setText("修改密码");
      // Logged-in users do not see the group with id cl_password.
      passwordGroup.setVisibility(View.INVISIBLE);
    } else {
      confirmButton.setText("重置密码");
      titleView.setText("重置密码");
      // Without login, the second title and the masked phone are hidden and the phone input is
      // used instead.
      this.titleView.setVisibility(View.INVISIBLE);
      phoneMaskView.setVisibility(View.GONE);
    }
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }
}
