/*
 * Stand-in for the Pangle ad SDK's ad loader (see TTAdSdk), which is not served: the ad service
 * has no ad to show, so every splash load ends in onSplashLoadFail, posted to the main thread as
 * the SDK delivers its callbacks.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public final class TTAdNative {
    /** Error code reported when there is no ad for the slot. */
    static final int CODE_NO_AD = 20001;

    TTAdNative() {
    }

    /** Asks for a splash ad; the timeout does not matter since the answer is known at once. */
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(new CSJAdError(CODE_NO_AD,
                        "no ad to show for code id " + adSlot.getCodeId()));
            }
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
