/*
 * Keeps one app-wide instance that, when built, configures and starts the ad SDK and posts the
 * start outcome on the RxBus as an AdInitResultEvent: true from the success callback, false from
 * the failure callback. init creates the instance only while the static field is null. The
 * constructor keeps the application context and an empty map of native express ads keyed by
 * string.
 */
package app.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zalredor.drivingrecorder.rx.event.AdInitResultEvent;

import java.util.HashMap;

import app.rx.RxBus;

public class AdManager {
    public static AdManager instance;
    public Context appContext;
    public HashMap<String, TTNativeExpressAd> adCache;

    public AdManager(Context context) {
        this.appContext = context.getApplicationContext();
        adCache = new HashMap<>();
        initSdk();
    }

    /**
     * Creates the single instance on the first call; callers read the instance field. The first
     * context wins, and later calls do nothing.
     */
    public static void init(Context context) {
        synchronized (AdManager.class) {
            if (instance == null) {
                synchronized (AdManager.class) {
                    if (instance == null) {
                        instance = new AdManager(context);
                    }
                }
            }
        }
    }

    public final void initSdk() {
        // 穿山甲sdk初始化
        TTAdSdk.init(appContext.getApplicationContext(), new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(true) // 使用TextureView控件播放视频
                .appName("安驾记录仪") // 应用名称
                .titleBarTheme(1) // 落地页主题
                .allowShowNotify(true) // 是否允许sdk展示通知栏提示
                .debug(false)
                .directDownloadNetworkType(4) // 允许直接下载的网络状态
                .supportMultiProcess(false) // 是否支持多进程，true支持
                .build()
        );
        // start follows init, so it runs with the configuration just built; subscribers learn the
        // outcome from the posted event rather than from a return value.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                RxBus.getInstance().post(new AdInitResultEvent(true));
            }

            @Override
            public void fail(int code, String msg) {
                // The error code and message are not passed on; subscribers only see false.
                RxBus.getInstance().post(new AdInitResultEvent(false));
            }
        });
    }
}
