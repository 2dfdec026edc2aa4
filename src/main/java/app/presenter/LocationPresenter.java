/*
 * Fetches GPS records for a time window page by page through the API service and passes each
 * page's records to the attached LocationView. It then reports through onDataLoaded whether the
 * requested page lies past the server's page count and whether the request succeeded.
 */
package app.presenter;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.LocationView;
import app.view.contract.TaskResultListener;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.LocationListBean;
import io.reactivex.disposables.Disposable;

public class LocationPresenter extends BasePresenter<LocationView>
    implements TaskResultListener {

  public LocationPresenter(LocationView locationView){
    attachView(locationView);
  }

  @Override public void loadGpsRecords(String startTime, String endTime, int page) {
    String token = PreferencesManager.getInstance().getLoginToken();
    // The page size of 20 is fixed; startTime and endTime are passed to the server unchanged.
    ApiClient.getApiService()
        .getGpsRecords(token, startTime, endTime, page, 20)
        .subscribe(new BaseObjectObserver<LocationListBean>(getView()) {
          // The flag starts false for every request, so a failed request reports false unless
          // onSuccess has already run.
          public boolean pastLastPage = false;
          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }

          @Override public void onSuccess(LocationListBean locationListBean) {
            super.onSuccess(locationListBean);
            getView().onLocationFetch(locationListBean.getRecords());
            // Compares the requested page with the page count in the response. With 3 pages, page
            // 4 sets true and page 3 sets false.
            pastLastPage = page > locationListBean.getPages();
          }
          @Override public void onComplete() {
            super.onComplete();
            getView().onDataLoaded(pastLastPage, true);
          }

          @Override public void onWrong(int code, String msg) {
            super.onWrong(code, msg);
            getView().onDataLoaded(pastLastPage, false);
          }
        });
  }
}
