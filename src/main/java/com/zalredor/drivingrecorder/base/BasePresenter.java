package com.zalredor.drivingrecorder.base;

import androidx.annotation.CallSuper;

import e6.a_2;
import e6.b_2;

import f8.c_2;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * Tracks subscriptions and disposables so that detachView can cancel them all.
 */
public class BasePresenter<T extends IBaseView> implements IPresenter<T> {

    private T mView;

    private List<c_2> mSubscriptionList;

    private a_2 mCompositeDisposable;

    public BasePresenter() {
        mSubscriptionList = new ArrayList<>();
        mCompositeDisposable = new a_2();
    }

    /**
     * Null entries are skipped. The list is emptied so a second detach cancels nothing again.
     */
    private void clearSubscription() {
        if (AppUtils.isListNotEmpty(mSubscriptionList)) {
            for (c_2 subscription : mSubscriptionList) {
                if (subscription != null) {
                    subscription.cancel();
                }
            }
            mSubscriptionList.clear();
        }

        mCompositeDisposable.d();
    }

    public void addSubscription(c_2 subscription) {
        if (mSubscriptionList != null) {
            mSubscriptionList.add(subscription);
        }
    }

    public void addDisposable(b_2 disposable) {
        mCompositeDisposable.b(disposable);
    }

    public void unsubscribe(b_2 disposable) {
        mCompositeDisposable.a(disposable);
    }

    @CallSuper
    @Override
    public void attachView(T view) {
        mView = view;
    }

    @CallSuper
    @Override
    public void detachView() {
        // mView is not cleared, so isViewAttached stays true after detach.
        clearSubscription();
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public T getView() {
        return mView;
    }

    /**
     * Throws if attachView was never called or was given null.
     */
    public void checkViewAttached() {
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }
}
