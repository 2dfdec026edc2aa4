/*
 * Keeps a full-screen activity open that ignores the back key until an OnePxActCloseEvent arrives
 * on RxBus, then finishes. It resets the application timestamp to 0 both when first shown and when
 * destroyed. On first show it also sets screen brightness to 1 unless the
 * show-info-in-black-screen preference is on. The RxBus subscription is stored so onDestroy can
 * cancel it.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.WindowManager;

import app.prefs.PreferencesManager;
import app.util.AppUtils;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.rx.event.OnePxActCloseEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.reactivestreams.Subscription;

import app.rx.EventObserver;

import app.rx.RxBus;

/**
 * 全屏空白页面，收到 OnePxActCloseEvent 后关闭
 */
public class OnePxActivity extends AppBaseActivity {

    public Subscription closeSubscription;

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and hidden virtual keys are applied before super.onCreate, ahead of
        // anything the base class does there.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideVirtualKey();
        super.onCreate(savedInstanceState);

        // Events are delivered on the main thread, because onNext calls finish().
        RxBus.getInstance().toFlowable(OnePxActCloseEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EventObserver<OnePxActCloseEvent>() {
                    @Override
                    public void onSubscribed(Subscription s) {
                        // Stored so onDestroy can cancel it; otherwise the subscription would
                        // outlive the activity.
                        closeSubscription = s;
                    }

                    @Override
                    public void onNext(OnePxActCloseEvent event) {
                        finish();
                    }
                });
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_one_px;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // The timestamp is cleared again here, so it is 0 whichever of the two paths ran last.
        MyApplication.getInstance().setTimestamp(0L);
        if(closeSubscription != null) {
            closeSubscription.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽物理返回键事件
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        MyApplication.getInstance().setTimestamp(0L);

        // With this preference on, screen brightness is left unchanged.
        if(PreferencesManager.getInstance().isShowInfoInBlackScreen()) {
            return;
        }
        AppUtils.setScreenBrightness(mContext, 1f);
    }
}
