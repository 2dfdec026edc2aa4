/*
 * Computes the offsets for each child as RecyclerView lays it out. It finds the section around the
 * item by scanning span sizes out to the nearest full-width rows, works out the item's column and
 * row inside that section, and then splits the horizontal space so that every column loses the
 * same width. Span sizes come from the GridLayoutManager's SpanSizeLookup, so the lookup must
 * answer for every adapter position.
 */
package com.zalredor.drivingrecorder.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for a GridLayoutManager list whose sections start with a full-width row (a section
 * header). Inside each section the items are spaced gapH apart across and gapV apart down, with
 * sectionEdgeH at the left and right and sectionEdgeV above the first and below the last row, so
 * all cells stay the same width. Full-width rows get no gap. All values are in dp.
 */
public class GridSectionAverageGapItemDecoration extends RecyclerView.ItemDecoration {
    private final float gapH;
    private final float gapV;
    private final float sectionEdgeH;
    private final float sectionEdgeV;

    public GridSectionAverageGapItemDecoration(float gapH, float gapV, float sectionEdgeH, float sectionEdgeV) {
        this.gapH = gapH;
        this.gapV = gapV;
        this.sectionEdgeH = sectionEdgeH;
        this.sectionEdgeV = sectionEdgeV;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first so that every early return leaves the recycled Rect with no offsets.
        outRect.set(0, 0, 0, 0);
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanCount = manager.getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION comes for a view whose adapter position is unknown, such as one being
        // removed; it and full-width header rows get no gap.
        if (position == RecyclerView.NO_POSITION || lookup.getSpanSize(position) == spanCount) {
            return;
        }

        // The section runs between two full-width rows.
        int start = position;
        while (start > 0 && lookup.getSpanSize(start - 1) != spanCount) {
            start--;
        }
        int end = position;
        int itemCount = state.getItemCount();
        while (end + 1 < itemCount && lookup.getSpanSize(end + 1) != spanCount) {
            end++;
        }
        // Column and row assume each item in a section takes exactly one span; index 4 with 3
        // spans is column 1, row 1.
        int index = position - start;
        int column = index % spanCount;
        int row = index / spanCount;
        int lastRow = (end - start) / spanCount;

        float density = view.getResources().getDisplayMetrics().density;
        float gapHPx = gapH * density;
        float edgeHPx = sectionEdgeH * density;
        // Every cell gives up the same width: left + right is the same in each column.
        float eachSpace = (2 * edgeHPx + (spanCount - 1) * gapHPx) / spanCount;
        // With 3 spans, sectionEdgeH 10 and gapH 5 at density 1, eachSpace is (20 + 10) / 3 = 10,
        // so the columns get left/right 10/0, 5/5 and 0/10: 5 between neighbours and 10 at both
        // ends.
        float left = edgeHPx + column * (gapHPx - eachSpace);
        float right = eachSpace - left;
        // Only a section's first row gets sectionEdgeV above it and every later row gets gapV
        // above, so the vertical gap is never added below a row.
        float top = row == 0 ? sectionEdgeV * density : gapV * density;
        float bottom = row == lastRow ? sectionEdgeV * density : 0;
        outRect.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
