/*
 * Lists monitor area names with checkboxes, and tapping a row toggles its name in selectedItems
 * and redraws that row. selectedItems stays null until setSelectedItems runs, so that call must
 * come before rows bind or are tapped.
 */
package com.zalredor.drivingrecorder.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控区域列表适配器
 */
public class MonitorListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    //已选的集合
    public List<String> selectedItems;

    public MonitorListAdapter() {
        super(R.layout.list_item_monitor_area);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String item = getItem(position);
                // Names are compared with equals, so rows with the same name always show the same
                // checked state.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_title, item);
        holder.setChecked(R.id.cb_area, selectedItems.contains(item));
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
        if (selectedItems == null) {
            this.selectedItems = new ArrayList<>();
        } else {
            //过滤已失效的数据
            List<String> all = getData();
            // The caller's list is kept, not copied, and retainAll removes from it every name
            // absent from the current data. For example, [A, X] against data [A, B] leaves [A], so
            // the data must be set before this call.
            this.selectedItems.retainAll(all);
        }
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }
}
