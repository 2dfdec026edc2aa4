/*
 * Lists the apps the user installed on the device and fetches play settings from the server, and
 * reports both to an AppListView. loadInstalledApps reads the package list, filters and converts
 * it on an io thread, and gives one list to the view on the main thread. loadPlayInfo sends the
 * stored login token and passes the result on only when its id and both secret fields are set. The
 * constructor attaches the view, and each subscription's Disposable goes to addDisposable.
 */
package app.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.AppBean;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.view.contract.AppListView;
import app.view.contract.LifecycleCallback;

public class AppInfoPresenter extends BasePresenter<AppListView> implements LifecycleCallback {

    @Override
    public void loadInstalledApps() {
        // The PackageManager comes from the attached view's context. The map step below reuses
        // this same instance.
        final PackageManager packageManager = getView().getContext().getPackageManager();
        // getInstalledPackages(0) runs here on the calling thread, while the stream is built.
        // subscribeOn moves only the iteration, filter and map onto the io scheduler.
        Observable.fromIterable(packageManager.getInstalledPackages(0))
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<PackageInfo>() {
                    @Override
                    public boolean test(@NonNull PackageInfo packageInfo) throws Exception {
                        // A package is kept only when it has an ApplicationInfo and the
                        // FLAG_SYSTEM bit is clear. If that bit is set, the AND is non-zero and
                        // the package is dropped.
                        return packageInfo.applicationInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                    }
                })
                .map(new Function<PackageInfo, AppBean>() {
                    @Override
                    public AppBean apply(@NonNull PackageInfo packageInfo) throws Exception {
                        AppBean appBean = new AppBean();
                        appBean.packageName = packageInfo.packageName;
                        // Loading the label and icon happens on the io thread, not the main
                        // thread.
                        appBean.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        appBean.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                        return appBean;
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AppBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull List<AppBean> beans) {
                        // toList collects every mapped bean into one list. When no package passes
                        // the filter, the view still gets a list, but it is empty.
                        getView().hideLoadingDialog();
                        getView().onAllAppLoad(beans);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error only the dialog is hidden, and onAllAppLoad is not called.
                        getView().hideLoadingDialog();
                    }
                });
    }

    @Override
    public void loadPlayInfo() {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().getBroadcastData(token)
                .subscribe(new BaseObjectObserver<PlayInfoBean>(getView()) {
                    @Override
                    public void onSuccess(PlayInfoBean infoBean) {
                        super.onSuccess(infoBean);
                        // A result is dropped when appId is 0 or either secret is null or empty,
                        // because TextUtils.isEmpty treats both the same. super.onSuccess has
                        // already run by this point.
                        if (infoBean.getAppId() == 0 || TextUtils.isEmpty(infoBean.getSecretId()) || TextUtils.isEmpty(infoBean.getSecretKey())){
                            return;
                        }
                        getView().onInfo(infoBean);
                    }

                    @Override
                    public void onWrong(int code, @NonNull String message) {
                        // The server's message is replaced by an empty string before it reaches
                        // the base observer.
                        super.onWrong(code, "");
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    public AppInfoPresenter(AppListView view) {
        attachView(view);
    }
}
