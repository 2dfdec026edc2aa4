package com.zalredor.drivingrecorder;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zalredor.drivingrecorder.activity.LoginActivity;

import org.robolectric.Robolectric;

import app.core.AccountManager;

/**
 * Test support: logs a user in the way a person does, through LoginActivity with an SMS code from
 * the backend stand-in. Registers the phone on its first login.
 */
public final class Accounts {
    private Accounts() {
    }

    public static LoginActivity logInWithSms(String phone) {
        TestBackend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.settle();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        Screens.waitFor(() -> login.sentCode != null);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(TestBackend.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        return login;
    }
}
