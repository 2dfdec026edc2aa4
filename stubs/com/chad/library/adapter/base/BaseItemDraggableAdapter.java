/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library), which is not served: an
 * adapter whose rows can be reordered by dragging. Once enableDragItem has been given the
 * ItemTouchHelper (with an ItemDragAndSwipeCallback) a long press picks a row up, and moving it
 * moves the item in the data list.
 */
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private ItemTouchHelper itemTouchHelper;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** Turns dragging on; the helper must already hold this adapter's ItemDragAndSwipeCallback. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public boolean isItemDraggable() {
        return itemTouchHelper != null;
    }

    /** Whether rows of this view type carry data and so can be dragged. */
    public boolean isDraggableViewType(int viewType) {
        return isDataViewType(viewType);
    }

    /** Moves the dragged item from the source row's place to the target row's place. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return;
        }
        T item = mData.remove(from);
        mData.add(to, item);
        notifyItemMoved(from, to);
    }
}
