package app.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;

import io.reactivex.schedulers.Schedulers;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import app.util.AppUtils;
import app.view.contract.BitmapView;
import app.view.contract.ContactCallback;

/**
 * Updates the name on the server and renders an address string as a bitmap for the view.
 */
public class QrCodePresenter extends BasePresenter<BitmapView> implements ContactCallback {

    /**
     * The Integer returned by updateName is passed unchanged to showProgress.
     */
    @Override
    public void onNameChanged(String name) {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().updateName(token, name)
                .w(d6.a_2.a())
                .a(new BaseObjectObserver<Integer>(getView()) {
                    @Override
                    public void onSuccess(Integer id) {
                        super.onSuccess(id);
                        getView().showProgress(id);
                    }

                    @Override
                    public void onSubscribe(@NonNull e6.b_2 d) {
                        addDisposable(d);
                    }
                });
    }

    /**
     * The bitmap size is 100 dp converted with dp2px, so its pixel size follows the screen
     * density.
     */
    @Override
    public void onAddressChanged(String address) {
        b6.h_2.u(address)
                .C(Schedulers.newThread())
                .v(new g6.e_2<String,Bitmap>() {
                    @Override
                    public Bitmap apply(String s) {
                        // getView() is read inside apply, so the view must still be attached when
                        // the mapping runs.
                        return d.b_2.b(s, AppUtils.dp2px(getView().getContext(), 100.0F));
                    }
                })
                .w(d6.a_2.a())
                .a(new ResultCallback<Bitmap>() {

                    @Override
                    public void onSubscribe(@NonNull e6.b_2 d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        getView().setBitmap(bitmap);
                    }
                });
    }

    public QrCodePresenter(BitmapView view) {
        attachView(view);
    }
}
