/*
 * Shows pictures in a two-column grid grouped under pinned date headers, and supports opening,
 * acting on and multi-selecting them. onMediaLoad turns the flat media list into
 * PictureFileSection rows, inserting a header row whenever the formatted day changes, and hands
 * those rows to the adapter. Selection lives in the selectedFiles set: an item tap toggles one
 * path, while a header click or a child click adds every path of a section. Each change is pushed
 * to the adapter and to the hosting MediaFileActivity's delete count. initVariables and initViews
 * set their fields themselves instead of calling the base versions, so both must run before any
 * load or click.
 */
package com.zalredor.drivingrecorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.MediaFileActivity;
import com.zalredor.drivingrecorder.adapter.MediaPictureAdapter;
import com.zalredor.drivingrecorder.adapter.MediaPictureAdapter.PictureFileSection;
import com.zalredor.drivingrecorder.bean.FileViewBean;
import com.zalredor.drivingrecorder.widget.GridSectionAverageGapItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickAdapter;

import app.core.Navigator;

import app.util.DateUtils;
import app.util.FileActionUtils;
import app.util.AppUtils;

public class MediaPictureFragment extends MediaBaseFragment {

    public MediaPictureAdapter adapter;
    // 记录上次的日期
    public String lastDate;

    public MediaPictureFragment() {
        super();
    }

    public static MediaPictureFragment newInstance() {
        MediaPictureFragment fragment = new MediaPictureFragment();
        return fragment;
    }

    @Override
    public int getContentViewLayoutID() {
        // This layout must contain container_view, which initViews looks up.
        return R.layout.fragment_layout_media_picture;
    }

    @Override
    public void initVariables() {
        // Replaces the base setup entirely. A fresh HashSet means duplicate paths collapse, so
        // counts are per distinct path, and mediaType 1 is the value the click handler routes to
        // the picture viewer.
        isEditMode = false;
        selectedFiles = new HashSet<>();
        mediaType = 1;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // The grid is looked up here, not in a base initViews, and must be set before initAdapter
        // uses it.
        recyclerView = (RecyclerView)view.findViewById(R.id.container_view);
        initAdapter();
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        if (editMode) {
            if (adapter != null) {
                adapter.enterEditMode(selectedFiles);
            }
        } else {
            if (adapter != null) {
                adapter.exitEditMode();
            }
            selectedFiles.clear();
        }
    }

    /**
     * Header rows and rows with a null bean are skipped, so only file paths are added. The adapter
     * is used without a null check, so initAdapter must have run first.
     */
    @Override
    public void selectAll() {
        for(PictureFileSection section: adapter.getData()) {
            if (!section.isHeader) {
                FileViewBean fileViewBean = (FileViewBean)section.t;
                if (fileViewBean != null) {
                    selectedFiles.add(fileViewBean.getFilePath());
                }
            }
        }
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }

    @Override
    public void onMediaLoad(List<FileViewBean> medias) {
        // Turns the empty view on now that a load has finished; initAdapter keeps it off until
        // then.
        adapter.isUseEmpty(true);
        adapter.getData().clear();
        // Reset so that date grouping starts over for this load.
        lastDate = "";

        // With no media, the cleared grid is redrawn so the empty view shows, and the previous
        // selection is kept.
        if (AppUtils.isListEmpty(medias)) {
            adapter.notifyDataSetChanged();
            return;
        }

        if (AppUtils.isListEmpty(medias)) {
            return;
        }

        // A header is emitted on each change of day string, so grouping relies on same-day items
        // arriving next to each other. For example, days A, A, B give [header A, item, item,
        // header B, item], but A, B, A give three headers.
        List<PictureFileSection> sections = new ArrayList<>();
        for (FileViewBean bean: medias) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(bean.getCreateTime());

            // Days are compared as formatted strings, so any two times on the same calendar day
            // share one header.
            String date = DateUtils.formatDate("yyyy年MM月dd日", bean.getCreateTime());
            if (!date.equals(lastDate)) {
                lastDate = date;
                sections.add(new PictureFileSection(true, date));
            }
            sections.add(new PictureFileSection(bean));
        }

        // Appends after the clear above, so the grid holds only this load's rows.
        adapter.addData(sections);
        selectedFiles.clear();
    }

    public final void addSelectedFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            selectedFiles.add(filePath);
        }
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    /**
     * Used for whole-section selection. Paths already in the set add nothing, so the count grows
     * only by new paths, and unlike addSelectedFile there is no empty-path filter.
     */
    public final void addSelectedFiles(List<String> filePaths) {
        selectedFiles.addAll(filePaths);
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    public final void removeSelectedFile(String filePath) {
        selectedFiles.remove(filePath);
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    public final void initAdapter() {
        adapter = new MediaPictureAdapter(mContext);

        // Always two columns, whatever the orientation.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Adds the spacing decoration before the pinned-header decoration.
        recyclerView.addItemDecoration(new GridSectionAverageGapItemDecoration(10f, 10f, 10f, 10f));
        // Pins the current section's header using the adapter's sticky header id. Clicks on
        // sharing_header_fl inside the pinned header are delivered to the listener below.
        recyclerView.addItemDecoration(
                new PinnedHeaderItemDecoration
                        .Builder(adapter.getStickyHeaderId())
                        .setClickIds(R.id.sharing_header_fl)
                        .disableHeaderClick(false)
                        .setHeaderClickListener(new OnHeaderClickAdapter() {

                            @Override
                            public void onHeaderClick(View v, int adapterPosition, int sectionPosition) {
                                // Tapping the pinned header selects its whole section only in edit
                                // mode; outside edit mode the tap is ignored.
                                if (isEditMode) {
                                    List<String> paths = adapter.getPathsInSection(sectionPosition);
                                    addSelectedFiles(paths);
                                }
                            }
                        })
                        .create());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback's adapter parameter shadows the field here. A row whose section
                // carries no FileViewBean returns early, so only file rows are toggled or opened.
                PictureFileSection section = (PictureFileSection)adapter.getItem(position);
                FileViewBean bean = (FileViewBean)section.t;
                if (bean == null) {
                    return;
                }
                String filePath = bean.getFilePath();
                String title = bean.getFileName();
                // In edit mode a tap toggles the path; otherwise types 2 and 1 open the player or
                // the picture viewer, and any other type does nothing.
                if (isEditMode) {
                    if (selectedFiles != null && selectedFiles.contains(filePath)) {
                        removeSelectedFile(filePath);
                    } else {
                        addSelectedFile(filePath);
                    }
                } else {
                    switch (bean.getMediaType()) {
                        case 2: {
                            Navigator.openPlayer(mContext, filePath, title);
                        }
                        break;

                        case 1: {
                            Navigator.openPictureView(mContext, filePath, false);
                        }
                        break;
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter1, View view, int position) {
                PictureFileSection section = (PictureFileSection)adapter1.getItem(position);
                FileViewBean bean = (FileViewBean)section.t;
                if (bean != null && !TextUtils.isEmpty(bean.getFilePath())) {
                    File file = new File(bean.getFilePath());
                    switch (bean.getMediaType()) {
                        case 1:
                            FileActionUtils.showPictureActions(mContext, file);
                            break;

                        case 2:
                            FileActionUtils.showVideoActions(mContext, file);
                            break;
                    }
                }
                // Always consumes the long press, even when no action menu is shown.
                return true;
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                // A click on a child view of a row adds every path the adapter reports for that
                // position's section. Unlike the pinned header handler, it does not check
                // isEditMode.
                List<String> paths = adapter.getPathsInSection(position);
                addSelectedFiles(paths);
            }
        });

        // Inflated against recyclerView for layout params but not attached; the adapter shows it
        // only when it is enabled and the list is empty.
        View emptyView = LayoutInflater.from(mContext).inflate(
                R.layout.view_layout_empty_media, recyclerView, false);

        TextView emptyTV = emptyView.findViewById(R.id.empty_info_tv);
        adapter.setEmptyView(emptyView);
        // Kept off until the first onMediaLoad, so an empty grid is not reported before loading
        // finishes.
        adapter.isUseEmpty(false);
    }

    /**
     * Sends the number of distinct selected paths to the host. The host must be MediaFileActivity,
     * and the call is skipped while the fragment is detached.
     */
    public final void updateDeleteCount() {
        MediaFileActivity activity = (MediaFileActivity)getActivity();
        if (activity == null) {
            return;
        }

        activity.syncDeleteFileCount(selectedFiles.size());
    }
}
