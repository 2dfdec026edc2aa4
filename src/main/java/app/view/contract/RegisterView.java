/*
 * View callbacks for login success and SMS code fetch success or failure.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface RegisterView extends IBaseView {
    void onLoginSuccess();
    void onFetchCodeSuccess(String code);
    void onFetchCodeFailed();
}
