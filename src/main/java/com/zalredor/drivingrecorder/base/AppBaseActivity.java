/*
 * Base activity for the MVP screens, to which the fragment and dialog bases forward their UI
 * calls. It builds a presenter through createPresenter and attaches itself as its view, and it
 * styles the status and navigation bars. It also offers toasts and two independent loading dialogs
 * that share one lazily created Handler. Each dialog show is posted with a 200 ms delay, and each
 * hide removes that post before dismissing. onDestroy detaches the presenter and clears both
 * dialogs.
 */
package com.zalredor.drivingrecorder.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.umeng.socialize.UMShareAPI;
import com.weidai.androidlib.base.BaseActivity;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.MainActivity;

import app.util.DisplayUtils;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class AppBaseActivity<T> extends BaseActivity implements IBaseView {

    /**
     * Set in onCreate and cleared in onDestroy; attachView and detachView run only when it is a
     * BasePresenter, so other types are kept but never attached.
     */
    private T mBasePresenter;

    public int mNavigationBarColor;

    /**
     * 是否使用暗系统之栏
     */
    public boolean mDarkSystemBar = true;

    private boolean mIsFitsSystemWindows = false;

    /**
     * 是否为第一次可见
     */
    private boolean mFirstVisible = true;

    private Toast mToast;
    public AlertDialog mLoadingDialog;
    private Runnable mDelayShowDialog;
    public AlertDialog mLoadingDialog2;
    private Runnable mDelayShowDialog2;

    private Handler mHandler;

    /**
     * 创建Presenter对象
     */
    public abstract T createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so initTranslucentStatus, which runs afterwards, can apply
        // it; the two dialog runnables are also built here so they exist before any show or
        // dismiss call.
        mNavigationBarColor = getResources().getColor(R.color.navigation_bar_color);
        initialLoadingDialog();
        initialLoadingDialog2();
        super.onCreate(savedInstanceState);

        initTranslucentStatus();

        // Called after super.onCreate; a null result skips attachView and leaves getPresenter
        // returning null.
        mBasePresenter = createPresenter();
        if (mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).attachView(this);
        }
    }
    /**
     * 初始化状态栏样式。
     */
    private void initTranslucentStatus() {
        QMUIStatusBarHelper.translucent(mContext);
        // mDarkSystemBar defaults to true, so a subclass wanting light mode must clear it before
        // this onCreate reaches initTranslucentStatus.
        if (mDarkSystemBar) {
            QMUIStatusBarHelper.setStatusBarDarkMode(mContext);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(mContext);
        }
        getWindow().setNavigationBarColor(mNavigationBarColor);
    }

    public int getSystemBarHeight(){
        return DisplayUtils.getSystemBarHeight(mRes);

    }

    public void hideVirtualKey(){
        View decor = getWindow().getDecorView();
        // The layout flags keep content laid out as if the navigation bar were absent, so nothing
        // jumps when it hides; IMMERSIVE_STICKY lets an edge swipe reveal the bar briefly before
        // it hides again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onDestroy() {
        if (mBasePresenter != null && mBasePresenter instanceof BasePresenter) {
            ((BasePresenter) mBasePresenter).detachView();
            mBasePresenter = null;
        }
        // Neither loading dialog may outlive the window or show after it: both are dismissed and
        // their pending shows removed.
        dismissLoadingDialog();
        dismissLoadingDialog2();
        super.onDestroy();
    }

    /**
     * 设置第一次可见的标识
     */
    @Override
    public void onStart() {
        super.onStart();
        // mFirstVisible starts true on each new instance, so onFirstVisible fires on the first
        // onStart only; a recreated activity is a new instance and fires it again.
        if (mFirstVisible) {
            mFirstVisible = false;
            onFirstVisible();
        }
    }

    public void onFirstVisible() {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @NonNull
    @Override
    public FragmentManager getViewFragmentManager() {
        return getSupportFragmentManager();
    }

    public void fitsSystemWindows(boolean isFitsSystemWindows) {
        this.mIsFitsSystemWindows = isFitsSystemWindows;
    }

    public T getPresenter() {
        return mBasePresenter;
    }

    @Override
    public void showToast(final String msg) {
        // Cancelling the previous toast first makes rapid calls replace the message instead of
        // queuing toasts.
        hideToast();
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void hideToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1 makes this replace the configuration with defaults, so text
        // ignores the user's font-size setting; setToDefaults resets every field of the new
        // Configuration, not only fontScale.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    private void initialLoadingDialog() {
        // The dialog is built only when the delayed post runs, so a load that ends within the
        // delay never creates one.
        mDelayShowDialog = new Runnable() {

            @Override
            public void run() {
                mLoadingDialog = new AlertDialog.Builder(mContext,
                        AlertDialog.THEME_TRADITIONAL).create();
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.show();
                // Content is set after show() because AlertDialog installs its own content view
                // when first shown, which would replace a layout set earlier.
                mLoadingDialog.setContentView(R.layout.dialog_loading);
                // Outside touches cannot cancel it, but a cancel such as the back key does, and
                // that finishes this activity unless it is a MainActivity.
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!(AppBaseActivity.this instanceof MainActivity)) {
                            finish();
                        }
                    }
                });

            }
        };
    }

    private void initialLoadingDialog2() {
        // Mirrors the first dialog with separate fields and Runnable, so either can be shown or
        // hidden without touching the other.
        mDelayShowDialog2 = new Runnable() {

            @Override
            public void run() {
                mLoadingDialog2 = new AlertDialog.Builder(mContext,
                        AlertDialog.THEME_TRADITIONAL).create();
                mLoadingDialog2.setCanceledOnTouchOutside(false);
                mLoadingDialog2.show();
                mLoadingDialog2.setContentView(R.layout.dialog_loading);
                mLoadingDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!(AppBaseActivity.this instanceof MainActivity)) {
                            finish();
                        }
                    }
                });

            }
        };
    }

    private synchronized void showLoadingDialog() {
        // If the dialog is already visible, nothing happens. Otherwise dismissLoadingDialog drops
        // any pending post, so each call restarts the 200 ms wait. Calls at 0 ms and 100 ms show
        // the dialog at 300 ms, and a hide before then cancels it with no flash.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        dismissLoadingDialog();

        getHandler().postDelayed(mDelayShowDialog, 200);
    }

    @Override
    public void showErrorHintDialog(String msg, View.OnClickListener reLoadListener) {

    }

    /**
     * 显示第二个加载对话框
     */
    private synchronized void showLoadingDialog2() {
        if (mLoadingDialog2 != null && mLoadingDialog2.isShowing()) {
            return;
        }

        dismissLoadingDialog2();

        getHandler().postDelayed(mDelayShowDialog2, 200);
    }

    @Override
    public synchronized void showLoadingDialog(String content) {
        // The content text is not passed on; the dialog always shows R.layout.dialog_loading.
        showLoadingDialog();
    }


    @Override
    public synchronized boolean hideLoadingDialog() {
        dismissLoadingDialog();

        // Returns true whether or not a dialog was showing or pending.
        return true;
    }

    private synchronized void dismissLoadingDialog() {
        // Removing the post first stops a show still waiting from running after this dismiss.
        getHandler().removeCallbacks(mDelayShowDialog);

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 关闭第二个加载对话框
     */
    private synchronized void dismissLoadingDialog2() {
        getHandler().removeCallbacks(mDelayShowDialog2);

        if (mLoadingDialog2 != null) {
            mLoadingDialog2.dismiss();
            mLoadingDialog2 = null;
        }
    }

    @Override
    public synchronized void showLoadingDialog2(String content) {
        showLoadingDialog2();
    }

    @Override
    public synchronized boolean hideLoadingDialog2() {
        dismissLoadingDialog2();
        return true;
    }

    @Override
    public Handler getHandler() {
        // The no-argument constructor binds to the calling thread's Looper, so the first call must
        // come from a thread that has one, such as the main thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    @Override
    public void showToastCenter(final String msg) {
        // Posted to the UI thread so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideToast();
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                // From Android R, setGravity has no effect on text toasts, so it is applied only
                // below that level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                }
                mToast.show();
            }
        });
    }


    /**
     * 设置导航栏的颜色
     */
    @Override
    public void setupBaseActivityOptions() {

        // The SDK checks are needed because these Window methods exist only from Q and P
        // respectively; the bar is set to white here, not to the colour resource used in
        // initTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setNavigationBarDividerColor(Color.WHITE);
        }
        getWindow().setNavigationBarColor(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the UMeng share SDK so the flows it started receive their
        // callbacks; subclasses overriding this must call super.
        UMShareAPI.get(mContext).onActivityResult(requestCode,resultCode,data);
    }
}
