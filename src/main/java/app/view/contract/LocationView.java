package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.LocationBean;

import java.util.List;

/**
 * onDataLoaded flags whether this was a refresh and whether it failed.
 */
public interface LocationView extends IBaseView {
    void onLocationFetch(List<LocationBean> data);
    void onDataLoaded(boolean refresh, boolean onErr);
}
