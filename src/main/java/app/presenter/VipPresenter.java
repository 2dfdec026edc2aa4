/*
 * Claims a VIP grant from the server when its dismiss callback fires, then notifies the attached
 * VipView through onVipGot.
 */
package app.presenter;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.DismissCallback;
import app.view.contract.VipView;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class VipPresenter extends BasePresenter<VipView> implements DismissCallback {

  public VipPresenter(VipView vipView) {
    attachView(vipView);
  }

  @Override public void dismiss() {
    String token = PreferencesManager.getInstance().getLoginToken();
    // The success result is held back two seconds before it moves to the main thread, so onVipGot
    // fires at least two seconds after the response. The default delay operator does not hold back
    // errors.
    ApiClient.getApiService()
        .giveVip(token)
        .delay(2, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObjectObserver<Object>(getView()) {

          @Override public void onSuccess(Object o) {
            super.onSuccess(o);
            getView().onVipGot();
          }

          @Override public void onSubscribe(Disposable d) {
           addDisposable(d);
          }
        });
  }
}
