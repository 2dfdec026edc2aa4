/*
 * Looks up system dimension resources by name.
 */
package app.util;

import android.content.res.Resources;

/**
 * Sizes of the system's own screen parts.
 */
public class DisplayUtils {

    /**
     * Height in px of the status bar, as the system resources give it; 0 when they do not.
     */
    public static int getSystemBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the resource is missing, hence the 0 height.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
