/*
 * Keeps at most one floating window per tag in a static map shared by every caller. A caller fills
 * a Builder with the view, size, position and drag behaviour, and create() builds a FloatWindow
 * from that Builder and stores it under the Builder's tag, first dismissing any window already
 * stored there. Later calls find the window through the same tag, and dismiss takes it off the
 * screen and drops the entry. The map is the only state, so a window that is never dismissed stays
 * reachable for the life of the process.
 */
package floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's floating windows by tag. A window is described with a Builder, created under its
 * tag and then shown, moved or removed through getFloatWindow(tag) and dismiss(tag).
 */
public class FloatWindowManager {

    /**
     * Holds every created window until it is dismissed or replaced under its tag. As a HashMap it
     * also accepts a null tag, which works as a tag of its own.
     */
    private static final Map<String, FloatWindow> WINDOWS = new HashMap<>();

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Null when no window was created under the tag or it has been dismissed.
     */
    public static FloatWindow getFloatWindow(String tag) {
        return WINDOWS.get(tag);
    }

    /**
     * Removes the window from the screen and forgets its tag.
     */
    public static void dismiss(String tag) {
        // The entry is removed before the window is taken down, so the tag is forgotten even if
        // remove() throws. An unknown tag does nothing.
        FloatWindow window = WINDOWS.remove(tag);
        if (window != null) {
            window.remove();
        }
    }

    public static class Builder {
        final Context context;
        View view;
        /**
         * Builders that never call setTag all share this tag, so each create() through one of them
         * replaces the window the last one made.
         */
        String tag = "default";
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * Without setGravity, the window is placed from the top-left corner.
         */
        int gravity = Gravity.TOP | Gravity.LEFT;
        /**
         * Stays 0 until setSide is called, which is none of the sides listed on setSide.
         */
        int side;
        int margin;
        boolean draggable;
        boolean sticky;
        boolean minimizeOnDrag;
        boolean desktopShow;
        boolean fullScreen;
        /**
         * The shared immutable empty list, which means no drag views. setDragViews replaces it and
         * never changes it in place.
         */
        List<View> dragViews = Collections.emptyList();
        DragListener dragListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Window width in pixels, or a WindowManager.LayoutParams size constant.
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Where the window first appears on the screen, as android.view.Gravity flags.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The screen side (Gravity.LEFT, CENTER_HORIZONTAL or RIGHT) a minimized window keeps to.
         */
        public Builder setSide(int side) {
            this.side = side;
            return this;
        }

        /**
         * How many pixels of the window stay on the screen when it is slid out.
         */
        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Whether a touch drag moves the window. A window with a drag listener or drag views is
         * draggable anyway.
         */
        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        /**
         * Whether the window snaps to the nearer left or right screen edge after a drag.
         */
        public Builder setSticky(boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        /**
         * Whether the window is minimized as soon as a drag starts.
         */
        public Builder setMinimizeOnDrag(boolean minimizeOnDrag) {
            this.minimizeOnDrag = minimizeOnDrag;
            return this;
        }

        /**
         * Only touches on these child views drag the window; without them the whole window does.
         */
        public Builder setDragViews(View... views) {
            // Wraps the varargs array in a fixed-size list. Calling it with no views gives an
            // empty list, the same as the default.
            this.dragViews = Arrays.asList(views);
            return this;
        }

        public Builder setDragListener(DragListener dragListener) {
            this.dragListener = dragListener;
            return this;
        }

        /**
         * Whether the window, shown over the desktop, takes the key presses (such as the volume
         * keys) instead of passing them to the app below.
         */
        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        /**
         * Whether the window also covers the status bar.
         */
        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Creates the window under the tag, replacing any window kept under it. It is not shown
         * until FloatWindow.show or slideIn.
         */
        public void create() {
            // Dismissing first takes any earlier window with this tag off the screen, so it is not
            // left showing without a map entry to reach it.
            dismiss(tag);
            WINDOWS.put(tag, new FloatWindow(this));
        }
    }
}
