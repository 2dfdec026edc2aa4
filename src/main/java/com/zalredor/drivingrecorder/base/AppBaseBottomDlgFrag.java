/*
 * Base for bottom-sheet dialog fragments in the MVP setup. The presenter follows the fragment's
 * view: it is created in onViewCreated and detached in onDestroyView. Toast, loading-dialog and
 * error-hint calls go straight to the host AppBaseActivity, so the host must be one and the
 * fragment must be attached when they run.
 */
package com.zalredor.drivingrecorder.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.weidai.androidlib.base.BaseBottomDialogFragment;

import app.util.LogUtils;

public abstract class AppBaseBottomDlgFrag<T> extends BaseBottomDialogFragment implements IBaseView {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog belongs to the host activity and is shared, so this hides it even
        // when another screen showed it.
        hideLoadingDialog();

        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).detachView();
            mBasePresenter = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created before super.onViewCreated so the presenter is already attached when the
        // superclass handles the new view.
        mBasePresenter = createPresenter();
        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).attachView(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public T getPresenter() {
        return mBasePresenter;
    }

    public final void show(FragmentManager fragmentManager) {
        try {
            // The tag is the simple class name, so findFragmentByTag with that name finds it;
            // exceptions such as committing after the state is saved are logged instead of thrown.
            super.show(fragmentManager, getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    public AppBaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is not an AppBaseActivity, and returns null once
        // detached.
        return (AppBaseActivity) getActivity();
    }

    @Override
    public void showToast(String msg) {
        getBaseActivity().showToast(msg);
    }

    @Override
    public void showToast(int resId) {
        getBaseActivity().showToast(resId);
    }

    @Override
    public void hideToast() {
        getBaseActivity().hideToast();
    }

    @NonNull
    @Override
    public FragmentManager getViewFragmentManager() {
        return getBaseActivity().getViewFragmentManager();
    }

    @Override
    public void showToastCenter(String msg) {
        getBaseActivity().showToastCenter(msg);
    }

    /**
     * 显示错误提示对话框
     * @param msg
     * @param reLoadListener
     */
    @Override
    public void showErrorHintDialog(String msg, View.OnClickListener reLoadListener) {
        getBaseActivity().showErrorHintDialog(msg, reLoadListener);
    }


    @Override
    public void showLoadingDialog(String content) {
        getBaseActivity().showLoadingDialog(content);
    }

    @Override
    public void showLoadingDialog2(String content) {
        getBaseActivity().showLoadingDialog2(content);
    }


    @Override
    public Activity getContext() {
        return getActivity();
    }

    @Override
    public boolean hideLoadingDialog2() {
        return getBaseActivity().hideLoadingDialog2();
    }

    @Override
    public boolean hideLoadingDialog() {
        return getBaseActivity().hideLoadingDialog();
    }
}
