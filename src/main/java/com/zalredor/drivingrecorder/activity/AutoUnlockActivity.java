/*
 * Brings the device out of the lock screen and then closes itself. onCreate sets the window to
 * show over the lock screen, dismiss the keyguard and turn the screen on, and raises the static
 * sIsCreate flag, which onDestroy clears. initViews then branches on platform level. On Android O
 * and later it asks KeyguardManager to dismiss the keyguard and finishes from whichever callback
 * fires. Older systems skip the request and just finish after a short delay.
 */
package com.zalredor.drivingrecorder.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import core.NotificationHelper;
import app.util.LogUtils;

/**
 * 此Activity用于亮屏并解除锁屏，作为一个简单的中转跳板，完成后关闭自身。
 */
public class AutoUnlockActivity extends AppBaseActivity {

    // 标记此Activity当前是否已创建
    public static boolean sIsCreate = false;

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_auto_unlock;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LogUtils.logDebug("PowerConnectionReceiver:initViews");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dismissKeyguard();
        } else {
            // 低版本系统延迟后直接关闭自身
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sIsCreate = true;
        // 锁屏时显示、解除锁屏并点亮屏幕
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // From API 27 the same two behaviours are also set through the Activity methods, alongside
        // the older window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sIsCreate = false;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void dismissKeyguard() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        // Every outcome callback finishes the activity. Cancel and error also post a notification
        // tip telling the user that recording auto-start failed and needs a manual unlock.
        keyguardManager.requestDismissKeyguard(mContext, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissCancelled() {
                NotificationHelper.getInstance().showTip("因权限缺失导致录像自启动失效", "请手动解锁，或者右滑取消自启动");
                finish();
            }

            @Override
            public void onDismissError() {
                NotificationHelper.getInstance().showTip("因权限缺失导致录像自启动失效", "请手动解锁，或者右滑取消自启动");
                finish();
            }

            @Override
            public void onDismissSucceeded() {
                // 解锁成功，关闭自身
                finish();
            }
        });
    }
}
