/*
 * Shows photos grouped under date headers, each row with a thumbnail, capture time and capture
 * address. An edit mode adds row checkboxes and a select control in each header. convert and
 * convertHead both read editMode and the selected path set. enterEditMode and exitEditMode change
 * them and then rebind everything. getPathsInSection returns the file paths lying between a header
 * and the next one.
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
 * 拍照列表
 */
public class MediaPictureAdapter extends BaseSectionQuickAdapter<MediaPictureAdapter.PictureFileSection, BaseViewHolder> {
    public Activity activity;
    //是否处于编辑模式
    public boolean editMode;
    //选中的文件集合
    public Set<String> selectedPaths = new HashSet<>();

    public MediaPictureAdapter(Activity activity) {
        // Item rows use the picture layout and headers use the shared section header layout. Data
        // starts as null and is supplied later.
        super(R.layout.list_item_media_picture, R.layout.list_item_section_header, null);
        this.activity = activity;
        selectedPaths = new HashSet<>();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, getStickyHeaderId());
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, PictureFileSection item) {
        //创建时间：时:分:秒
        String time = DateUtils.formatDate("HH:mm:ss", item.t.getCreateTime());
        helper.setText(R.id.tv_date_time, time);

        ImageView icon = helper.getView(R.id.iv_thumb);
        // With no content URI the thumbnail loads from the file path; otherwise it loads from the
        // URI.
        if (item.t.getUri() == null) {
            MediaThumbLoader.loadFile(activity, item.t.getFilePath(), icon, 0);
        } else {
            MediaThumbLoader.loadUri(activity, item.t.getUri(), icon);
        }

        //编辑状态：选中框
        helper.setVisible(R.id.cb_selected, editMode);

        //拍摄地址
        helper.setText(R.id.tv_address, item.t.getAddressInfo());

        if (editMode) {
            //编辑模式
            boolean isSelected = false;
            if (AppUtils.isCollectionNotEmpty(selectedPaths)
                    && selectedPaths.contains(item.t.getFilePath())) {
                //选中状态
                isSelected = true;
            }
            // Selected rows dim the thumbnail to 0.7 alpha. The other branch restores 1, since
            // recycled views keep the alpha of a previous bind.
            helper.setChecked(R.id.cb_selected, isSelected);
            //调整封面视图的透明度
            icon.setAlpha(isSelected ? 0.7f : 1.0f);
        } else {
            //编辑模式的取消
            icon.setAlpha(1f);
        }
    }

    @Override
    public void convertHead(BaseViewHolder helper, PictureFileSection item) {
        helper.setText(R.id.tv_date, item.header);
        helper.setVisible(R.id.ll_select_group, editMode);
        // The select control shows only in edit mode, and its taps reach the adapter's child click
        // listener.
        helper.addOnClickListener(R.id.ll_select_group);
    }


    //退出编辑模式
    public void exitEditMode() {
        editMode = false;
        selectedPaths.clear();
        // Clearing the selection here means the next enterEditMode starts only from the set it is
        // given.
        notifyDataSetChanged();
    }


    /**
     * 进入编辑模式
     */
    public void enterEditMode(Set<String> selectedPaths) {
        editMode = true;
        this.selectedPaths.clear();
        // The set is copied rather than kept, and a null argument throws from addAll.
        this.selectedPaths.addAll(selectedPaths);
        notifyDataSetChanged();
    }

    /**
     * 获取指定区域的路径列表
     */
    public List<String> getPathsInSection(int sectionIndex) {
        List<String> paths = new ArrayList<>();
        List<PictureFileSection> data = getData();
        // sectionIndex must be a header's adapter position. The scan runs from the row after it to
        // the next header or the end. For [header, p, q, header, r], index 0 yields p and q, and
        // index 3 yields r.
        int size = data.size();
        //去掉自己及以前的，剩下的
        for (int i = sectionIndex + 1; i < size; i++) {
            PictureFileSection section = data.get(i);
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
     * Header rows use the two-argument constructor, and photo rows wrap a FileViewBean read
     * through t.
     */
    public static class PictureFileSection extends SectionEntity<FileViewBean> {
        public PictureFileSection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public PictureFileSection(FileViewBean pictureFileBean) {
            super(pictureFileBean);
        }
    }
}
