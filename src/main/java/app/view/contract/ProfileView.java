/*
 * View callbacks for account deletion, info modification, loaded user info, and QQ and Weixin
 * binding, each binding passing its open id.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.UserInfoBean;

public interface ProfileView extends IBaseView {
    void onDelete();
    void onModify();
    void onQQBind(String openId);
    void onWeixinBind(String openId);
    void onUserInfoSuccess(UserInfoBean data);
}
