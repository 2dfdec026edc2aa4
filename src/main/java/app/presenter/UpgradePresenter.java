/*
 * Asks the server for version-control data and passes the returned UpgradeConfig to the attached
 * UpgradeView through onUpgrade.
 */
package app.presenter;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.view.contract.AboutUsPresenter;
import app.view.contract.UpgradeView;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.UpgradeConfig;
import io.reactivex.disposables.Disposable;

public class UpgradePresenter extends BasePresenter<UpgradeView> implements AboutUsPresenter {

  public UpgradePresenter(UpgradeView upgradeView) {
    attachView(upgradeView);
  }

  @Override public void checkUpgrade() {
    ApiClient.getApiService()
        .getVersionControl(1)
        .subscribe(new BaseObjectObserver<UpgradeConfig>(getView()) {
          @Override public void onSuccess(UpgradeConfig upgradeBean) {
            super.onSuccess(upgradeBean);
            getView().onUpgrade(upgradeBean);
          }

          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }

          @Override public void onWrong(int i, String s) {
            // The error code still goes to the base handler, but the server's message is replaced
            // with an empty string, so the base observer gets no message text from this check.
            // onUpgrade is not called on an error.
            super.onWrong(i, "");
          }
        });
  }
}
