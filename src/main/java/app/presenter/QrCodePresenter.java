/*
 * Serves a BitmapView with two tasks. It looks up a QR payment's status on the server using the
 * stored token and a trade number, and it encodes an address string into a QR bitmap on a new
 * thread. Both tasks deliver on the main thread, and their Disposables go to addDisposable.
 */
package app.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;

import io.reactivex.schedulers.Schedulers;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import app.util.AppUtils;
import app.view.contract.BitmapView;
import app.view.contract.ContactCallback;

/**
 * Queries a QR payment's status by its trade number and renders an address string as a bitmap
 * for the view.
 */
public class QrCodePresenter extends BasePresenter<BitmapView> implements ContactCallback {

    /**
     * The Integer returned by queryQrCodeStatus is passed unchanged to showProgress.
     */
    @Override
    public void onNameChanged(String name) {
        String token = PreferencesManager.getInstance().getLoginToken();
        // Here observeOn is set explicitly, so showProgress runs on the main thread.
        ApiClient.getApiService().queryQrCodeStatus(token, name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObjectObserver<Integer>(getView()) {
                    @Override
                    public void onSuccess(Integer id) {
                        super.onSuccess(id);
                        getView().showProgress(id);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void onAddressChanged(String address) {
        // Observable.just rejects null in RxJava 2, so a null address throws here, before any
        // thread is used.
        Observable.just(address)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<String,Bitmap>() {
                    @Override
                    public Bitmap apply(String s) {
                        // The bitmap's side is 100dp, converted to pixels with the context of the
                        // view. getView() is called here on the worker thread.
                        return QRCodeEncoder.syncEncodeQRCode(s, AppUtils.dp2px(getView().getContext(), 100.0F));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<Bitmap>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The view receives the bitmap on the main thread.
                        getView().setBitmap(bitmap);
                    }
                });
    }

    public QrCodePresenter(BitmapView view) {
        // The view is attached at construction so that getView() works in both methods.
        attachView(view);
    }
}
