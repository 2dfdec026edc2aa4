/*
 * Keeps a UserInfoView in step with the user's login state. The constructor attaches the view and
 * then subscribes to FetchUserInfoEvent on the RxBus. Each event is routed to success, an
 * expired-login refresh or a failure callback, and the loading dialog is hidden after each. logout
 * calls the server and then clears the local login whether the server accepts or rejects, then
 * broadcasts LoginChangeEvent(false). getUserInfo only starts the fetch on MyApplication, and no
 * result is handled in that method.
 */
package app.presenter;

import androidx.annotation.NonNull;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.rx.event.FetchUserInfoEvent;
import com.zalredor.drivingrecorder.rx.event.LoginChangeEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Subscription;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.rx.EventObserver;
import app.rx.RxBus;
import app.view.contract.UserInfoView;

public class UserInfoPresenter extends BasePresenter<UserInfoView> implements app.view.contract.UserInfoPresenter {
    public UserInfoPresenter(UserInfoView view) {
        // The view is attached before the subscription, because every event handler calls
        // getView().
        attachView(view);
        subscribeUserInfoEvents();
    }

    public final void subscribeUserInfoEvents() {
        // Events are observed on the main thread. The Subscription is kept through
        // addSubscription.
        RxBus.getDefault().toFlowable(FetchUserInfoEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EventObserver<FetchUserInfoEvent>() {
                    @Override
                    public void onEvent(FetchUserInfoEvent fetchUserInfoEvent) {

                        if(fetchUserInfoEvent.getBean() == null) {
                            // A null bean with code 2 means the login has expired. The toast asks
                            // the user to log in again, and the UI is refreshed. Any other code
                            // with a null bean is treated as a failure.
                            if(fetchUserInfoEvent.getCode() == 2){

                                getView().showToast("登录失效，请重新登录");
                                getView().onRefreshUI();
                                //用户未登录
                            }else {
                                getView().onInfoFailed();
                            }
                        }else{
                            getView().onInfoSuccess(fetchUserInfoEvent.getBean());
                        }

                        // This runs after all three branches, so the dialog is hidden in each
                        // case.
                        getView().hideLoadingDialog();
                    }

                    @Override
                    public void onSubscribed(Subscription s) {
                        addSubscription(s);
                    }
                });
    }

    @Override
    public void logout() {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().signOutPhone(token)
                .subscribe(new BaseObjectObserver<Object>(getView()) {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        // The local login is cleared only after super.onSuccess. The toast then
                        // confirms the sign-out.
                        PreferencesManager.getInstance().logout();
                        getView().showToast("账号已退出");
                        getView().onRefreshUI();

                        // Other RxBus subscribers learn that the user is now logged out.
                        RxBus.getDefault().post(new LoginChangeEvent(false));

                    }

                    @Override
                    public void onWrong(int code, @NonNull String message) {
                        // A server-side error still logs the user out on the device. The message
                        // is replaced by an empty string, and the same steps as in onSuccess
                        // follow.
                        super.onWrong(code, "");
                        PreferencesManager.getInstance().logout();
                        getView().showToast("账号已退出");
                        getView().onRefreshUI();
                        RxBus.getDefault().post(new LoginChangeEvent(false));
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void getUserInfo() {
        // This class does not read the result here. Its view updates in this presenter come only
        // from the FetchUserInfoEvent subscription.
        MyApplication.getInstance().fetchUserInfo();
    }

}
