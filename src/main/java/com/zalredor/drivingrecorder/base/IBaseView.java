/*
 * Contract a screen offers to presenters and observers: toasts, two pairs of loading-dialog show
 * and hide calls, an error dialog, and access to its Handler, Activity and FragmentManager.
 */
package com.zalredor.drivingrecorder.base;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;

public interface IBaseView {

    void showToast(String msg);

    void showToast(int resId);

    void showToastCenter(String msg);

    void hideToast();

    void showLoadingDialog(String msg);

    /**
     * BaseObjectObserver calls this on every success and failure path and ignores the returned
     * boolean.
     */
    boolean hideLoadingDialog();

    void showLoadingDialog2(String msg);

    boolean hideLoadingDialog2();

    void showErrorHintDialog(String message, View.OnClickListener buttonOnClickListener);

    Handler getHandler();

    Activity getContext();

    FragmentManager getViewFragmentManager();
}
