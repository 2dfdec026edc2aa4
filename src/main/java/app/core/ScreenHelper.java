/*
 * Reads the full physical display size from the window manager.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Size of the whole screen, status and navigation bars included, as floating windows are placed
 * in it. Read on every call, so it follows rotation.
 */
public class ScreenHelper {

    public WindowManager windowManager;

    public ScreenHelper(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public int getWidth() {
        return getRealSize().x;
    }

    public int getHeight() {
        return getRealSize().y;
    }

    public final Point getRealSize() {
        // A new Point is filled on each call; getWidth and getHeight each read the display
        // separately.
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
