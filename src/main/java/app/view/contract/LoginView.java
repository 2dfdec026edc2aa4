/*
 * View callbacks for SMS code fetch success or failure, bind success and an already-registered
 * phone.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface LoginView extends IBaseView {
    void onFetchCodeSuccess(String code);
    void onFetchCodeFailed();
    void onBindSuccess();
    void onPhoneRegistered();
}
