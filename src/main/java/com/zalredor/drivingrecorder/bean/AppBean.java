/*
 * Plain data holder; callers fill its public fields directly.
 */
package com.zalredor.drivingrecorder.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app: package, label and icon.
 */
public class AppBean {
    public String packageName;
    public String appName;
    public Drawable appIcon;
}
