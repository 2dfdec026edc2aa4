/*
 * Runs the launch screen: it either shows a full-screen splash ad or moves on to the guide or main
 * screen. On first visibility it subscribes to ad-SDK init results and asks for privacy consent if
 * that is still pending. Otherwise it loads an ad at once when the ad SDK is ready, or posts
 * timeoutTask after 0 or 1000 ms. Every exit goes through goMain, which stops the countdown, opens
 * the next screen and finishes. The needReturn flag, set in onStop or on an ad click, makes the
 * next onResume leave at once. onDestroy releases the ad, the event subscription and every pending
 * handler callback.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.cconfig.UMRemoteConfig;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.rx.event.AdInitResultEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.reactivestreams.Subscription;

import app.core.AccountManager;
import app.core.Navigator;

import app.prefs.PreferencesManager;
import app.prefs.PrivacyManager;

import app.rx.EventObserver;
import app.rx.RxBus;

import app.util.AppUtils;
import app.util.LogUtils;

import ad.AppDownloadListenerAdapter;

public class SplashActivity extends AppBaseActivity {

    /**
     * When visible, 100dp of its height is taken off the ad image height requested in
     * loadSplashAd.
     */
    private View bottomBar;
    /**
     * App-drawn skip control, shown once an ad is rendered or once the countdown drops below 4 s;
     * a tap leaves the screen.
     */
    private View skipView;
    private FrameLayout adContainer;
    private TextView countdownText;
    /**
     * Five-second countdown started by showSkipView after an ad is shown; reaching zero leaves the
     * screen.
     */
    private CountDownTimer countDownTimer;
    /**
     * Fallback exit posted on the activity handler; it is removed when an init event starts an ad
     * load, and cleared in onDestroy.
     */
    private Runnable timeoutTask;

    /**
     * Set in onStop once consent is given, or when the ad is clicked; the next onResume then goes
     * straight to goMain.
     */
    private boolean needReturn;
    /**
     * Kept only after a successful render so onDestroy can destroy its mediation manager.
     */
    private CSJSplashAd splashAd;
    /**
     * Subscription to AdInitResultEvent, cancelled in onDestroy so events stop reaching a finished
     * activity.
     */
    private Subscription subscription;

    @Override
    public void setupBaseActivityOptions() {
        // Base options are applied first, then the fullscreen flag is added on top.
        super.setupBaseActivityOptions();

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_splash;

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        bottomBar = findViewById(R.id.bottom_bar);
        skipView = findViewById(R.id.skip_view);
        adContainer = findViewById(R.id.ad_container);

        countdownText = findViewById(R.id.countdown);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invisible view takes no taps, so hiding it first keeps a second tap from
                // reaching it while the activity finishes.
                skipView.setVisibility(View.INVISIBLE);
                goMain();
            }
        });
    }

    @Override
    public void initVariables() {
        // 5000 ms total, one tick per 1000 ms; onTick receives the milliseconds still left.
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, e.g. 3990 ms left shows "3s | ".
                long second = l / 1000;
                countdownText.setText(second + "s | ");
                // Re-shows the skip view only if it was hidden, once the whole seconds fall below
                // 4, i.e. from about 3999 ms left.
                if (skipView.getVisibility() != View.VISIBLE && second < 4) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.bringToFront();
                }
            }

            @Override
            public void onFinish() {
                // The countdown running out ends the screen the same way a skip does.
                goMain();
            }
        };

        // Used both when no ad is wanted (delay 0) and when the ad SDK is not ready within 1000
        // ms.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                goMain();
            }
        };

    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Subscribes first, so init results emitted from now on can start the ad load or end the
        // screen.
        subscribeAdInit();

        // Starts the remote config fetch; shouldShowAd reads "is_show_splash_ad" from it.
        UMRemoteConfig.getInstance().activeFetchConfig();

        prepareAd();

        // 显示隐私协议弹窗，直到用户确认
        if (PrivacyManager.getInstance().needAgreePrivacy()) {
            showAgreementDialog();
            return;
        }

        int delayTime = 0;

        // If an ad is wanted but the SDK is not ready, wait 1000 ms. An AdInitResultEvent arriving
        // in that window either loads the ad and removes the timeout, or leaves at once.
        if (shouldShowAd()) {
            // 如果穿山甲成功初始化，则直接加载广告
            if (TTAdSdk.isInitSuccess()) {
                loadSplashAd();
                return;
            } else {
                //1秒后如果穿山甲未初始化，则退出启动页，显示主页界面
                delayTime = 1000;
            }
        }

        getHandler().postDelayed(timeoutTask, delayTime);
    }

    /**
     * TextUtils.equals is null-safe and case-sensitive, so a missing value or "True" yields false;
     * VIP users never get the ad.
     */
    private boolean shouldShowAd() {
        return TextUtils.equals(
                UMRemoteConfig.getInstance().getConfigValue("is_show_splash_ad"),
                Boolean.toString(true)
        ) && !AccountManager.getInstance().isVip();
    }

    private void prepareAd() {

    }

    private void subscribeAdInit() {
        RxBus.getInstance().toFlowable(AdInitResultEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new EventObserver<AdInitResultEvent>() {
            @Override
            public void onEvent(AdInitResultEvent adInitResultEvent) {
                // Success while ads are still allowed loads the ad and cancels the pending
                // timeout; a failure, or ads now disallowed, leaves immediately.
                if (adInitResultEvent.isSuccess() && shouldShowAd()) {
                    loadSplashAd();
                    getHandler().removeCallbacks(timeoutTask);
                } else {
                    goMain();
                }
            }

            @Override
            public void onSubscribed(Subscription subscription) {
                SplashActivity.this.subscription = subscription;
            }
        });
    }

    /**
     * Builds the consent dialog. The positive button, labelled as exit, ends the process, and the
     * negative button records agreement and continues.
     */
    private void showAgreementDialog() {
        final CustomDialog dialog = new CustomDialog();
        dialog.setTitle("用户协议与隐私保护");
        // Built as a SpannableStringBuilder so the two clickable link spans can sit inside the
        // message text.
        SpannableStringBuilder builder = new SpannableStringBuilder("感谢您选择" + getString(R.string.app_name) + "App!\n\n");
        builder.append("我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读")
                .append(createServiceLink()).append("与").append(createPrivacyLink()).append("内的所有条款。\n\n");
        builder.append("如您同意以上协议内容，请点击「同意并继续」，开始使用我们的产品和服务！");
        dialog.setMessageSpannable(builder);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setPositiveTextRes(R.string.btn_exit_app);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        dialog.setNegativeTextRes(R.string.btn_agree_and_continue);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third-party SDKs are initialised only after consent, passing the install
                // channel; the return value decides whether an ad may be attempted.
                final String channel = AppUtils.getChannel(mContext);
                boolean allowInit = MyApplication.getInstance().initThirdParty(channel);
                // Consent is saved before continuing, so later needAgreePrivacy checks are false
                // and onStop will set needReturn.
                PrivacyManager.getInstance().agreePrivacy();
                dialog.dismiss();

                // Same branching as onFirstVisible, with allowInit in place of shouldShowAd.
                int delayTime = 0;
                if (allowInit) {
                    if (TTAdSdk.isInitSuccess()) {
                        loadSplashAd();
                        return;
                    } else {
                        delayTime = 1000;
                    }
                }
                getHandler().postDelayed(timeoutTask, delayTime);

            }
        });
        dialog.show(getViewFragmentManager(), CustomDialog.class.getSimpleName());
    }

    /**
     * The whole "《服务协议》" text is one clickable span, coloured with shared_checked_color, that
     * opens the user agreement.
     */
    private CharSequence createServiceLink() {
        SpannableString msp = new SpannableString("《服务协议》");
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.shared_checked_color));
            }

            @Override
            public void onClick(View view) {
                Navigator.openUserAgreement(mContext);
            }
        }, 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Same as the service link, but coloured with shared_check_color and opening the privacy
     * policy.
     */
    private CharSequence createPrivacyLink() {
        SpannableString msp = new SpannableString("《隐私政策》");
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.shared_check_color));
            }

            @Override
            public void onClick(View view) {
                Navigator.openPrivacyPolicy(mContext);
            }
        }, 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the countdown so it cannot finish and navigate while the screen is in the
        // background.
        cancelCountdown();

        // While consent is pending the flag stays false, so coming back shows the dialog again
        // instead of leaving.
        if (!PrivacyManager.getInstance().needAgreePrivacy()) {
            // 离开该界面后重新回来时，直接进入主页
            needReturn = true;
        }
    }

    @Override
    public void onResume() {
        // Checked before super.onResume. For example, a user clicks the ad, leaves, then returns,
        // and the screen goes on to goMain.
        if (needReturn) {
            goMain();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The ad view is detached before its mediation manager is destroyed.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }

        if (subscription != null) {
            subscription.cancel();
        }

        // A null token removes every callback and message, including timeoutTask, so goMain cannot
        // run after destruction.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so these keys do not leave the splash screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The requested image size is the full screen, less 100dp when the bottom bar is visible. For
     * example, 1080x2340 at density 3 gives 1080x2040.
     */
    private void loadSplashAd() {
        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            height = height - AppUtils.dp2px(mContext, 100.0F);
        }
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID") //广告位id
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setImageAcceptedSize(width, height)
                .build();
        // The trailing 4000 is the load timeout in milliseconds passed to the SDK.
        ttan.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Load failure ends the screen at once.
                LogUtils.logVerbose(csjAdError.getMsg());
                goMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                LogUtils.logVerbose("开屏广告请求成功");
                if (csjSplashAd == null) {
                    return;
                }
                // Stored so onDestroy can release it.
                splashAd = csjSplashAd;
                //设置开屏广告各种事件监听
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        // Stops the countdown and sets needReturn, so returning from the ad's
                        // target goes to the next screen rather than resuming the splash.
                        cancelCountdown();
                        needReturn = true;
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        // Closing the ad ends the screen.
                        goMain();
                    }
                });

                //处理下载
                csjSplashAd.setDownloadListener(new AppDownloadListenerAdapter() {
                    // onDownloadActive can be called repeatedly as progress updates; this flag
                    // makes only the first call navigate.
                    private boolean handled;

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {
                        if (handled) {
                            return;
                        }
                        handled = true;
                        goMain();
                    }
                });

                View splashView = csjSplashAd.getSplashView();
                // Leaves instead of showing when there is no view or container, or the activity is
                // already finishing.
                if (splashView == null || adContainer == null || isFinishing()) {
                    goMain();
                    return;
                }
                // Clears the container first so only this ad view is shown.
                adContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                adContainer.addView(splashView);

                // The SDK's own skip button is hidden; the app's skip view and 5 s countdown
                // replace it.
                csjSplashAd.hideSkipButton();
                showSkipView();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                LogUtils.logVerbose(csjAdError.getMsg());
                goMain();
            }
        }, 4000);
    }

    /**
     * Shared exit for skip, countdown end, timeout, ad close and errors. It opens the guide when
     * isShowGuide is true, otherwise main, then finishes with a fade transition.
     */
    private void goMain() {
        cancelCountdown();
        if (PreferencesManager.getInstance().isShowGuide()) {
            Navigator.openGuide(mContext);
        } else {
            Navigator.openMain(mContext);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showSkipView() {
        if (skipView.getVisibility() != View.VISIBLE) {
            skipView.setVisibility(View.VISIBLE);
            skipView.bringToFront();
        }

        countDownTimer.start();
    }

    /**
     * Cancel is wrapped in a try/catch; any exception is printed and ignored.
     */
    private void cancelCountdown() {
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1003 ends the splash screen.
        if (requestCode == 1003) {
            goMain();
        }
    }
}
