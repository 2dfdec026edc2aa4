/*
 * Shows recorded videos as a flat list, reusing the favourites row layout. Each row has a
 * month-day-time label, thumbnail, size and duration. In edit mode each row has a checkbox and
 * dims when selected. enterEditMode and exitEditMode set editMode and the selected paths and then
 * rebind all rows.
 */
package com.zalredor.drivingrecorder.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.util.AppUtils;
import app.util.DateUtils;

import common.MediaThumbLoader;

/**
 * 录制视频列表
 */
public class MediaMovieAdapter extends BaseQuickAdapter<FileViewBean, BaseViewHolder> {
    public Activity activity;
    //是否处于编辑模式
    public boolean editMode;
    //选中的文件集合
    public Set<String> selectedPaths = new HashSet<>();
    public MediaMovieAdapter(Activity activity) {
        super(R.layout.list_item_media_fav);
        this.activity = activity;
        selectedPaths = new HashSet<>();
    }

    @Override
    public void convert(BaseViewHolder helper, FileViewBean item) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the label adds 1 to show January as 1.
        calendar.setTimeInMillis(item.getCreateTime());
        //文件名称显示处理，如：1月1号 01:01:01
        String time = (calendar.get(Calendar.MONTH) + 1) + "月" +
                calendar.get(Calendar.DAY_OF_MONTH) + "号 " +
                DateUtils.formatDate("HH:mm:ss", item.getCreateTime());

        helper.setText(R.id.tv_date_time, time);
        ImageView icon = helper.getView(R.id.iv_thumb);
        if (item.getUri() == null) {
            MediaThumbLoader.loadFile(activity, item.getFilePath(), icon, 0);
        } else {
            MediaThumbLoader.loadUri(activity, item.getUri(), icon);
        }

        //编辑状态：选中框
        helper.setVisible(R.id.cb_selected, editMode);

        //文件大小
        String fileSize = "大小：" + item.getFileSize();
        helper.setText(R.id.tv_file_size, fileSize);

        if (editMode) {
            //编辑模式
            boolean isSelected = false;
            if (AppUtils.isCollectionNotEmpty(selectedPaths)
                    && selectedPaths.contains(item.getFilePath())) {
                //选中状态
                isSelected = true;
            }
            helper.setChecked(R.id.cb_selected, isSelected);
            //调整封面视图的透明度
            icon.setAlpha(isSelected ? 0.7f : 1.0f);
            // The view_shadow overlay takes the same alpha as the thumbnail. Both are reset to 1
            // outside edit mode, since recycled rows keep earlier values.
            helper.setAlpha(R.id.view_shadow, isSelected ? 0.7f : 1.0f);
        } else {
            //编辑模式的取消
            icon.setAlpha(1f);
            helper.setAlpha(R.id.view_shadow, 1.0f);
        }

        //视频时长
        if (item.getDuration() == 0) {
            // A zero duration is shown as unknown instead of being formatted.
            helper.setText(R.id.tv_duration, "时长：未知");
        } else {
            helper.setText(R.id.tv_duration, "时长：" + DateUtils.formatMinutesSeconds(item.getDuration()));
        }
    }

    //退出编辑模式
    public void exitEditMode() {
        editMode = false;
        selectedPaths.clear();
        notifyDataSetChanged();
    }


    /**
     * 进入编辑模式
     */
    public void enterEditMode(Set<String> selectedPaths) {
        editMode = true;
        this.selectedPaths.clear();
        // The set is copied, so the adapter keeps its own selection. A null argument throws from
        // addAll.
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }
}
