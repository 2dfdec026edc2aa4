/*
 * Loads the user's journey list one page at a time and deletes single journeys through the API
 * service, sending the login token from PreferencesManager with each request. Results go back to
 * the attached JourneyView: pages through onJourney and then onDataLoaded, and deletions through
 * onDelete with the caller's list position.
 */
package app.presenter;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.JourneyView;
import app.view.contract.SelectionListener;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.JourneyListBean;
import io.reactivex.disposables.Disposable;

public class JourneyPresenter extends BasePresenter<JourneyView> implements SelectionListener {

  public JourneyPresenter(JourneyView journeyView){
    attachView(journeyView);
  }

  @Override public void loadJourneys(int page) {
    String loginToken = PreferencesManager.getInstance().getLoginToken();
    // The page size is fixed at 20, and onSuccess uses the same 20 as its threshold for deciding
    // whether more pages exist.
    ApiClient.getApiService()
        .getDrivingRecords(loginToken, page, 20)
        .subscribe(new BaseObjectObserver<JourneyListBean>(getView()) {
          // The flag belongs to this request's observer, so each loadJourneys call starts from
          // false, and an error before any success reports false.
          public boolean noMorePages = false;
          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }

          @Override public void onSuccess(JourneyListBean journeyListBean) {
            super.onSuccess(journeyListBean);
            getView().onJourney(journeyListBean.getRecords());
            // A short page marks the end. A page of 13 records sets the flag true, while exactly
            // 20 leaves it false, so the view may ask for another page, which can then come back
            // empty.
            if(journeyListBean.getRecords().size() < 20){
              noMorePages = true;
            }else{
              noMorePages = false;
            }
          }

          @Override public void onComplete() {
            super.onComplete();
            getView().onDataLoaded(noMorePages, true);
          }

          @Override public void onWrong(int code, String msg) {
            super.onWrong(code, msg);
            getView().onDataLoaded(noMorePages, false);
          }
        });
  }

  @Override public void deleteJourney(String journeyId, int position) {
    String loginToken = PreferencesManager.getInstance().getLoginToken();
    ApiClient.getApiService()
        .deleteDrivingRecord(loginToken, journeyId)
        .subscribe(new BaseObjectObserver<Object>(getView()) {
          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }

          @Override public void onSuccess(Object result) {
            super.onSuccess(result);
            // The position is passed back untouched so the view can remove that row; it is not
            // checked against the journey id.
            getView().onDelete(position);
          }
        });
  }
}
