/*
 * Test helpers that drive the real login screen and the app's API to put the app into a logged-in
 * or VIP state. logInWithSms builds LoginActivity, asks for a code, reads that code back from
 * TestBackend and submits it. becomeVip calls it, then creates an order, has TestBackend mark it
 * paid and refreshes the user info. Each step blocks on a Screens.waitFor condition, so it runs
 * only after the previous asynchronous reply has changed app state.
 */
package com.zalredor.drivingrecorder;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zalredor.drivingrecorder.activity.LoginActivity;

import org.robolectric.Robolectric;

import api.ApiClient;
import app.core.AccountManager;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import com.zalredor.drivingrecorder.bean.AliOrderBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;

/**
 * Test support: logs a user in the way a person does, through LoginActivity with an SMS code from
 * the backend stand-in. Registers the phone on its first login.
 */
public final class Accounts {
    /**
     * Only static helpers; never instantiated.
     */
    private Accounts() {
    }

    /**
     * Returns the login activity after AccountManager reports a login, so callers can also inspect
     * the screen.
     */
    public static LoginActivity logInWithSms(String phone) {
        // Makes sure the backend exists before the activity issues any request.
        TestBackend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.settle();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // sentCode becomes non-null only once the code request has been answered, so the code can
        // be read back from the backend.
        Screens.waitFor(() -> login.sentCode != null);
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(TestBackend.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        return login;
    }

    /**
     * Logs in, orders a month of VIP through the app's API, has the backend mark the order paid
     * (the test's stand-in for paying) and fetches the user info again, as the app does after paying.
     */
    public static void becomeVip(String phone) {
        logInWithSms(phone);
        // One-element array so the anonymous callback can hand back the order number from another
        // thread.
        final String[] order = new String[1];
        // The token comes from PreferencesManager, where the login just above stored it.
        ApiClient.getApiService().createQrCode(PreferencesManager.getInstance().getLoginToken(), "vip_month")
                .subscribe(new ResultCallback<BaseObjectBean<AliOrderBean>>() {
                    @Override
                    public void onResult(BaseObjectBean<AliOrderBean> bean) {
                        order[0] = bean.data.getOutTradeNo();
                    }
                });
        // Waits for the order reply; without it, markPaid would get null.
        Screens.waitFor(() -> order[0] != null);
        TestBackend.get().markPaid(order[0]);
        MyApplication.getInstance().fetchUserInfo();
        // Returns only after the refreshed user info has reached AccountManager and reports VIP.
        Screens.waitFor(() -> AccountManager.getInstance().hasVip());
    }
}
