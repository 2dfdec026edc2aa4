/*
 * Sets the account password on the server under the stored login token, and tells a RefreshView to
 * refresh once that succeeds.
 */
package app.presenter;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.MessageCallback;
import app.view.contract.RefreshView;

public class UserActionPresenter extends BasePresenter<RefreshView> implements MessageCallback {

    /**
     * Sets the password under the stored token. The view is refreshed only after the server
     * confirms.
     */
    @Override
    public void setPassword(String password) {
        // Reads the token saved at login, so this assumes the user is logged in.
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().setPassword(token, password)
                .subscribe(new BaseObjectObserver<Boolean>(getView()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        // The Boolean result is not read, so any successful response triggers
                        // refresh.
                        getView().refresh();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    public UserActionPresenter(RefreshView view) {
        // The view is attached here because setPassword uses getView().
        attachView(view);
    }
}
