/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library), which is not served (3.x and
 * 4.x have another API): a RecyclerView adapter over a data list. Each row is inflated from one
 * layout and filled by convert(holder, item); footer views follow the rows; an empty view stands
 * alone while the list is empty; taps, long presses and clicks on chosen child views go to the
 * listeners with the row's position in the data list.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the library, this stub has no header views, no load-more row and no item animations, so a
 * data position is always the same as the adapter position.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** View type of the row holding the footer views. */
    public static final int FOOTER_VIEW = 0x00000333;
    /** View type of the empty view. */
    public static final int EMPTY_VIEW = 0x00000555;

    protected List<T> mData;
    private final int layoutResId;
    private LinearLayout footerLayout;
    private View emptyView;
    private boolean useEmpty = true;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    /** Fills one data row. */
    protected abstract void convert(K helper, T item);

    /** The live data list: changes to it show after the next notify. */
    public List<T> getData() {
        return mData;
    }

    /** The item at this data position, or null outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /** Takes this list as the data (null means empty) and redraws. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyAdded(mData.size() - 1, 1);
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyAdded(start, newData.size());
    }

    /** Removes the item at this data position. */
    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            // The empty view may take the rows' place.
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mData.size() - position);
        }
    }

    private void notifyAdded(int start, int count) {
        if (start == 0) {
            // The list was empty, so the empty view may have been showing in place of the rows.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, count);
        }
    }

    /** Shown alone while the data list is empty (unless turned off by isUseEmpty(false)). */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Whether the empty view may show; it takes effect at the next notify. */
    public void isUseEmpty(boolean isUseEmpty) {
        this.useEmpty = isUseEmpty;
    }

    /** Adds a view below the last row. */
    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        if (footerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    private boolean isEmptyShowing() {
        return emptyView != null && useEmpty && mData.isEmpty();
    }

    private int getFooterCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShowing()) {
            return 1;
        }
        return mData.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShowing()) {
            return EMPTY_VIEW;
        }
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        return FOOTER_VIEW;
    }

    /** View type of a data row; subclasses with several row kinds tell them apart here. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** True for the view types that carry data (neither footer nor empty view). */
    protected boolean isDataViewType(int viewType) {
        return viewType != FOOTER_VIEW && viewType != EMPTY_VIEW;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return createBaseViewHolder(detach(emptyView));
        }
        if (viewType == FOOTER_VIEW) {
            return createBaseViewHolder(detach(footerLayout));
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    return onItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
                }
                return false;
            }
        });
        return holder;
    }

    /** Inflates the row layout for a data view type. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(inflate(parent, layoutResId));
    }

    protected View inflate(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This stub always builds a plain BaseViewHolder and casts it to K, so K has to be
        // BaseViewHolder itself; the library instead creates the subclass named by K through
        // reflection.
        return (K) new BaseViewHolder(view);
    }

    /** A view kept by the adapter may still hang in an old row; a new row can only take it free. */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (isDataViewType(getItemViewType(position))) {
            convert(holder, getItem(position));
        }
    }

    /** In a grid the footer and the empty view take a whole line. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isDataViewType(getItemViewType(position)) ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
