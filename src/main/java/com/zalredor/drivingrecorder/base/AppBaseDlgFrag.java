/*
 * Base for dialog fragments in the MVP setup. The presenter is tied to the view's lifetime, and
 * toast, loading-dialog and error-hint calls are forwarded to the host AppBaseActivity. Window
 * setup lets the dialog's own layout decide its size. Each forwarder checks for a detached
 * fragment; when detached it does nothing, returns false or returns null. Both show and dismiss
 * log failures rather than throwing.
 */
package com.zalredor.drivingrecorder.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.weidai.androidlib.base.BaseDialogFragment;

import app.util.LogUtils;

public abstract class AppBaseDlgFrag<T> extends BaseDialogFragment implements IBaseView {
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
        // Hides the host's shared first loading dialog, whichever screen showed it; the second
        // dialog is left alone.
        hideLoadingDialog();

        // Cleared here and rebuilt in onViewCreated, so getPresenter returns null between a
        // destroyed view and the next one.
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
        // Set up before super.onViewCreated so the presenter is attached when the superclass
        // continues with the new view.
        mBasePresenter = createPresenter();
        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).attachView(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public T getPresenter() {
        return mBasePresenter;
    }

    /**
     * Closes a dialog that the system recreated, after a configuration change say: the data and
     * callbacks that its caller handed it are lost by then. Dialogs that take them call this first
     * in initViews.
     */
    public void dismissIfRecreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public final void show(FragmentManager fragmentManager) {
        try {
            // Tagged with the simple class name, so two instances of one class share a tag; a show
            // that fails, for example after the state is saved, is only logged.
            super.show(fragmentManager, getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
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
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideToast();
        }
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            return activity.getViewFragmentManager();
        }
        // Null when detached; callers must check before use.
        return null;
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
        AppBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showErrorHintDialog(msg, reLoadListener);
        }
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
        // false means the fragment was detached, not that no dialog was showing.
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

    @Override
    public void dismiss() {
        // Failures such as dismissing after the state is saved are logged rather than thrown.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    @Override
    public void setupWindowAttr(View dialogView) {
        // Needs a created dialog and a dialogView that already has layout params. The transparent
        // background leaves only the view's own drawing visible. The window takes the view's width
        // and height, e.g. MATCH_PARENT and WRAP_CONTENT, instead of the default dialog size.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(dialogView.getLayoutParams().width, dialogView.getLayoutParams().height);
    }
}
