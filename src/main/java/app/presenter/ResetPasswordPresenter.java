package app.presenter;

import androidx.annotation.NonNull;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.core.DeviceInfo;
import app.view.contract.ModifyPasswordView;
import app.view.contract.ThirdPartyCallback;

/**
 * Handles the code request and the password change, reporting to ModifyPasswordView.
 */
public class ResetPasswordPresenter extends BasePresenter<ModifyPasswordView> implements ThirdPartyCallback {

    /**
     * Sends the SMS code request with the device id. Failures are left to the base observer.
     */
    @Override
    public void requestCode(String telephone) {
        String deviceId = DeviceInfo.getInstance(getView().getContext()).getDeviceId();
        ApiClient.getApiService().sendSms(telephone,deviceId)
                .subscribe(new BaseObjectObserver<String>(getView()) {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        getView().onFetchCodeSuccess(s);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Unlike the code request, the password change sends no device id. The Boolean result is not
     * checked, so any successful response calls onModifySuccess.
     */
    @Override
    public void changePassword(String telephone, String password, String serialNumber, String authCode) {
        ApiClient.getApiService().changePassword(telephone,password,serialNumber,authCode)
                .subscribe(new BaseObjectObserver<Boolean>(getView()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        getView().onModifySuccess();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    public ResetPasswordPresenter(ModifyPasswordView view) {
        attachView(view);
    }
}
