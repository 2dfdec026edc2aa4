/*
 * Implements LayoutMetrics with fixed answers that ignore their arguments: every count, width,
 * index and comparison returns 0, every test returns false, and getDrawable returns null.
 */
package app.metrics;

import android.graphics.drawable.Drawable;

public class NullLayoutMetrics implements LayoutMetrics {

    @Override
    public int getCharCount(CharSequence charSequence) {
        return 0;
    }

    @Override
    public boolean isSupported(int character) {
        return false;
    }

    @Override
    public int resolveIndex(int position) {
        return 0;
    }

    @Override
    public int compareRange(int index1, int index2) {
        return 0;
    }

    @Override
    public Drawable getDrawable(CharSequence charSequence) {
        // Callers must cope with a null drawable from this implementation.
        return null;
    }

    @Override
    public int getCharWidth(char character) {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public boolean isSeparator(char character) {
        return false;
    }
}
