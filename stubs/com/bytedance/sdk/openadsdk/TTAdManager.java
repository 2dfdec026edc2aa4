/*
 * Stand-in for the Pangle ad SDK's ad manager (see TTAdSdk), which is not served: it makes the ad
 * loaders for a screen.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
