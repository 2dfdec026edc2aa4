/*
 * Puts a resource id, a file path or a URI string into a Fresco SimpleDraweeView.
 */
package app.image;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows images in Fresco SimpleDraweeViews: a drawable resource, or a file path or URI string.
 */
public class ImageLoader {

    public static void loadResource(int resId, SimpleDraweeView view) {
        view.setActualImageResource(resId);
    }

    /**
     * A string starting with "/" is a file path; anything else is read as a URI (content://,
     * file://, http://, res://).
     */
    public static void loadImage(String pathOrUri, SimpleDraweeView view) {
        Uri uri = pathOrUri.startsWith("/") ? Uri.fromFile(new File(pathOrUri)) : Uri.parse(pathOrUri);
        view.setImageURI(uri);
    }
}
