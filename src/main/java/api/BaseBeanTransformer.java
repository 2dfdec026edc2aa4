/*
 * Turns each API response into either a success or an error. A response whose code is not 1
 * becomes an ApiException. Every error then passes through a hook that logs it, and for code 2 it
 * also logs the user out and posts a LoginChangeEvent before passing the error on.
 */
package api;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import com.zalredor.drivingrecorder.bean.BaseBean;
import com.zalredor.drivingrecorder.rx.event.LoginChangeEvent;

import io.reactivex.functions.Function;

import app.prefs.PreferencesManager;
import app.util.LogUtils;
import app.rx.RxBus;

/**
 * 类描述：网络返回数据预处理（code状态判断，登录失效处理）
 */

public class BaseBeanTransformer implements ObservableTransformer<BaseBean, BaseBean> {


    @Override
    public Observable<BaseBean> apply(Observable<BaseBean> tObservable) {
        return handleErrors(tObservable);
    }

    public final Observable<BaseBean> handleErrors(Observable<BaseBean> source) {
        return source.map(new Function<BaseBean, BaseBean>() {
            @Override
            public BaseBean apply(BaseBean baseBean) throws Exception {
                // 1 is the only success code. Any other code, including 0, fails the stream with
                // the server's message.
                if (baseBean.code != 1) {
                    throw new ApiException(baseBean.code, baseBean.message);
                }
                return baseBean;
            }
        }).retryWhen(new Function<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> apply(Observable<? extends Throwable> throwableObservable) throws Exception {
                // The handler answers each error with Observable.error, so retryWhen never
                // resubscribes. It only adds side effects and then ends the stream with that same
                // error.
                return throwableObservable.flatMap(new Function<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> apply(Throwable throwable) throws Exception {
                        LogUtils.logDebug("net exceptionthrow:" + throwable.toString());
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            if (apiException.code == 2) {
                                //登入超时
                                PreferencesManager.getInstance().logout();
                                RxBus.getDefault().post(new LoginChangeEvent(false));
                                // Only the public message field is replaced; getMessage() still
                                // returns the server's original text, so callers must read the
                                // field to see this one.
                                apiException.message = "登录失效，请重新登录";
                            }
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        });
    }

    public static class ApiException extends RuntimeException {

        public int code;
        public String message;

        public ApiException() {
        }

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
            this.message = message;
        }

    }

}
