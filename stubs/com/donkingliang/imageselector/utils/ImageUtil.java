/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector), which is not served: where the
 * selector keeps the images it hands back (cropped or copied from the picked ones), in the app's
 * cache folder "image_select".
 */
package com.donkingliang.imageselector.utils;

import android.content.Context;

import java.io.File;

public class ImageUtil {

    static File getImageCacheDir(Context context) {
        return new File(context.getCacheDir(), "image_select");
    }

    /** Whether path is an image the selector made in its cache folder. */
    public static boolean isCutImage(Context context, String path) {
        // True for uncropped copies too, since every image handed back is stored here.
        return path != null && path.startsWith(getImageCacheDir(context).getAbsolutePath() + File.separator);
    }
}
