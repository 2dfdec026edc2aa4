/*
 * View callbacks for loaded user info, a failed load, and a request to refresh the UI.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.UserInfoBean;

public interface UserInfoView extends IBaseView {
    void onInfoSuccess(UserInfoBean info);
    void onInfoFailed();
    void onRefreshUI();
}
