/*
 * Lists media files of mediaType 3 grouped under date headers, with viewing, long-press actions
 * and a multi-select edit mode. onMediaLoad rebuilds the sections from the loaded beans. In edit
 * mode, clicks add or remove paths in the shared selectedFiles set, and each change re-renders the
 * adapter's selection and pushes the count to the hosting MediaFileActivity. A snackbar tip
 * appears after loads while a preference allows it, and its action turns that preference off.
 */
package com.zalredor.drivingrecorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.MediaFileActivity;
import com.zalredor.drivingrecorder.adapter.MediaFavAdapter;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickAdapter;

import app.core.Navigator;
import app.prefs.PreferencesManager;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.FileActionUtils;

public class MediaFavFragment extends MediaBaseFragment {

    public MediaFavAdapter adapter;

    public String lastDateHeader;//header title of recycler view to distinguish dates of data

    public static MediaFavFragment newInstance() {
        return new MediaFavFragment();
    }

    @Override
    public void initVariables() {
        super.initVariables();
        mediaType = 3;
    }

    @Override
    public void initViews(View mRootView, Bundle savedInstanceState) {
        super.initViews(mRootView, savedInstanceState);
        initRecycler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the activity started with request code 1005 returns RESULT_OK, the list is reloaded
        // from the presenter; other results leave it as it is.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                reloadData();
            }
        }
    }

    @Override
    public void onMediaLoad(List<FileViewBean> beans) {
        // Enables the empty view, which initRecycler switched off, so an empty result now shows
        // it.
        adapter.isUseEmpty(true);
        adapter.getData().clear();
        // Resetting the last header makes the first bean always open a new section.
        lastDateHeader = "";
        if (AppUtils.isListEmpty(beans)) {
            adapter.notifyDataSetChanged();
            return;
        }

        if (AppUtils.isListEmpty(beans)) {
            return;
        }
        List<MediaFavAdapter.FavFileSection> items = new ArrayList<>();
        for (FileViewBean bean : beans) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(bean.getCreateTime());
            // A header is emitted whenever the formatted day differs from the previous bean's, so
            // beans must arrive ordered by date. Days A, A, B give header A, file, file, header B,
            // file; A, B, A would create two A sections.
            String dateHeader = DateUtils.formatDate("yyyy年MM月dd日", bean.getCreateTime());
            if (!dateHeader.equals(lastDateHeader)) {
                lastDateHeader = dateHeader;
                items.add(new MediaFavAdapter.FavFileSection(true, dateHeader));
            }

            items.add(new MediaFavAdapter.FavFileSection(bean));
        }

        // Sections are appended to the cleared data, so the list holds only this load.
        adapter.addData(items);
        // Any earlier selection is dropped on each load.
        selectedFiles.clear();

        if (getUserVisibleHint() && PreferencesManager.getInstance().isShowSnackBarInFavorFrag()) {
            showOffloadTip();
        }
    }

    /**
     * An empty path is not added, but the adapter and count are still refreshed; since the
     * selection is a set, a path added twice counts once.
     */
    public final void addSelected(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            selectedFiles.add(filePath);
        }
        adapter.enterEditMode(selectedFiles);
        syncDeleteCount();
    }

    public final void addAllSelected(List<String> filePaths) {
        selectedFiles.addAll(filePaths);
        adapter.enterEditMode(selectedFiles);
        syncDeleteCount();
    }

    public final void removeSelected(String filePath) {
        selectedFiles.remove(filePath);
        adapter.enterEditMode(selectedFiles);
        syncDeleteCount();
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (isEditMode) {
            if (null != adapter) {
                adapter.enterEditMode(selectedFiles);
            }
        } else {
            if (null != adapter) {
                adapter.exitEditMode();
            }
            selectedFiles.clear();
        }
    }

    @Override
    public void selectAll() {
        // Header sections and entries without a bean are skipped, so only real file paths are
        // collected.
        for (MediaFavAdapter.FavFileSection section : adapter.getData()) {
            if (!section.isHeader && section.t != null) {
                selectedFiles.add(section.t.getFilePath());
            }
        }
        adapter.enterEditMode(selectedFiles);
        syncDeleteCount();
    }

    public final void syncDeleteCount() {
        // The host must be a MediaFileActivity or this cast throws; when detached, getActivity is
        // null and no count is sent.
        MediaFileActivity activity = (MediaFileActivity) getActivity();
        if (null == activity) {
            return;
        }
        activity.syncDeleteFileCount(selectedFiles.size());
    }

    public final void showOffloadTip() {
        View parentView = null;
        if (getActivity() != null) {
            parentView = getActivity().findViewById(android.R.id.content);
        }
        if (parentView == null) {
            return;
        }

        // Indefinite length keeps the tip up until its action is tapped or something else
        // dismisses it.
        final Snackbar snackbar = Snackbar.make(parentView,
                "APP卸载后，这里的文件会被删除，重要文件请保存到手机本地",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Turning the preference off stops onMediaLoad from showing the tip again.
                PreferencesManager.getInstance().setShowSnackBarInFavorFrag(false);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.tip));
        snackbar.show();
    }

    public final void initRecycler() {
        // adapter
        adapter = new MediaFavAdapter(mContext);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        // Pinned headers are built from the adapter's sticky header id; taps on the header's click
        // id select every file in that section, but only in edit mode.
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(adapter.getStickyHeaderId())
                .setClickIds(R.id.sharing_header_fl).disableHeaderClick(false).setHeaderClickListener(new OnHeaderClickAdapter() {
                    @Override
                    public void onHeaderClick(View headerView, int headerPosition, int decorPosition) {
                        if (isEditMode) {
                            List<String> paths = adapter.getPathsInSection(decorPosition);
                            addAllSelected(paths);
                        }
                    }
                }).create());

        // click listener
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Header rows carry no bean, so tapping them returns here.
                MediaFavAdapter.FavFileSection section = (MediaFavAdapter.FavFileSection) adapter.getItem(position);
                FileViewBean bean = section.t;
                if (null == bean) {
                    return;
                }

                final String filePath = bean.getFilePath();
                String fileName = bean.getFileName();
                // In edit mode a tap toggles the file's selection. Otherwise media type 1 opens
                // the picture view, type 2 opens the player, and other types do nothing.
                if (isEditMode) {
                    if (null != selectedFiles && selectedFiles.contains(filePath)) {
                        removeSelected(filePath);
                    } else {
                        addSelected(filePath);
                    }
                } else {
                    switch (bean.getMediaType()) {
                        case 1:
                            Navigator.openPictureView(mContext, filePath, false);
                            break;

                        case 2:
                            Navigator.openPlayer(mContext, filePath, fileName);
                            break;
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
                MediaFavAdapter.FavFileSection section = (MediaFavAdapter.FavFileSection) adapter.getItem(position);
                FileViewBean bean = section.t;
                // Returning true marks the long press as handled, even for headers and entries
                // without a path.
                if (null == bean || TextUtils.isEmpty(bean.getFilePath())) {
                    return true;
                }

                File file = new File(bean.getFilePath());
                switch (bean.getMediaType()) {
                    case 1:
                        FileActionUtils.showPictureActions(mContext, file);
                        break;

                    case 2:
                        FileActionUtils.showVideoActions(mContext, file);
                        break;
                }
                return true;
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Child clicks select the whole section at that position. Unlike the pinned header
                // handler, this does not check isEditMode, and addAllSelected calls enterEditMode.
                List<String> paths = adapter.getPathsInSection(position);
                addAllSelected(paths);
            }
        });

        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.list_item_empty_view, recyclerView, false);
        TextView tvMsgContent = emptyView.findViewById(R.id.tv_msg_content);
        adapter.setEmptyView(emptyView);
        // The empty view stays hidden until onMediaLoad turns it on, so the list does not read as
        // empty during the first load.
        adapter.isUseEmpty(false);
    }
}
