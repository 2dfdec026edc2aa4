/*
 * Lifecycle pair for presenters: attachView binds a screen and detachView releases it.
 */
package com.zalredor.drivingrecorder.base;

public interface IPresenter<T extends IBaseView> {
    void attachView(T view);

    void detachView();
}
