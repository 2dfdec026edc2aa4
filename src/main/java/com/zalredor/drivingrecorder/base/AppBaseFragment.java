/*
 * Base for page fragments in the MVP setup. The presenter is created in onViewCreated and detached
 * in onDestroyView, so it follows the view rather than the fragment. Toasts, loading dialogs and
 * error hints are shown through the host AppBaseActivity, and the system bar height is read from
 * it.
 */
package com.zalredor.drivingrecorder.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.weidai.androidlib.base.BaseFragment;

public abstract class AppBaseFragment<T> extends BaseFragment implements IBaseView {

    private T mBasePresenter;
    private Handler mHandler;


    @Override
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    public abstract T createPresenter();


    /**
     * 获取状态栏高度
     * @return
     */
    public int getSystemBarHeight(){
        // Returns 0 when the fragment is not attached to an activity.
        int res;
        if (getBaseActivity() != null) {
            res = getBaseActivity().getSystemBarHeight();
        }else {
            res = 0;
        }
        return res;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host's first loading dialog is shared, so leaving this view hides it even if another
        // screen showed it.
        hideLoadingDialog();

        // getPresenter returns null from here until the next onViewCreated builds a new presenter.
        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).detachView();
            mBasePresenter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each new view gets a fresh presenter from createPresenter, attached before
        // super.onViewCreated runs.
        mBasePresenter = createPresenter();
        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).attachView(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }


    public T getPresenter() {
        return mBasePresenter;
    }


    public AppBaseActivity getBaseActivity() {
        return (AppBaseActivity) getActivity();
    }

    @Override
    public void showToast(String msg) {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToast(msg);
        }
    }

    @Override
    public void showToast(int resId) {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToast(resId);
        }
    }

    @Override
    public void hideToast() {
        getBaseActivity().hideToast();
    }


    @NonNull
    @Override
    public FragmentManager getViewFragmentManager() {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.getViewFragmentManager();
        }
        // Returns this fragment's child FragmentManager, so anything shown through it is nested in
        // this fragment and removed with it.
        return getChildFragmentManager();
    }

    @Override
    public void showToastCenter(String msg) {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToastCenter(msg);
        }
    }

    /**
     * 显示错误提示对话框
     * @param msg
     * @param reLoadListener
     */
    @Override
    public void showErrorHintDialog(String msg, View.OnClickListener reLoadListener) {
        // AppBaseActivity's own showErrorHintDialog is empty, so a hint appears only if the
        // activity subclass overrides it.
        getBaseActivity().showErrorHintDialog(msg, reLoadListener);
    }


    @Override
    public void showLoadingDialog(String content) {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialog(content);
        }
    }

    @Override
    public void showLoadingDialog2(String content) {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialog2(content);
        }
    }


    @Override
    public Activity getContext() {
        return getActivity();
    }

    @Override
    public boolean hideLoadingDialog2() {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            return activity.hideLoadingDialog2();
        }
        // false here means no host activity, not that nothing was showing.
        return false;
    }

    @Override
    public boolean hideLoadingDialog() {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            return activity.hideLoadingDialog();
        }
        return false;
    }

}
