/*
 * Base presenter holding the attached view and the subscriptions opened for it. attachView stores
 * the view, which subclasses reach through getView, guarded by checkViewAttached. detachView
 * cancels every collected Subscription and clears the CompositeDisposable.
 */
package com.zalredor.drivingrecorder.base;

import androidx.annotation.CallSuper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class BasePresenter<T extends IBaseView> implements IPresenter<T> {

    private T mView;

    private List<Subscription> mSubscriptionList;

    private CompositeDisposable mCompositeDisposable;

    public BasePresenter() {
        mSubscriptionList = new ArrayList<>();
        mCompositeDisposable = new CompositeDisposable();
    }

    private void clearSubscription() {
        if (AppUtils.isListNotEmpty(mSubscriptionList)) {
            for (Subscription subscription : mSubscriptionList) {
                // Null entries are skipped, since addSubscription accepts null.
                if (subscription != null) {
                    subscription.cancel();
                }
            }
            mSubscriptionList.clear();
        }

        // clear disposes every added disposable but leaves the container usable, so the presenter
        // can add new ones after a later attach.
        mCompositeDisposable.clear();
    }

    public void addSubscription(Subscription subscription) {
        if (mSubscriptionList != null) {
            mSubscriptionList.add(subscription);
        }
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public void unsubscribe(Disposable disposable) {
        // RxJava's CompositeDisposable.remove both drops the disposable and disposes it.
        mCompositeDisposable.remove(disposable);
    }

    @CallSuper
    @Override
    public void attachView(T view) {
        mView = view;
    }

    @CallSuper
    @Override
    public void detachView() {
        clearSubscription();
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public T getView() {
        return mView;
    }

    public void checkViewAttached() {
        // Subclasses call this before using getView to fail fast with a clear message.
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }
}
