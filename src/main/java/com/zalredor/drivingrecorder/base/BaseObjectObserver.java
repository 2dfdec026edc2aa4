/*
 * Handles API responses wrapped in BaseBean as an RxJava observer. onNext treats code 1 as success
 * and passes a BaseObjectBean's data and message to onSuccess and onSuccessMsg, while any other
 * code, and every stream error, ends in onWrong. The base success and failure methods hide the
 * view's loading dialog and are marked @CallSuper, so overrides must call super. Subclasses supply
 * onSubscribe.
 */
package com.zalredor.drivingrecorder.base;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import api.BaseBeanTransformer;

import io.reactivex.Observer;

import com.zalredor.drivingrecorder.bean.BaseBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;

import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

import helper.NetworkHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import app.util.LogUtils;

public abstract class BaseObjectObserver<T> implements Observer<BaseBean> {

    private static final String CLASS_NAME = BaseObjectObserver.class.getSimpleName();

    private IBaseView mBaseView;

    public BaseObjectObserver(IBaseView baseView) {
        mBaseView = baseView;
    }


    @Override
    public abstract void onSubscribe(Disposable d);

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(BaseBean baseBean) {
        // A response without a code is an error with code 0.
        int code = baseBean.code == null ? 0 : baseBean.code;
        // A success that is not a BaseObjectBean reaches no callback, so the loading dialog is not
        // hidden on that path.
        if (code == 1) {
            if (baseBean instanceof BaseObjectBean) {
                onSuccessHandle((BaseObjectBean<T>) baseBean);
            }
        } else {
            onWrong(code, baseBean.message);
        }
    }

    private void onSuccessHandle(BaseObjectBean<T> baseObjectBean) {
        onSuccess(baseObjectBean.data);
        onSuccessMsg(baseObjectBean.message);
    }

    @CallSuper
    public void onSuccessMsg(String message) {}

    @CallSuper
    public void onSuccess(T data) {
        mBaseView.hideLoadingDialog();
    }

    /**
     * The list overloads are not called from this class; here they only hide the loading dialog.
     */
    @CallSuper
    public void onSuccess(List<T> data, int code) {
        mBaseView.hideLoadingDialog();
    }

    @CallSuper
    public void onSuccess(List<T> data, int code, Object attachObj) {
        mBaseView.hideLoadingDialog();
    }

    @CallSuper
    public void onWrong(int errorCode, String message) {
        mBaseView.hideLoadingDialog();
        // A null or empty message hides the dialog without showing a toast.
        if (!TextUtils.isEmpty(message)) {
            mBaseView.showToast(message);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.logThrowable(e);

        // An ApiException keeps its own code. Network failures pick a message by checking
        // connectivity, and every other error is reported with code 0 and a message naming its
        // type.
        if (e instanceof BaseBeanTransformer.ApiException) {
            BaseBeanTransformer.ApiException apiException = (BaseBeanTransformer.ApiException) e;
            onWrong(apiException.code, apiException.message);
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) { // socket连接错误，可能网络差

            // Tells an unreachable server on a working connection apart from having no network at
            // all.
            if (NetworkHelper.isNetworkConnected(mBaseView.getContext())) {
                onWrong(0, "网络连接异常，请重试");
            } else {
                onWrong(0, "当前网络不可用，请检查您的网络设置");
            }
        } else if ((e instanceof NullPointerException)) {
            onWrong(0, "后台数据存在空指针异常");
        } else if (e instanceof HttpException) {
            onWrong(0, "HTTP EXCEPTION, CODE:" + ((HttpException) e).code());
        } else {
            onWrong(0, "未知错误:" + e.getClass().getSimpleName());
        }
    }

    @Override
    public void onComplete() {
    }

}
