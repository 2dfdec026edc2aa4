/*
 * Shows a two-item dialog for a media file and starts a chooser with the matching intent. The file
 * becomes a content URI only when an item is tapped.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The menu shown on a long press on a media file: share it, or open it in another app. The file is
 * handed out through the app's FileProvider with read permission.
 */
public class FileActionUtils {
    /**
     * Must match the authority the app's FileProvider is declared with, or getUriForFile fails.
     */
    private static final String AUTHORITY = "com.zalredor.drivingrecorder.FileProvider";

    public static void showPictureActions(Context context, File file) {
        showActions(context, file, "image/*");
    }

    public static void showVideoActions(Context context, File file) {
        showActions(context, file, "video/*");
    }

    /**
     * mimeType goes to both intents, so the chooser lists only apps that take that kind of media.
     */
    private static void showActions(final Context context, final File file, final String mimeType) {
        new AlertDialog.Builder(context)
                .setTitle(file.getName())
                .setItems(new String[]{"分享", "用其他应用打开"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getUriForFile throws if the file lies outside the provider's configured
                        // paths.
                        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
                        Intent intent;
                        // Item 0 shares the file as a stream; item 1 opens it with the file as
                        // data.
                        if (which == 0) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(mimeType);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mimeType);
                        }
                        // The receiving app cannot read the content URI without this flag.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // A chooser is always shown, titled with the file name, even if one app is
                        // the default.
                        context.startActivity(Intent.createChooser(intent, file.getName()));
                    }
                })
                .show();
    }
}
