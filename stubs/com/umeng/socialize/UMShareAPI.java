/*
 * Stand-in for Umeng login (com.umeng.socialize), which is not served: signing in goes through the
 * WeChat or QQ app, and neither is on the device here, so every profile request ends in onError.
 * No request leaves a pending result, so onActivityResult has nothing to finish.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** The action a profile request reports with. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        // Checks for no installed app; Umeng's API runs the platform's sign-in and delivers the
        // profile through onComplete.
        listener.onError(platform, ACTION_GET_PROFILE,
                new IllegalStateException("no " + platform + " app is installed to sign in with"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
