package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.JourneyBean;

import java.util.List;

/**
 * onDataLoaded flags whether the page held the last journeys (fewer than a page) and whether it
 * loaded.
 */
public interface JourneyView extends IBaseView {
    void onJourney(List<JourneyBean> journeys);
    void onDelete(int position);
    void onDataLoaded(boolean noMorePages, boolean success);
}
