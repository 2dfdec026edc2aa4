/*
 * Listens for posted notifications and reads them aloud through a text-to-speech player.
 * onNotificationPosted filters each notification by the play switch, the recording condition and
 * an optional app list, and handleNotification turns its ticker text into a spoken sentence.
 * Sentences share one first-in, first-out queue: text is queued while the player is busy or not
 * yet created, and each end of playback or request error polls the next one. The player is created
 * lazily from play info cached in the application, or fetched from the server with the login token
 * when none is cached. restartComponent disables and re-enables this component so the system binds
 * the listener again.
 */
package com.zalredor.drivingrecorder.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import api.ApiClient;
import app.core.TtsPlayer;
import app.prefs.PreferencesManager;
import app.util.AppUtils;
import app.util.LogUtils;

import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.bean.AppPackageBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.bean.HookNotification;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;
import io.reactivex.disposables.Disposable;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import app.rx.ResultCallback;

public class NotificationPlayService extends NotificationListenerService {
    public TtsPlayer ttsPlayer;
    /**
     * Pending sentences in arrival order; poll returns null when it is empty, and speak ignores
     * null.
     */
    public Queue<String> textQueue = new ArrayDeque<>();

    /**
     * 是否与服务连接成功
     */
    public boolean listenerConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        LogUtils.logWarn("NotificationPlayService:onNotificationPosted:" + notification);
        if (notification == null || notification.getNotification() == null) {
            return;
        }
        HookNotification hookNotification = new HookNotification(notification);
        // The wrapper can still lack a notification even when the raw one has it, so it is checked
        // again.
        if (hookNotification.getNotification() == null) {
            return;
        }
        //判断是否开启播放
        boolean allowPlay = PreferencesManager.getInstance().isNotificationPlayEnabled(getBaseContext());
        if (!allowPlay) {
            return;
        }
        // With the play-when-recording preference on, notifications are read only while the app is
        // recording; with it off they are read at any time.
        if (!MyApplication.getInstance().isRecording() && PreferencesManager.getInstance().isPlayNotificationWhenRecording()) {
            return;
        }
        List<AppPackageBean> packages = PreferencesManager.getInstance().getNotificationPlayApps();
        // A non-empty list limits reading to listed packages and uses the stored app name; an
        // empty list reads every app with an empty name. Each matching entry speaks once, so a
        // package listed twice is read twice.
        if (AppUtils.isListNotEmpty(packages)) {
            for (AppPackageBean bean : packages) {
                if (TextUtils.equals(bean.packageName, hookNotification.getPackageName())) {
                    handleNotification(hookNotification, bean.appName);
                }
            }
        } else {
            handleNotification(hookNotification, "");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        //通知移除
        LogUtils.logWarn("NotificationPlayService:onNotificationRemoved:" + notification);
    }

    @Override
    public void onListenerConnected() {
        listenerConnected = true;
        LogUtils.logWarn("NotificationPlayService:onListenerConnected:");
    }

    @Override
    public void onListenerDisconnected() {
        listenerConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // requestRebind exists only from API 24 on, so older versions just record the
            // disconnect.
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationPlayService.class));
        }
        LogUtils.logWarn("NotificationPlayService:onListenerDisconnected:");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "";
        if (intent != null) {
            action = intent.getAction();
            // Disables and re-enables the component so the listener is bound again; the stop
            // action does nothing here.
            if (TextUtils.equals(action, "action_require_bound")) {
                restartComponent();
            } else if (TextUtils.equals(action, "action_stop_service")) {
                //暂不处理
            }
        }
        LogUtils.logWarn("NotificationPlayService:onStartCommand:" + action);
        return super.onStartCommand(intent, flags, startId);
    }

    /*================== helper methods ========================*/
    public final void enqueueText(String text){
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            textQueue.offer(text);
        }catch (Exception ignored){}
    }
    public final void speakNextQueued() {
        // Called after each utterance ends or fails, and once a new player exists; an empty queue
        // ends the chain.
        speak(textQueue.poll());
    }
    public final void handleNotification(HookNotification hookNotification, String appName) {
        //tickerText 形如 "发送者:内容" 时，分别取出发送者和内容
        if (hookNotification.getNotification().tickerText != null) {
            String text = hookNotification.getNotification().tickerText.toString();
            LogUtils.logWarn("NotificationPlayService:handleNotification:tickerText:" + text);
            // Only exactly one colon gives two parts: "Sender:hello" yields sender "Sender" and
            // content "hello", while "a:b:c" splits into three parts and is read whole.
            String[] split = text.split(":");
            if (split != null && split.length == 2) {
                text = "收到来自" + split[0] + "的" + appName + "通知，内容是：" + split[1];
            } else {
                text = "收到" + appName + "通知，内容是：" + text;
            }
            // With no player yet the text goes through creation or fetching, a busy player queues
            // it, and an idle player speaks it at once.
            if (ttsPlayer == null) {
                ensurePlayerAndSpeak(text);
            } else if (ttsPlayer.isPlaying()) {
                enqueueText(text);
            } else {
                speak(text);
            }
        }
    }

    public final void fetchPlayInfo() {
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService()
                .getBroadcastData(token)
                .subscribe(new ResultCallback<BaseObjectBean<PlayInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseObjectBean<PlayInfoBean> baseObjectBean) {
                        PlayInfoBean bean = baseObjectBean.data;
                        // Incomplete info (null, app id 0 or an empty id or key) is neither cached
                        // nor used, so queued text waits for a later fetch.
                        if (bean == null || bean.getAppId() == 0
                                || TextUtils.isEmpty(bean.getSecretId())
                                || TextUtils.isEmpty(bean.getSecretKey())) {
                            return;
                        }
                        // Cached so ensurePlayerAndSpeak can later build a player without another
                        // request.
                        MyApplication.getInstance().setPlayInfo(bean);
                        // A fetch that returns after an earlier one made the player leaves that
                        // player alone; it is already working through the queue.
                        if (ttsPlayer != null) {
                            return;
                        }
                        ttsPlayer = new TtsPlayer(getBaseContext(), bean.getAppId(), bean.getSecretId(), bean.getSecretKey());

                        // Starts draining the queue, which holds at least the text that triggered
                        // the fetch.
                        speakNextQueued();
                    }
                });
    }
    public final void ensurePlayerAndSpeak(String text){
        PlayInfoBean bean = MyApplication.getInstance().getPlayInfo();
        // While no info is cached each call queues its text and sends another fetch; the first
        // good response creates the player and speaks the oldest text.
        if (bean == null) {
            enqueueText(text);
            fetchPlayInfo();
        } else {
            ttsPlayer = new TtsPlayer(getBaseContext(), bean.getAppId(), bean.getSecretId(), bean.getSecretKey());
            speak(text);
        }
    }
    public final void speak(String text) {
        if(ttsPlayer ==null){
            return;
        }
        if(TextUtils.isEmpty(text)){
            return;
        }
        int voiceType = PreferencesManager.getInstance().getNotificationPlayVoiceType();
        int voiceSpeed = PreferencesManager.getInstance().getNotificationPlayVoiceSpeed();
        // Speed and voice are read before each sentence, so preference changes apply from the next
        // one.
        ttsPlayer.setSpeed(voiceSpeed);
        ttsPlayer.setVoiceType(voiceType);
        // Both the error and the end callback advance the queue, so one failed request does not
        // stop the sentences behind it.
        ttsPlayer.speak(text, new TtsExceptionHandler() {
            @Override
            public void onRequestException(TtsException exception) {
                speakNextQueued();
            }
        }, new TtsPlayer.EmptyTtsCallback(){
            @Override
            public void onTTSPlayEnd() {
                speakNextQueued();
            }
        });
    }
    public final void restartComponent() {
        PackageManager pm = getPackageManager();
        // DONT_KILL_APP keeps the process running while the component is switched off and on
        // again.
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationPlayService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationPlayService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /*================== static methods ========================*/
    public static void startService(Context context) {
        if (context == null) {
            return;
        }
        //需要重启
        Intent intent = new Intent(context, NotificationPlayService.class);
        // The action makes onStartCommand call restartComponent, which forces the listener to be
        // bound again.
        intent.setAction("action_require_bound");
        context.startService(intent);
    }

    public static void stopService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NotificationPlayService.class);
        intent.setAction("action_stop_service");
        context.startService(intent);
    }

}
