/*
 * View callbacks delivering the play info and the full list of loaded apps.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.AppBean;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;

import java.util.List;

public interface AppListView extends IBaseView {
    void onInfo(PlayInfoBean bean);
    void onAllAppLoad(List<AppBean> apps);
}
