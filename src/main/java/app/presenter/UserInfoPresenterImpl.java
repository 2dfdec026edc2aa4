/*
 * Drives the profile screen through server calls that each read the login token from
 * PreferencesManager and report to the attached ProfileView. Every call subscribes a
 * BaseObjectObserver that calls super.onSuccess before its own step. Each call also hands its
 * disposable to addDisposable, and the bus subscription goes to addSubscription, so the presenter
 * tracks everything it has started. Binding first asks Umeng for the platform's profile and only
 * then calls the server.
 */
package app.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.rx.event.FetchUserInfoEvent;
import com.zalredor.drivingrecorder.rx.event.LoginChangeEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Subscription;

import java.util.Map;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.rx.EventObserver;
import app.rx.RxBus;
import app.view.contract.PlaybackControl;
import app.view.contract.ProfileView;

/**
 * Presenter of the profile screen: loads and updates the user info, binds and unbinds WeChat and
 * QQ, and deletes the account. User info fetched again elsewhere (after a phone bind,
 * MyApplication.fetchUserInfo) is shown as it arrives.
 */
public class UserInfoPresenterImpl extends BasePresenter<ProfileView> implements PlaybackControl {

    public UserInfoPresenterImpl(ProfileView view) {
        // The view is attached before the bus subscription, so an event that arrives can reach
        // getView().
        attachView(view);
        // Events are moved to the main thread before the view is touched, whatever thread posted
        // them.
        RxBus.getDefault().toFlowable(FetchUserInfoEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EventObserver<FetchUserInfoEvent>() {
                    @Override
                    public void onEvent(FetchUserInfoEvent event) {
                        // An event without a bean is ignored, so the view keeps what it shows.
                        if (event.getBean() != null) {
                            getView().onUserInfoSuccess(event.getBean());
                        }
                    }

                    @Override
                    public void onSubscribed(Subscription s) {
                        // The subscription is handed to the presenter so the bus listener can be
                        // cancelled along with it.
                        addSubscription(s);
                    }
                });
    }

    @Override
    public void loadUserInfo() {
        // The token is read at call time, so a login or logout since construction is used.
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().getUserInfo(token)
                .subscribe(new BaseObjectObserver<UserInfoBean>(getView()) {
                    @Override
                    public void onSuccess(UserInfoBean bean) {
                        // super.onSuccess runs first so BaseObjectObserver's own handling happens
                        // before the view is updated.
                        super.onSuccess(bean);
                        getView().onUserInfoSuccess(bean);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void updateUserInfo(Map<String, String> params) {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().updateUserParameters(token, params)
                .subscribe(new BaseObjectObserver<Object>(getView()) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // Only the success is reported; the view gets no data back and must apply
                        // params itself.
                        getView().onModify();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Binds WeChat: asks Umeng for the WeChat profile, then binds its uid to the account.
     */
    @Override
    public void bindWeChat() {
        // Both bind methods share bindThirdParty and differ only in the platform they pass.
        bindThirdParty(SHARE_MEDIA.WEIXIN);
    }

    /**
     * Binds QQ the same way as bindWeChat.
     */
    @Override
    public void bindQq() {
        bindThirdParty(SHARE_MEDIA.QQ);
    }

    /**
     * The uid goes in the openid field for WeChat and in the qqid field for QQ; the other is
     * sent empty. A successful bind reports the uid to the view.
     */
    public final void bindThirdParty(final SHARE_MEDIA platform) {
        // The loading dialog stays up through the Umeng step; the empty-uid, error and cancel
        // paths each hide it here.
        getView().showLoadingDialog("");
        // Umeng runs the authorisation and reports through exactly one of complete, error or
        // cancel.
        UMShareAPI.get(getView().getContext()).getPlatformInfo(getView().getContext(), platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // uid is final because the server observer below reads it.
                final String uid = map.get("uid");
                String name = map.get("name");
                // As in login, there is nothing to bind without a uid.
                if (TextUtils.isEmpty(uid)) {
                    getView().hideLoadingDialog();
                    getView().showToast("获取信息错误");
                    return;
                }
                // The platform passed in, not the one in the callback, chooses which field gets
                // the uid.
                boolean isWeixin = platform == SHARE_MEDIA.WEIXIN;
                String token = PreferencesManager.getInstance().getLoginToken();
                // For WeChat uid "u1" this sends (token, "u1", "", name); for QQ it sends (token,
                // "", "u1", name). The name is sent as Umeng gave it, possibly null.
                ApiClient.getApiService().bindYoumeng(token, isWeixin ? uid : "", isWeixin ? "" : uid, name)
                        .subscribe(new BaseObjectObserver<String>(getView()) {
                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                if (isWeixin) {
                                    getView().onWeixinBind(uid);
                                } else {
                                    getView().onQQBind(uid);
                                }
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                addDisposable(d);
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                getView().hideLoadingDialog();
                getView().showToast("获取信息错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                getView().hideLoadingDialog();
            }
        });
    }

    /**
     * Unbinds WeChat; the view is told with an empty id.
     */
    @Override
    public void unbindWeChat() {
        // Unlike binding, unbinding calls the server directly, with no Umeng step.
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().removeWechatAuth(token)
                .subscribe(new BaseObjectObserver<Object>(getView()) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // An empty id tells the view that WeChat is no longer bound.
                        getView().onWeixinBind("");
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Unbinds QQ; the view is told with an empty id.
     */
    @Override
    public void unbindQq() {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().removeQqAuth(token)
                .subscribe(new BaseObjectObserver<Object>(getView()) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // An empty id tells the view that QQ is no longer bound.
                        getView().onQQBind("");
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * Deletes the account. Once the server confirms, the local login is cleared as on logout.
     */
    @Override
    public void deleteAccount() {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().deleteUser(token)
                .subscribe(new BaseObjectObserver<Object>(getView()) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The local login is cleared before the event is posted, so subscribers
                        // that read the login state already see it gone.
                        PreferencesManager.getInstance().logout();
                        // false marks a logout for every LoginChangeEvent subscriber.
                        RxBus.getDefault().post(new LoginChangeEvent(false));
                        getView().onDelete();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }
}
