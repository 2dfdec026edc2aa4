/*
 * Works with the server on the account's phone number: it binds a number under the stored login
 * token, requests SMS codes, and checks first whether a number is registered.
 * requestCodeIfUnregistered chains into requestVerifyCode when the number is free. All results go
 * to a LoginView, and each Disposable goes to addDisposable.
 */
package app.presenter;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.core.DeviceInfo;
import app.prefs.PreferencesManager;
import app.view.contract.BindCallback;
import app.view.contract.LoginView;

/**
 * Binds a phone number to the logged-in account; requestCodeIfUnregistered checks whether a
 * number is already registered.
 */
public class PhoneBindPresenter extends BasePresenter<LoginView> implements BindCallback {

    @Override
    public void bindPhone(String telephone, String serialNumber, String authCode) {
        // The stored login token is sent with the phone number, serial number and auth code.
        String token = PreferencesManager.getInstance().getLoginToken();

        ApiClient.getApiService().bindPhone(token,telephone,serialNumber,authCode)
                .subscribe(new BaseObjectObserver<Boolean>(getView()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        // The returned Boolean is not read, so any successful response reports the
                        // bind as successful.
                        getView().onBindSuccess();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    public void requestVerifyCode(String telephone) {
        // The device id comes from DeviceInfo through the view's context and is sent with the
        // number.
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
                        // On an error response, the base handling runs first and then the view is
                        // told the code request failed.
                        getView().onFetchCodeFailed();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void requestCodeIfUnregistered(final String telephone) {
        ApiClient.getApiService().checkRegister(telephone)
                .subscribe(new BaseObjectObserver<Boolean>(getView()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // true means the number is already registered and ends here; false starts
                        // requestVerifyCode for the same number, which is why telephone is final.
                        // Unboxing a null aBoolean here throws NullPointerException.
                        if(aBoolean) {
                            // super.onSuccess runs only on the registered branch. On the other
                            // branch, the follow-up request's own observer takes over.
                            super.onSuccess(aBoolean);
                            getView().onPhoneRegistered();
                        }else{
                            requestVerifyCode(telephone);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    public PhoneBindPresenter(LoginView view) {}

}
