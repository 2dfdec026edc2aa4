package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.JourneyBean;

import java.util.List;

/**
 * onDataLoaded flags whether this was a refresh and whether it failed.
 */
public interface JourneyView extends IBaseView {
    void onJourney(List<JourneyBean> journeys);
    void onDelete(int position);
    void onDataLoaded(boolean refresh, boolean onErr);
}
