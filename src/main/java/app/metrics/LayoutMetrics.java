/*
 * Queries for laying out characters and sequences: counts, widths, index mapping, range
 * comparison, drawables and separator tests, implemented as fixed answers by NullLayoutMetrics.
 */
package app.metrics;

import android.graphics.drawable.Drawable;

public interface LayoutMetrics {

    int getCharCount(CharSequence charSequence);

    boolean isSupported(int character);

    int resolveIndex(int position);

    int compareRange(int index1, int index2);

    Drawable getDrawable(CharSequence charSequence);

    int getCharWidth(char character);

    int getTotalCount();

    boolean isSeparator(char character);
}
