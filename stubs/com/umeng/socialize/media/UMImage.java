/*
 * Stand-in for Umeng share (com.umeng.socialize), which is not served: an image to share, from a
 * bitmap, a resource or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    private final Context context;
    private Bitmap bitmap;
    private final int resId;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.resId = 0;
        this.url = null;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resId = 0;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        // Kept but never read; Umeng sends it as the thumbnail of the shared image.
        this.thumb = thumb;
    }

    /** The URL this image was made from, or null. */
    public String toUrl() {
        return url;
    }

    /** The image as a bitmap; null for an image given by URL. */
    public Bitmap asBitmap() {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
