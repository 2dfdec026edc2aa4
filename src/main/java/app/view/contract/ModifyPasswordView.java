/*
 * View callbacks for password change success and a fetched SMS id.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface ModifyPasswordView extends IBaseView {
    void onModifySuccess();
    void onFetchCodeSuccess(String smsId);
}
