/*
 * Runs once for each process start. onCreate stores the instance in a static field, so getInstance
 * returns null before it runs. It then sets up the app's helpers, prepares remote config with its
 * defaults and starts the analytics and ad SDKs only when no privacy agreement is pending. It also
 * registers the broadcast receiver for the auto-start triggers and, for a logged-in user, loads
 * the user info asynchronously and reports it over RxBus. The other fields are plain shared state
 * behind getters and setters.
 */
package com.zalredor.drivingrecorder;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.bean.PlayInfoBean;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.receiver.PowerConnectionReceiver;
import com.zalredor.drivingrecorder.rx.event.FetchUserInfoEvent;

import api.ApiClient;
import api.BaseBeanTransformer;
import app.core.AccountManager;
import app.core.AdManager;
import app.core.StorageHelper;
import app.prefs.PreferencesManager;
import app.prefs.PrivacyManager;
import app.rx.ResultCallback;
import app.rx.RxBus;
import app.util.AppUtils;
import app.util.ToastUtils;
import core.NotificationHelper;

/**
 * Sets up the app's singletons at start, the third-party SDKs once the user has agreed to the
 * privacy terms, and the receiver for the auto-start triggers. It also holds the app-wide state
 * that screens, services and views share while the process lives.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and never cleared; it stays null until Application.onCreate has run.
     */
    public static MyApplication instance;

    /**
     * Install channel read at start; initThirdParty passes it to Umeng and to Baidu statistics.
     */
    public String channel;
    /**
     * True while a video is being recorded; the recorder's camera callbacks set it.
     */
    public boolean recording;
    /**
     * City of the latest position fix, as the recorder stores it; the navigation search looks in it.
     */
    public String city;
    /**
     * Speed of the latest position fix in km/h, shown on the black screen.
     */
    public int speed;
    /**
     * Which parts hold the camera: 1 the recorder screen, 2 the floating recorder, 4 the widget.
     */
    public int flags;
    /**
     * Time the desktop black screen was shown, 0 once the one-pixel page has opened after it.
     */
    public long timestamp;
    public PlayInfoBean playInfo;
    /**
     * Non-null once registerPowerReceiver has run; it is also the guard against registering twice.
     */
    public PowerConnectionReceiver powerReceiver;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any init call below that reaches the app through getInstance already sees
        // this object.
        instance = this;
        channel = AppUtils.getChannel(this);
        Fresco.initialize(this);
        // PreferencesManager is set up here, before fetchUserInfo at the end reads the login token
        // from it.
        PreferencesManager.initInstance(this);
        AccountManager.init(this);
        StorageHelper.init(this);
        // Watches the chosen movie folder, so the oldest videos go once it is over the quota.
        StorageHelper.getInstance().refreshWatch();
        ToastUtils.init(this);
        NotificationHelper.init(this);
        // Remote values are applied when the splash screen calls activeFetchConfig; until then
        // the defaults hold.
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false).build());
        UMRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        UMRemoteConfig.getInstance().init(this);
        // On the first start the splash screen calls initThirdParty once the user agrees.
        if (!PrivacyManager.getInstance().needAgreePrivacy()) {
            initThirdParty(channel);
        }
        // Registered on every start, whether or not the privacy check above passed.
        registerPowerReceiver();
        // A failed or expired login is not handled here; listeners learn of it from the code in
        // the FetchUserInfoEvent.
        if (AccountManager.getInstance().isLoggedIn()) {
            fetchUserInfo();
        }
    }

    /**
     * Starts Umeng (analytics and remote config), Baidu statistics and the ad SDK. Only the app's
     * main process does this; returns whether it was done.
     */
    public boolean initThirdParty(String channel) {
        // Application.onCreate runs in every process of the app; a secondary process returns false
        // here and starts none of the SDKs.
        if (!AppUtils.isMainProcess(this)) {
            return false;
        }
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        StatService.setAppKey("YOUR_BAIDU_APP_KEY");
        StatService.setAppChannel(this, channel, true);
        // The shown caller reaches this only when no privacy agreement is pending, so consent is
        // reported as given.
        StatService.setAuthorizedState(this, true);
        StatService.start(this);
        AdManager.init(this);
        return true;
    }

    /**
     * Registers PowerConnectionReceiver for charging, Bluetooth, Wi-Fi, unlock and the tip's
     * cancel action; these broadcasts reach only receivers registered at run time. A second call
     * keeps the first registration.
     */
    public void registerPowerReceiver() {
        if (powerReceiver != null) {
            return;
        }
        powerReceiver = new PowerConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(PowerConnectionReceiver.ACTION_CANCEL_AUTO_START);
        // From Android 13 the not-exported flag is passed, so only system broadcasts and this
        // app's own broadcasts, such as the cancel action, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(powerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(powerReceiver, filter);
        }
    }

    /**
     * Loads the logged-in user's info, stores it and posts a FetchUserInfoEvent with it. A failed
     * load posts the event with the server's code (2 = login expired) or 0.
     */
    public void fetchUserInfo() {
        // No scheduler is chosen here; the callbacks run on whatever thread the ApiService
        // observable delivers on.
        String token = PreferencesManager.getInstance().getLoginToken();
        ApiClient.getApiService().getUserInfo(token)
                .subscribe(new ResultCallback<BaseObjectBean<UserInfoBean>>() {
                    @Override
                    public void onResult(BaseObjectBean<UserInfoBean> bean) {
                        // The info is stored before the event is posted, so a subscriber that
                        // reads it back from PreferencesManager already sees the new data.
                        PreferencesManager.getInstance().setUserInfo(bean.data);
                        RxBus.getDefault().post(new FetchUserInfoEvent(bean.data));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // 0 stands for any failure that is not an ApiException; only an
                        // ApiException carries a server code.
                        int code = 0;
                        if (e instanceof BaseBeanTransformer.ApiException) {
                            code = ((BaseBeanTransformer.ApiException) e).code;
                        }
                        RxBus.getDefault().post(new FetchUserInfoEvent(code));
                    }
                });
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The current Configuration orientation: 1 portrait, 2 landscape.
     */
    public int getOrientationType() {
        // Tells only which side is longer; getScreenOrientation also tells a reversed screen from
        // a normal one.
        return getResources().getConfiguration().orientation;
    }

    /**
     * How the screen is turned now, as an ActivityInfo.SCREEN_ORIENTATION_* value: portrait,
     * landscape, reverse portrait or reverse landscape.
     */
    public int getScreenOrientation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Example: a phone turned a quarter turn reports ROTATION_90 and gets
        // SCREEN_ORIENTATION_LANDSCAPE. ROTATION_0 falls to the portrait default, a mapping that
        // matches devices whose natural orientation is portrait.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getFlags() {
        return flags;
    }

    public void addFlags(int flag) {
        // Sets the given bits and leaves the others alone; adding 1 and then 4 gives 5, with both
        // holders recorded.
        flags |= flag;
    }

    public void removeFlags(int flag) {
        // Clears only the given bits: removing 1 from 5 leaves 4, so the widget still holds the
        // camera, and flags reaches 0 only when no part holds it.
        flags &= ~flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PlayInfoBean getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(PlayInfoBean playInfo) {
        this.playInfo = playInfo;
    }
}
