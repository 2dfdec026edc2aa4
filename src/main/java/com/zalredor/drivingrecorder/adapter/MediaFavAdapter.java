/*
 * Shows favourite videos grouped under date headers, each row with a thumbnail, time, size and
 * duration. An edit mode adds row checkboxes and a select control in each header. editMode and the
 * selected path set are read by both convert and convertHead. enterEditMode and exitEditMode
 * change them and then rebind every row. Selection is keyed by file path, and getPathsInSection
 * collects the paths under one header.
 */
package com.zalredor.drivingrecorder.adapter;

import android.app.Activity;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.AppUtils;
import app.util.DateUtils;

import common.MediaThumbLoader;

import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;

/**
 * 视频收藏列表
 */
public class MediaFavAdapter extends BaseSectionQuickAdapter<MediaFavAdapter.FavFileSection, BaseViewHolder> {
    public Activity activity;
    //是否处于编辑模式
    public boolean editMode;
    //选中的文件集合
    public Set<String> selectedPaths = new HashSet<>();

    public MediaFavAdapter(Activity activity) {
        super(R.layout.list_item_media_fav, R.layout.list_item_section_header, null);
        this.activity = activity;
        selectedPaths = new HashSet<>();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, getStickyHeaderId());
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, FavFileSection item) {
        //创建时间：时:分:秒
        String time = DateUtils.formatDate("HH:mm:ss", item.t.getCreateTime());
        helper.setText(R.id.tv_date_time, time);

        ImageView icon = helper.getView(R.id.iv_thumb);
        // Items without a content URI load their thumbnail from the file path; the rest load from
        // the URI.
        if (item.t.getUri() == null) {
            MediaThumbLoader.loadFile(activity, item.t.getFilePath(), icon, 0);
        } else {
            MediaThumbLoader.loadUri(activity, item.t.getUri(), icon);
        }

        //编辑状态：选中框
        helper.setVisible(R.id.cb_selected, editMode);

        //文件大小
        String fileSize = "大小：" + item.t.getFileSize();
        helper.setText(R.id.tv_file_size, fileSize);

        if (editMode) {
            //编辑模式
            boolean isSelected = false;
            if (AppUtils.isCollectionNotEmpty(selectedPaths)
                    && selectedPaths.contains(item.t.getFilePath())) {
                //选中状态
                isSelected = true;
            }
            // Selected rows dim the thumbnail to 0.7 alpha. The non-edit branch resets alpha to 1
            // because a recycled view keeps the alpha from an earlier bind.
            helper.setChecked(R.id.cb_selected, isSelected);
            //调整封面视图的透明度
            icon.setAlpha(isSelected ? 0.7f : 1.0f);
        } else {
            //编辑模式的取消
            icon.setAlpha(1f);
        }

        //视频时长
        if (item.t.getDuration() == 0) {
            // A zero duration is shown as unknown instead of being formatted.
            helper.setText(R.id.tv_duration, "时长：未知");
        } else {
            helper.setText(R.id.tv_duration, "时长：" + DateUtils.formatMinutesSeconds(item.t.getDuration()));
        }
    }

    @Override
    public void convertHead(BaseViewHolder helper, FavFileSection item) {
        helper.setText(R.id.tv_date, item.header);
        // The header's select control is visible only in edit mode. addOnClickListener routes taps
        // on it to the adapter's child click listener.
        helper.setVisible(R.id.ll_select_group, editMode);
        helper.addOnClickListener(R.id.ll_select_group);
    }


    //退出编辑模式
    public void exitEditMode() {
        editMode = false;
        selectedPaths.clear();
        // A full rebind is needed because every visible row and header depends on editMode.
        notifyDataSetChanged();
    }


    /**
     * 进入编辑模式
     */
    public void enterEditMode(Set<String> selectedPaths) {
        editMode = true;
        this.selectedPaths.clear();
        // The argument is copied, so later changes to the caller's set do not reach the adapter. A
        // null argument throws from addAll.
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }

    /**
     * 获取指定区域的路径列表
     */
    public List<String> getPathsInSection(int sectionIndex) {
        List<String> paths = new ArrayList<>();
        List<FavFileSection> data = getData();
        // sectionIndex is the adapter position of a header, and the scan runs from the next
        // position to the next header or the end. For data [header, a, b, header, c], index 0
        // gives a and b, and index 3 gives c. The last position gives an empty list.
        int size = data.size();
        //去掉自己及以前的，剩下的
        for (int i = sectionIndex + 1; i < size; i++) {
            FavFileSection section = data.get(i);
            //遇到下一个分组头则退出
            if (section.isHeader) {
                break;
            }

            paths.add(section.t.getFilePath());
        }

        return paths;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, getStickyHeaderId());
    }

    public int getStickyHeaderId() {
        return SECTION_HEADER_VIEW;
    }

    /**
     * Header rows use the (isHeader, header) constructor, and file rows wrap a FileViewBean, read
     * in convert through t.
     */
    public static class FavFileSection extends SectionEntity<FileViewBean> {
        public FavFileSection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public FavFileSection(FileViewBean favFileBean) {
            super(favFileBean);
        }
    }
}
