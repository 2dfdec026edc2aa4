/*
 * Stand-in for Umeng share (com.umeng.socialize), which is not served. A share hands on to
 * Android's share sheet (ACTION_SEND in a chooser): the text, the web page's title, description
 * and link, or the image. The listener hears onStart, then onResult once the sheet is shown, or
 * onError when it cannot be.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The platform is only handed to the listener; Umeng's ShareAction sends the share to that
     * platform's app, while every share here opens Android's chooser whatever the platform.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        if (web != null) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            String description = web.getDescription() == null ? "" : web.getDescription() + "\n";
            send.putExtra(Intent.EXTRA_TEXT, description + web.toUrl());
        } else if (image != null) {
            Uri stream = imageUri(image);
            if (stream == null) {
                fail(new IllegalArgumentException("the image could not be saved for sharing"));
                return;
            }
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, stream);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        // Umeng reports onResult after the platform confirms the share and onCancel when the user
        // backs out; here onCancel is never called.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private Uri imageUri(UMImage image) {
        if (image.toUrl() != null) {
            return Uri.parse(image.toUrl());
        }
        Bitmap bitmap = image.asBitmap();
        if (bitmap == null) {
            return null;
        }
        String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
        return saved == null ? null : Uri.parse(saved);
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(platform, t);
        }
    }
}
