/*
 * Lists installed apps with name, icon and a checkbox. Each row is ticked when its name and
 * package appear in the selection list the adapter holds.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.AppBean;
import com.zalredor.drivingrecorder.bean.AppPackageBean;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * 已安装的应用程序列表适配器
 */
public class InstallAppAdapter extends BaseItemDraggableAdapter<AppBean, BaseViewHolder> {
    public Context context;
    //已选择的应用列表
    public List<AppPackageBean> selectedApps;

    public InstallAppAdapter(Context context) {
        super(R.layout.list_item_app_list, new ArrayList<>());
        this.context = context;
        selectedApps = new ArrayList<>();
    }

    @Override
    public void convert(BaseViewHolder helper, AppBean item) {
        helper.setText(R.id.tv_title, item.appName);
        ((ImageView)helper.getView(R.id.iv_icon)).setImageDrawable(item.appIcon);
        // Each row builds a fresh AppPackageBean and looks it up with contains, which compares
        // with equals, not identity. The tick therefore depends on how AppPackageBean defines
        // equality.
        AppPackageBean selectCard = new AppPackageBean(item.appName, item.packageName);
        boolean isSelected = selectedApps.contains(selectCard);
        helper.setChecked(R.id.cb_app, isSelected);
    }

    /**
     * Copies the given apps into the held list, and a null or empty argument leaves nothing
     * selected. Rows are not rebound here.
     */
    public void setSelectedApps(List<AppPackageBean> apps) {
        selectedApps.clear();
        if (AppUtils.isListNotEmpty(apps)) {
            selectedApps.addAll(apps);
        }
    }

    /**
     * 获取选中的应用列表
     */
    public List<AppPackageBean> getSelectedApps() {
        // Returns the held list itself, so edits made through it change which rows bind as
        // checked.
        return selectedApps;
    }
}
