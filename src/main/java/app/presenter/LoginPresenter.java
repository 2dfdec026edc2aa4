/*
 * Handles sign-in by SMS code, by password, and through WeChat or QQ authorization via the Umeng
 * share API. Every route sends the device id from DeviceInfo and ends in onLoginSucceeded. That
 * method stores the token, records the user id with the Umeng and Baidu analytics SDKs, tells the
 * RegisterView, and asks MyApplication to fetch user info. The third-party routes first get a uid
 * and name from the platform, then call loginByThirdParty with the uid in the WeChat or QQ slot.
 * Each network Disposable goes to addDisposable.
 */
package app.presenter;

import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.LoginBean;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import app.core.DeviceInfo;
import com.umeng.socialize.UMAuthListener;
import app.prefs.PreferencesManager;
import app.view.contract.AccountCallback;
import app.view.contract.RegisterView;
import api.ApiClient;

public class LoginPresenter extends BasePresenter<RegisterView> implements AccountCallback {

    public LoginPresenter(RegisterView view) {
        initialize();
    }

    /**
     * Called from the constructor and currently empty.
     */
    public final void initialize() {
    }

    /**
     * Logs in with phone number and SMS code. serialNumber is sent in the same request, with the
     * device id and a trailing empty string.
     */
    @Override
    public void loginWithSmsCode(String telephone, String smsCode, String serialNumber) {
        // The device id is read through the attached view's context.
        String deviceId = DeviceInfo.getInstance(getView().getContext()).getDeviceId();
        ApiClient.getApiService().signInWithSms(telephone,smsCode,serialNumber,deviceId,"")
                .subscribe(new BaseObjectObserver<LoginBean>(getView()) {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        super.onSuccess(bean);

                        // Runs only after super.onSuccess, so the base observer's handling comes
                        // first.
                        onLoginSucceeded(bean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * The token is saved first, before the view is told and before fetchUserInfo runs. The same
     * user id goes to both analytics services.
     */
    public final void onLoginSucceeded(LoginBean loginBean) {
        PreferencesManager.getInstance().setLoginToken(loginBean.getToken());
        //统计用户id
        MobclickAgent.onProfileSignIn(loginBean.getId());
        //统计用户id
        StatService.setUserId(getView().getContext(), loginBean.getId());

        getView().onLoginSuccess();
        MyApplication.getInstance().fetchUserInfo();
    }

    /**
     * Callers in this class fill exactly one of wxCode and qqCode and leave the other as an empty
     * string.
     */
    public final void loginByThirdParty(String wxCode,String qqCode,String wxNickName){
        String deviceId = DeviceInfo.getInstance(getView().getContext()).getDeviceId();
        ApiClient.getApiService().loginWithYoumeng(wxCode, qqCode, wxNickName, deviceId, "")
                .subscribe(new BaseObjectObserver<LoginBean>(getView()) {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        super.onSuccess(bean);
                        onLoginSucceeded(bean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void sendCode(String telephone) {
        // Requests an SMS code for the phone number together with the device id.
        String deviceId = DeviceInfo.getInstance(getView().getContext()).getDeviceId();
        ApiClient.getApiService().sendSms(telephone,deviceId)
                .subscribe(new BaseObjectObserver<String>(getView()) {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        getView().onFetchCodeSuccess(s);
                    }

                    @Override
                    public void onWrong(int code, String message) {
                        super.onWrong(code, message);
                        // After the base error handling, the view is also told that fetching the
                        // code failed.
                        getView().onFetchCodeFailed();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void loginWithWeChat() {
        // The dialog is shown before the authorization request starts, and onStart shows it again.
        getView().showLoadingDialog("");
        UMShareAPI.get(getView().getContext()).getPlatformInfo(getView().getContext(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The platform's uid and name are read from the result map.
                String wxCode = map.get("uid");
                String wxNickName = map.get("name");

                // Without a uid, a toast reports that getting the info failed and no login request
                // is sent.
                if(TextUtils.isEmpty(wxCode)){
                    getView().showToast("获取信息错误");
                    return;
                }

                loginByThirdParty(wxCode,"",wxNickName);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancel and error both hide the dialog without showing a message.
                getView().hideLoadingDialog();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                getView().hideLoadingDialog();
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                getView().showLoadingDialog("");
            }
        });

    }

    @Override
    public void loginWithPassword(String telephone, String password) {
        String deviceId = DeviceInfo.getInstance(getView().getContext()).getDeviceId();
        // Password login sends the phone number, password and device id, plus a trailing empty
        // string.
        ApiClient.getApiService().signInWithPhone(telephone,password,deviceId,"")
                .subscribe(new BaseObjectObserver<LoginBean>(getView()) {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        super.onSuccess(bean);

                        onLoginSucceeded(bean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void loginWithQq() {
        // QQ form of loginWithWeChat. The QQ uid goes in the qqCode slot and wxCode is
        // sent empty; wxNickName here holds the QQ name.
        UMShareAPI.get(getView().getContext()).getPlatformInfo(getView().getContext(), SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                String qqCode = map.get("uid");
                String wxNickName = map.get("name");

                if(TextUtils.isEmpty(qqCode)){
                    getView().showToast("获取信息错误");
                    return;
                }

                loginByThirdParty("",qqCode,wxNickName);

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                getView().hideLoadingDialog();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                getView().hideLoadingDialog();
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // Unlike the WeChat path, the dialog is first shown here in onStart, not before
                // the request.
                getView().showLoadingDialog("");
            }
        });
    }

}
