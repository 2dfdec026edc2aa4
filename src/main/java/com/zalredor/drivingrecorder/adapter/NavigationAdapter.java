/*
 * Shows saved navigation destinations as a draggable list, each row with a name, district and
 * delete button.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.NavigationBean;

import java.util.ArrayList;

/**
 * 导航列表适配器
 */
public class NavigationAdapter extends BaseItemDraggableAdapter<NavigationBean, BaseViewHolder> {
    public Context context;

    public NavigationAdapter(Context context) {
        super(R.layout.list_item_navigation, new ArrayList<>());
        this.context = context;
    }

    /**
     * Delete taps reach the adapter's child click listener through addOnClickListener; removing
     * the row is left to that listener.
     */
    @Override
    public void convert(BaseViewHolder helper, NavigationBean item) {
        //地址名称
        helper.setText(R.id.tv_title, item.getDname());
        //地址信息
        helper.setText(R.id.tv_district, item.getDistrict());
        //删除
        helper.addOnClickListener(R.id.tv_delete);
    }
}
