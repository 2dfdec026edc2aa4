/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served: an ad service
 * is not rebuilt here. It keeps the configuration it is given, reports a finished init and has no
 * ad to show.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static boolean initSuccess;

    private TTAdSdk() {
    }

    /**
     * This stub only stores the configuration and ignores the context, whereas the Pangle SDK sets
     * itself up with the context here.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Reports success once init has been given a configuration, failure otherwise. */
    public static void start(Callback callback) {
        initSuccess = config != null;
        if (initSuccess) {
            callback.success();
        } else {
            callback.fail(4000, "init has not been called");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The manager that makes the ad loaders. */
    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
