/*
 * Adapts a Single to one abstract success hook and an optional failure hook.
 */
package app.rx;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * SingleObserver for a loaded list: the value goes to onSuccess, an error to onFailure.
 */
public abstract class ListObserver<T> implements SingleObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    public void onFailure(Throwable e) {
    }
}
