/*
 * Measures and empties the internal and external cache folders; a missing folder counts as empty.
 */
package app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: its internal and external cache folders (images, downloads and other files
 * that can be made again).
 */
public class CacheUtils {

    /**
     * Total size of both cache folders, formatted as FileSizeUtils.formatSize does (e.g. "1.50MB").
     */
    public static String getCacheSize(Context context) {
        // The external cache folder can be null when storage is not available; folderSize then
        // counts it as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return FileSizeUtils.formatSize(size);
    }

    /**
     * Deletes everything inside both cache folders; the folders themselves stay.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    public static long folderSize(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return 0;
        }
        try {
            // A failure while measuring is logged and counts as 0, so the total can be too low but
            // is never lost.
            return FileSizeUtils.getDirectorySize(dir);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return 0;
        }
    }

    public static void deleteContents(File dir) {
        // listFiles gives null for a missing or unreadable folder, which ends the call without
        // deleting anything.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder's contents are removed first, because a folder that still has entries
                // cannot be deleted.
                deleteContents(file);
            }
            // The result of delete is ignored, so a file that cannot be removed stays and clearing
            // goes on.
            file.delete();
        }
    }
}
