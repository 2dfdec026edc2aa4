/*
 * Turns an Observer into a chain of hooks, so a subclass can override any one level.
 */
package app.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for one result: onNext goes to onSuccess, which goes to onResult; onError goes to
 * onFailure. Subclasses override the level they need.
 */
public abstract class ResultCallback<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * Every value goes through the chain; a stream with several values calls onResult several
     * times.
     */
    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    public void onFailure(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
