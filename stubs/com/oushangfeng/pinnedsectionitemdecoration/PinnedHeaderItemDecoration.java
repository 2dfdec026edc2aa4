/*
 * Stand-in for PinnedSectionItemDecoration (com.oushangfeng.pinnedsectionitemdecoration), which is
 * not served: an ItemDecoration that draws the header of the topmost visible row's section pinned
 * at the top of the list (pushed up by the next header as it arrives) and reports a tap on it.
 * Headers are the rows of the view type given to the Builder; the pinned copy is made and filled by
 * the list's own adapter.
 */
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerType;
    private final int[] clickIds;
    private final boolean disableHeaderClick;
    private final OnHeaderClickListener headerClickListener;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder pinnedHolder;
    /** Adapter position the pinned holder was last filled for; NO_POSITION forces a refill. */
    private int boundPosition = RecyclerView.NO_POSITION;
    /** Adapter position of the header drawn in the last frame, or NO_POSITION when none was drawn. */
    private int pinnedPosition = RecyclerView.NO_POSITION;
    /** Where the pinned header was drawn, in the list's coordinates. */
    private final Rect pinnedRect = new Rect();
    private GestureDetector tapDetector;
    private boolean downInHeader;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            boundPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            boundPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            boundPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            boundPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            boundPosition = RecyclerView.NO_POSITION;
        }
    };

    private PinnedHeaderItemDecoration(Builder builder) {
        this.headerType = builder.headerType;
        this.clickIds = builder.clickIds;
        this.disableHeaderClick = builder.disableHeaderClick;
        this.headerClickListener = builder.headerClickListener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (recyclerView != parent) {
            recyclerView = parent;
            parent.addOnItemTouchListener(touchListener);
        }
        if (adapter != parent.getAdapter()) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
            adapter = parent.getAdapter();
            pinnedHolder = null;
            boundPosition = RecyclerView.NO_POSITION;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
        }
        pinnedPosition = RecyclerView.NO_POSITION;
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = findHeaderPosition(firstPosition);
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View header = bindHeader(parent, headerPosition);
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop();
        int height = header.getHeight();

        // The next header pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && adapter.getItemViewType(position) == headerType) {
                int nextTop = child.getTop() - top;
                if (nextTop < height) {
                    offset = nextTop - height;
                }
                break;
            }
        }

        c.save();
        c.translate(left, top + offset);
        header.draw(c);
        c.restore();
        pinnedRect.set(left, top + offset, left + header.getWidth(), top + offset + height);
        pinnedPosition = headerPosition;
    }

    /** The nearest header at or above this position. */
    private int findHeaderPosition(int fromPosition) {
        for (int position = fromPosition; position >= 0; position--) {
            if (adapter.getItemViewType(position) == headerType) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, int headerPosition) {
        if (pinnedHolder == null) {
            pinnedHolder = adapter.createViewHolder(parent, headerType);
        }
        View header = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (boundPosition != headerPosition || header.getWidth() != width) {
            adapter.onBindViewHolder(pinnedHolder, headerPosition);
            boundPosition = headerPosition;
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (disableHeaderClick || headerClickListener == null) {
                return false;
            }
            if (tapDetector == null) {
                tapDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
            }
            boolean tapped = tapDetector.onTouchEvent(e);
            boolean inHeader = pinnedPosition != RecyclerView.NO_POSITION
                    && pinnedRect.contains((int) e.getX(), (int) e.getY());
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downInHeader = inHeader;
            }
            if (tapped && downInHeader && inHeader && e.getActionMasked() == MotionEvent.ACTION_UP) {
                // Taken here, so the row drawn under the pinned header does not get the tap too.
                performHeaderClick((int) e.getX() - pinnedRect.left, (int) e.getY() - pinnedRect.top);
                return true;
            }
            return false;
        }
    };

    /** Reports the tapped click-id view if the tap fell on one, otherwise the header itself. */
    private void performHeaderClick(int x, int y) {
        View header = pinnedHolder.itemView;
        if (clickIds != null) {
            for (int id : clickIds) {
                View view = header.findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE && contains(header, view, x, y)) {
                    headerClickListener.onHeaderClick(view, id, pinnedPosition);
                    return;
                }
            }
        }
        headerClickListener.onHeaderClick(header, header.getId(), pinnedPosition);
    }

    /** Whether the point (in the header's coordinates) lies on this view inside the header. */
    private static boolean contains(View header, View view, int x, int y) {
        int left = 0;
        int top = 0;
        View current = view;
        while (current != header) {
            left += current.getLeft() - current.getScrollX();
            top += current.getTop() - current.getScrollY();
            current = (View) current.getParent();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    /**
     * The library's Builder also has setDividerId and enableDivider; this stub draws no dividers.
     */
    public static class Builder {
        private final int headerType;
        private int[] clickIds;
        private boolean disableHeaderClick;
        private OnHeaderClickListener headerClickListener;

        /** @param headerType the view type of the header rows to pin */
        public Builder(int headerType) {
            this.headerType = headerType;
        }

        /** Views inside the header whose taps are reported with their own id. */
        public Builder setClickIds(int... clickIds) {
            this.clickIds = clickIds;
            return this;
        }

        public Builder disableHeaderClick(boolean disableHeaderClick) {
            this.disableHeaderClick = disableHeaderClick;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener headerClickListener) {
            this.headerClickListener = headerClickListener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
