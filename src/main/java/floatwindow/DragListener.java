/*
 * Base class with empty methods, so a listener overrides only what it needs. FloatWindow calls
 * onDragStart, onDrag for each move and onDragEnd for a drag, or onClick instead for a tap.
 */
package floatwindow;

import android.view.View;

/**
 * Told about drags and taps on a floating window. Positions are the window's top-left corner in
 * screen pixels. Every method does nothing by default.
 */
public abstract class DragListener {

    public void onDragStart(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }

    public void onDragEnd() {
    }

    /**
     * A tap that did not turn into a drag. view is the drag view that was tapped, or the window's
     * view when the window has no drag views.
     */
    public void onClick(View view) {
    }
}
