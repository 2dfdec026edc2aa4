/*
 * load runs on the main thread. It tags the ImageView with the Uri string and serves a cached
 * bitmap at once; otherwise it shows the placeholder and queues decode on a two-thread pool. The
 * worker caches the result and posts it back to the main thread, where the tag decides whether the
 * view still wants it. decode tries a picture first, with sampleSize picking its power-of-two
 * downscale, and falls back to a video frame.
 */
package common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.LogUtils;

/**
 * Loads list thumbnails off the main thread: a picture is decoded sampled down to the view's size,
 * a video gives a frame from its start. Thumbnails are kept in memory, and a row that was reused
 * for another file before its thumbnail came keeps the newer one.
 */
public class MediaThumbLoader {
    /** Size used while the view has not been laid out yet. */
    private static final int DEFAULT_SIZE = 320;

    /**
     * Shared by all loads: at most two decodes run at a time and the rest wait in a queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Capacity is a sixteenth of the heap limit in bytes, since sizeOf counts each bitmap's bytes;
     * the least recently used entries are dropped first when it fills.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * Loads the thumbnail of the file at this path. placeholderResId is shown until it comes (0 shows
     * nothing).
     */
    public static void loadFile(Activity activity, String path, ImageView imageView, int placeholderResId) {
        load(activity, Uri.fromFile(new File(path)), imageView, placeholderResId);
    }

    public static void loadUri(Activity activity, Uri uri, ImageView imageView) {
        load(activity, uri, imageView, 0);
    }

    private static void load(final Activity activity, final Uri uri, final ImageView imageView, int placeholderResId) {
        // The key holds no size, so whatever size was decoded first for a file is what every view
        // of that file gets from the cache.
        final String key = uri.toString();
        // Tagged before any early return, so a reused view always carries its latest key.
        imageView.setTag(key);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Also clears the thumbnail a reused row still shows.
        imageView.setImageResource(placeholderResId);

        // Read on the main thread before the task starts, because the worker must not touch the
        // view.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : DEFAULT_SIZE;
        final Context context = activity.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, uri, width, height);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(key, bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops a bitmap whose view has since been rebound to
                        // another file; the bitmap still stays in the cache.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** A picture if the bitmap decoder can read its size, otherwise a video frame; null if neither. */
    private static Bitmap decode(Context context, Uri uri, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions and allocates no pixels.
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A stream the decoder can't size, such as a video, leaves outWidth at -1 and falls
            // through to the frame path; an exception here returns null without trying that path.
            if (options.outWidth > 0 && options.outHeight > 0) {
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
                options.inJustDecodeBounds = false;
                try (InputStream in = resolver.openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("thumbnail", e);
            return null;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // extractThumbnail scales and centre-crops the frame to exactly width by height and
            // recycles the frame.
            return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            LogUtils.logError("thumbnail", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    /** The largest power of two that keeps the picture at least as big as the view. */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sampleSize = 1;
        // Halving goes on only while both sides stay at least the view's size: 4000x3000 for a
        // 320x320 view steps 2, 4, 8 and stops at 8, giving a 500x375 bitmap.
        while (outWidth / (sampleSize * 2) >= width && outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
