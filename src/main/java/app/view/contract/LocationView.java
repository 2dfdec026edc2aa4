package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.LocationBean;

import java.util.List;

/**
 * onDataLoaded flags whether the page asked for lay past the last page and whether it loaded.
 */
public interface LocationView extends IBaseView {
    void onLocationFetch(List<LocationBean> data);
    void onDataLoaded(boolean pastLastPage, boolean success);
}
