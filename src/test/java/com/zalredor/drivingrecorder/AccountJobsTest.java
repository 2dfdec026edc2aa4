/*
 * Robolectric tests for the account jobs, each run against the test backend with a fresh phone
 * number from newPhone(). The tests type into the real views and tap the real buttons, then wait
 * with Screens.waitFor for toasts, finished activities or AccountManager state. They read SMS
 * codes from TestBackend, and they ask the server for envelope codes through ApiClient to confirm
 * that a token really ended. Setup shortcuts come from Accounts, such as logging in by SMS or
 * becoming VIP, and PreferencesManager.logout() clears the local session while the server account
 * stays.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalredor.drivingrecorder.activity.LoginActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.ModifyPsdActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.activity.UserInfoActivity;
import com.zalredor.drivingrecorder.bean.BaseBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.DeleteUserDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.PhoneNumBindDialog;
import com.zalredor.drivingrecorder.dialog.SetPsdDialog;
import com.zalredor.drivingrecorder.rx.event.LoginChangeEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiClient;
import api.BaseBeanTransformer;
import app.core.AccountManager;
import app.presenter.LoginPresenter;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import app.rx.RxBus;

/**
 * The account jobs from their real starts against the backend stand-in: log in (LoginActivity,
 * LoginOrRegDialog), reset and set the password, the personal centre, the profile with its linked
 * accounts, then the input checks, the server's refusals and an ended session.
 */
public class AccountJobsTest extends AppTestCase {
    /**
     * A static counter, so each test in the run gets a phone number no other test has registered.
     */
    private static int nextPhone = 1000;

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before any test builds an activity that sends requests.
        TestBackend.get();
    }

    @Test
    public void loginFromPersonalCentreWithSmsCodeThenSetPassword() {
        String phone = newPhone();
        // The controller is kept so the centre can be paused while LoginActivity is in front and
        // resumed afterwards, as happens on a device.
        ActivityController<UserActivity> centre = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = centre.get();
        Screens.settle();
        assertTrue(Screens.text(user).contains("未登录"));
        user.findViewById(R.id.ll_info).performClick();
        LoginActivity login = Screens.next(user, LoginActivity.class);
        centre.pause().stop();
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        root.findViewById(R.id.tv_get_code).performClick();
        // sentCode is set once the server has accepted the SMS request, so the code can then be
        // read from TestBackend.
        Screens.waitFor(() -> login.sentCode != null);
        type(root, R.id.et_verify_code, TestBackend.lastSmsCode(phone));
        root.findViewById(R.id.cb_agreement).performClick();
        root.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not pass results between activities by itself, so LoginActivity's
        // RESULT_OK is handed to the centre by hand.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        centre.restart().resume();
        // Resuming after an SMS login, for an account that has no password yet, opens
        // SetPsdDialog.
        Screens.waitFor(() -> user.getSupportFragmentManager().findFragmentByTag("SetPsdDialog") != null);
        assertEquals(AccountManager.getInstance().getInviteCode(), user.inviteCodeText.getText().toString());
        SetPsdDialog setPsd = Screens.dialog(user, SetPsdDialog.class);
        type(setPsd.getDialog().getWindow().getDecorView(), R.id.set_psd_input, "secret1");
        setPsd.getDialog().findViewById(R.id.set_psd_button).performClick();
        Screens.waitFor(() -> "密码创建成功".equals(toast()));
    }

    @Test
    public void forgottenPasswordResetWithSmsCodeThenPasswordLogin() {
        String phone = newPhone();
        Accounts.logInWithSms(phone);
        // The account exists on the server, but the app is logged out, so LoginActivity starts
        // signed out.
        PreferencesManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        root.findViewById(R.id.tv_password_login_tab).performClick();
        root.findViewById(R.id.tv_forgot_password).performClick();

        ModifyPsdActivity reset = Screens.next(login, ModifyPsdActivity.class);
        View form = reset.getWindow().getDecorView();
        type(form, R.id.edit_phone, phone);
        form.findViewById(R.id.tv_send_code).performClick();
        Screens.waitFor(() -> reset.verifyCode != null);
        type(form, R.id.edit_code, TestBackend.lastSmsCode(phone));
        type(form, R.id.edit_password, "newpass1");
        form.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(reset::isFinishing);
        assertEquals("密码重置成功", toast());

        // These views belong to LoginActivity's window, which is still on the password tab after
        // the reset screen has finished.
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_password, "newpass1");
        root.findViewById(R.id.cb_agreement).performClick();
        root.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(login::isFinishing);
        Screens.waitFor(() -> phone.equals(AccountManager.getInstance().getTelephone()));
    }

    @Test
    public void loginDialogFromHomeWithSmsCode() {
        String phone = newPhone();
        // With every permission granted and overlays allowed, the home screen's permission button
        // goes on to the login dialog instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(R.id.btn_ensure_permissions).performClick();
        Screens.settle();
        LoginOrRegDialog dialog = Screens.dialog(main, LoginOrRegDialog.class);
        View root = dialog.getDialog().getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        root.findViewById(R.id.tv_fetch_verify_code).performClick();
        Screens.waitFor(() -> "验证码已发送".equals(toast()));
        type(root, R.id.et_code, TestBackend.lastSmsCode(phone));
        root.findViewById(R.id.cb_agreement).performClick();
        root.findViewById(R.id.btn_login).performClick();
        // getDialog() becomes null once the dialog has dismissed itself after a successful login.
        Screens.waitFor(() -> dialog.getDialog() == null);
        assertEquals("登录成功", toast());
        Screens.waitFor(() -> phone.equals(AccountManager.getInstance().getTelephone()));
    }

    /** No WeChat or QQ app on the device: sign-in and binding through them end without an account change. */
    @Test
    public void weChatAndQqSignInFailWithoutTheirApps() {
        // The agreement is ticked first, so the WeChat and QQ buttons get past the agreement check
        // and fail only because the apps are missing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cb_agreement).performClick();
        login.findViewById(R.id.btn_wechat_login).performClick();
        login.findViewById(R.id.btn_qq_login).performClick();
        Screens.settle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());

        Accounts.logInWithSms(newPhone());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // mUserInfo is filled when the profile request returns, and the bind rows are only valid
        // after that.
        Screens.waitFor(() -> info.mUserInfo != null);
        info.findViewById(R.id.rowQqBind).performClick();
        Screens.settle();
        // Without the QQ app, binding fails with this toast, and the row still offers to bind.
        assertEquals("获取信息错误", toast());
        assertEquals("去绑定", info.mTvQqBind.getText().toString());
    }

    @Test
    public void personalCentreShowsVipAndInviteCodeAndLogsOut() {
        Accounts.becomeVip(newPhone());
        // The token is kept so the server can be asked about it after the logout.
        String token = PreferencesManager.getInstance().getLoginToken();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.waitFor(() -> user.inviteCodeLayout.getVisibility() == View.VISIBLE);
        // 30 * 86400000L = 2,592,000,000 ms, which is more than int can hold, hence the long
        // literal. The expiry is expected exactly 30 days from now.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("会员已开通", user.membershipText.getText().toString());
        assertEquals("有效期至" + end, user.expireText.getText().toString());
        assertEquals("续费", user.actionText.getText().toString());

        user.findViewById(R.id.ll_invite_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) user.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the invite code row copies the code to the clipboard.
        assertEquals(AccountManager.getInstance().getInviteCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        user.findViewById(R.id.btn_logout).performClick();
        Screens.settle();
        // The negative button of CustomDialog is the one that confirms the logout.
        Screens.dialog(user, CustomDialog.class).getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.waitFor(() -> "账号已退出".equals(toast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(Screens.text(user).contains("未登录"));
        // Code 2 means the server has ended the session, so logging out in the app also signed the
        // token out on the server.
        assertEquals(2, serverCode(token));
    }

    @Test
    public void nicknameSavedAndShownInPersonalCentre() {
        Accounts.logInWithSms(newPhone());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.ll_info).performClick();
        UserInfoActivity info = Screens.next(user, UserInfoActivity.class);
        Screens.waitFor(() -> info.mUserInfo != null);
        // The nickname is set straight on the field, and the tvLogout view is the one that saves
        // the profile.
        info.mEtUsersName.setText("老司机");
        info.findViewById(R.id.tvLogout).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("保存成功", toast());
        Screens.waitFor(() -> "老司机".equals(user.nicknameText.getText().toString()));
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        Accounts.logInWithSms(newPhone());
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes in the cache directory show as "2.00KB" (2048 / 1024 = 2).
            out.write(new byte[2048]);
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("2.00KB", info.mTvCacheSize.getText().toString());
        info.findViewById(R.id.btnClearCache).performClick();
        // Clearing updates the label at once and deletes the file.
        assertEquals("0B", info.mTvCacheSize.getText().toString());
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());
    }

    @Test
    public void deleteAccountAfterSecondConfirmation() {
        Accounts.logInWithSms(newPhone());
        String token = PreferencesManager.getInstance().getLoginToken();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.waitFor(() -> info.mUserInfo != null);
        info.findViewById(R.id.btnDelete).performClick();
        Screens.settle();
        DeleteUserDialog dialog = Screens.dialog(info, DeleteUserDialog.class);
        // The first press only arms the dialog: the button text changes and the account stays
        // logged in. The second press deletes the account.
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("确认注销", dialog.confirmView.getText().toString());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("账号已注销", toast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The deleted account's token gets code 2 from the server.
        assertEquals(2, serverCode(token));
    }

    /**
     * A WeChat account (signed in through the app's own third-party login once WeChat has given
     * its id, the step that needs the WeChat app) binds a phone, after which WeChat can be unbound.
     */
    @Test
    public void weChatAccountBindsPhoneThenUnbindsWeChat() {
        // This number is registered to another account, so binding it to the WeChat account must
        // be refused.
        String taken = newPhone();
        Accounts.logInWithSms(taken);
        PreferencesManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((LoginPresenter) login.getPresenter()).loginByThirdParty("wx-" + taken, "", "老王");
        Screens.waitFor(login::isFinishing);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.waitFor(() -> info.mUserInfo != null);
        assertEquals("已绑定 | 解绑", info.mTvWeixinBind.getText().toString());
        unbindWeChat(info);
        // While WeChat is the account's only way to log in, unbinding is refused with this
        // message.
        Screens.waitFor(() -> "解绑后将无法登录，请先绑定手机号".equals(toast()));

        info.findViewById(R.id.btnPhoneBind).performClick();
        Screens.settle();
        PhoneNumBindDialog bind = Screens.dialog(info, PhoneNumBindDialog.class);
        View root = bind.getDialog().getWindow().getDecorView();
        type(root, R.id.et_phone, taken);
        root.findViewById(R.id.tv_fetch_verify_code).performClick();
        // The server refuses to send a code for a number that is already registered.
        Screens.waitFor(() -> "该手机号已被注册，无法绑定".equals(toast()));
        String phone = newPhone();
        type(root, R.id.et_phone, phone);
        root.findViewById(R.id.tv_fetch_verify_code).performClick();
        Screens.waitFor(() -> "验证码已发送".equals(toast()));
        type(root, R.id.et_code, TestBackend.lastSmsCode(phone));
        root.findViewById(R.id.btn_login).performClick();
        // The profile shows the new phone once binding succeeds, and the set-password button then
        // becomes visible.
        Screens.waitFor(() -> Screens.text(info).contains("[手机号] [" + phone + "]"));
        assertEquals(View.VISIBLE, info.mBtnSetPassword.getVisibility());

        unbindWeChat(info);
        // With a phone bound, unbinding WeChat goes through.
        Screens.waitFor(() -> "已解绑".equals(toast()));
        assertEquals("去绑定", info.mTvWeixinBind.getText().toString());
    }

    /** The app's own checks answer wrong input before anything is sent. */
    @Test
    public void inputChecksShowTheAppsMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // "1370006" has only seven digits, so the phone check rejects it and no SMS code is ever
        // created for it.
        type(root, R.id.et_phone, "1370006");
        root.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入有效的手机号", toast());
        assertNull(TestBackend.lastSmsCode("1370006"));
        type(root, R.id.et_phone, "");
        root.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", toast());
        type(root, R.id.et_phone, newPhone());
        root.findViewById(R.id.btn_login).performClick();
        // A valid phone with no code sent yet is stopped before any login request.
        assertEquals("请先获取手机验证码", toast());
        root.findViewById(R.id.tv_password_login_tab).performClick();
        type(root, R.id.et_password, "12345");
        root.findViewById(R.id.btn_login).performClick();
        // Five characters fail the length check. The six-character "123456" passes it and is
        // stopped only by the unticked agreement.
        assertEquals("登录密码需大于6位", toast());
        type(root, R.id.et_password, "123456");
        root.findViewById(R.id.btn_login).performClick();
        Screens.settle();
        assertEquals("请先勾选同意协议后再进行登录", toast());
        root.findViewById(R.id.btn_wechat_login).performClick();
        // The WeChat button runs its own agreement check with its own message.
        assertEquals("请先勾选同意协议后再进行微信登录", toast());

        root.findViewById(R.id.tv_forgot_password).performClick();
        ModifyPsdActivity reset = Screens.next(login, ModifyPsdActivity.class);
        // An eleven-digit-looking number is not needed here, because the reset form's own phone
        // check rejects "2370006".
        type(reset.getWindow().getDecorView(), R.id.edit_phone, "2370006");
        reset.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请输入正确的手机号码", toast());
    }

    /** Leaving the login screen within the loading dialog's delay leaves no dialog behind. */
    @Test
    public void leavingWhileLoggingInShowsNoLoadingDialog() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        root.findViewById(R.id.tv_password_login_tab).performClick();
        type(root, R.id.et_phone, newPhone());
        type(root, R.id.et_password, "123456");
        root.findViewById(R.id.cb_agreement).performClick();
        root.findViewById(R.id.btn_login).performClick();
        // The screen is destroyed before pending work runs, so the loading dialog's delayed show
        // comes after the activity is gone.
        screen.pause().stop().destroy();
        Screens.settle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Passes if no dialog was ever made or if the last one is not showing.
        assertTrue(loading == null || !loading.isShowing());
    }

    /** A refusal in the envelope (code other than 1 and 2) shows the server's message and changes nothing. */
    @Test
    public void serverRefusalsShowTheServersMessage() {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        root.findViewById(R.id.tv_get_code).performClick();
        Screens.waitFor(() -> login.sentCode != null);
        // Picks any code other than the real one, so the server answers that the code is wrong.
        type(root, R.id.et_verify_code, TestBackend.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
        root.findViewById(R.id.cb_agreement).performClick();
        root.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(() -> "验证码错误".equals(toast()));

        root.findViewById(R.id.tv_password_login_tab).performClick();
        type(root, R.id.et_password, "secret1");
        root.findViewById(R.id.btn_login).performClick();
        // The number was never registered, because the wrong SMS code created no account, so
        // password login is refused.
        Screens.waitFor(() -> "手机号未注册".equals(toast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    /** Code 2: the server ended the session, so the app logs out, says so and tells the app. */
    @Test
    public void sessionEndedByServerLogsOut() {
        Accounts.logInWithSms(newPhone());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.waitFor(() -> user.inviteCodeLayout.getVisibility() == View.VISIBLE);
        List<Boolean> changes = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList lets the subscriber add events while the test thread reads the
        // list.
        Disposable events = RxBus.getDefault().toFlowable(LoginChangeEvent.class).subscribe(e -> changes.add(e.isLoggedIn()));
        // Ends the session on the server behind the app's back. The app still holds the token.
        endSession(PreferencesManager.getInstance().getLoginToken());

        // A refresh sends a request that comes back with code 2, which is what makes the app log
        // out.
        user.refreshLayout.autoRefresh();
        Screens.waitFor(() -> "登录失效，请重新登录".equals(toast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(View.GONE, user.inviteCodeLayout.getVisibility());
        assertTrue(Screens.text(user).contains("未登录"));
        // Exactly one login-change event is posted, and it reports logged out.
        assertEquals(List.of(false), changes);
        events.dispose();
    }

    private static String newPhone() {
        // The first call returns "13700061000": the seven-digit prefix plus the counter, eleven
        // digits in all.
        return "1370006" + (nextPhone++);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void unbindWeChat(UserInfoActivity info) {
        info.findViewById(R.id.rowWeixinBind).performClick();
        Screens.settle();
        // The negative button confirms the unbind, the same as the logout dialog.
        Screens.dialog(info, CustomDialog.class).getDialog().findViewById(R.id.dlg_btn_negative).performClick();
    }

    /** The envelope code the server gives for the token now (user info request). */
    private static int serverCode(String token) {
        return code(ApiClient.getApiService().getUserInfo(token));
    }

    /** Ends the token's session on the server, as logging out on another device does. */
    private static void endSession(String token) {
        assertEquals(1, code(ApiClient.getApiService().signOutPhone(token)));
    }

    private static int code(Observable<? extends BaseBean> call) {
        // -1 marks that no answer has come yet. A one-element array lets the anonymous callback
        // write the result.
        int[] code = {-1};
        call.subscribe(new ResultCallback<BaseBean>() {
            @Override
            public void onResult(BaseBean bean) {
                code[0] = bean.code;
            }

            @Override
            public void onFailure(Throwable e) {
                // Refusals reach onFailure as an ApiException carrying the envelope code. Any
                // other exception would fail this cast.
                code[0] = ((BaseBeanTransformer.ApiException) e).code;
            }
        });
        // Blocks until either callback has stored a code.
        Screens.waitFor(() -> code[0] != -1);
        return code[0];
    }
}
