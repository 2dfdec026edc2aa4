package app.presenter;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.DismissCallback;
import app.view.contract.VipView;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;

import java.util.concurrent.TimeUnit;

public class VipPresenter extends BasePresenter<VipView> implements DismissCallback {

  public VipPresenter(VipView vipView) {
    attachView(vipView);
  }

  /**
   * Requests VIP status with the stored login token.
   */
  @Override public void dismiss() {
    String token = PreferencesManager.getInstance().getLoginToken();
    ApiClient.getApiService()
        .getVip(token)
        .d(2, TimeUnit.SECONDS)
        .w(d6.a_2.a())
        .a(new BaseObjectObserver<Object>(getView()) {

          @Override public void onSuccess(Object o) {
            super.onSuccess(o);
            // onVipGot runs only on success; failures are left to the base observer, and the view
            // gets no extra call.
            getView().onVipGot();
          }

          @Override public void onSubscribe(e6.b_2 d) {
           addDisposable(d);
          }
        });
  }
}
