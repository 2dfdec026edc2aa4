/*
 * Shows the recorder's video files in a RecyclerView and lets the user open them, act on them or
 * select several at once. Loaded media arrive through the onMediaLoad override, which refills the
 * adapter. Outside edit mode an item tap opens a viewer; in edit mode it toggles the file's path
 * in the selectedFiles set inherited from the base fragment. Every selection change is pushed to
 * the adapter, so it can redraw its marks, and to the hosting MediaFileActivity through
 * updateDeleteCount. initAdapter must run before onMediaLoad or any add or remove call, because
 * those use the adapter without a null check.
 */
package com.zalredor.drivingrecorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.MediaFileActivity;
import com.zalredor.drivingrecorder.adapter.MediaMovieAdapter;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.io.File;
import java.util.List;

import app.core.Navigator;

import app.prefs.PreferencesManager;

import app.util.FileActionUtils;
import app.util.AppUtils;

public class MediaMovieFragment extends MediaBaseFragment {

    public MediaMovieAdapter adapter;
    // 记录上次的日期
    public String lastDate;

    public MediaMovieFragment() {
        super();
    }

    public static MediaMovieFragment newInstance() {
        MediaMovieFragment fragment = new MediaMovieFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        super.initVariables();
        // Set after the base call so it overrides any value the base initVariables assigns; 2 is
        // also the type the click handler routes to the video player.
        mediaType = 2;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Runs after the base call because initAdapter dereferences recyclerView, so that field
        // must already be set.
        initAdapter();
    }

    /**
     * Entering edit mode hands the current selection to the adapter. Leaving it also clears the
     * selection, so the next edit session starts empty.
     */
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
     * Adds every loaded path to the set, so paths that were already selected stay selected. The
     * adapter is then redrawn and the activity count synced.
     */
    @Override
    public void selectAll() {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        for (FileViewBean bean: adapter.getData()) {
            selectedFiles.add(bean.getFilePath());
        }
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    /**
     * Only an OK result for request 1005 triggers a reload; any other result leaves the list
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }

    @Override
    public void onMediaLoad(List<FileViewBean> medias) {
        // Turns the empty view on now that a load has finished; initAdapter keeps it off so that
        // it is not shown before the first result.
        adapter.isUseEmpty(true);
        adapter.getData().clear();
        lastDate = "";
        // With no media, the cleared list is redrawn so the empty view appears, and the earlier
        // selection is left untouched.
        if (AppUtils.isListEmpty(medias)) {
            adapter.notifyDataSetChanged();
            return;
        }

        if (AppUtils.isListEmpty(medias)) {
            return;
        }

        // Appends after the clear above, so the list holds exactly this load's items.
        adapter.addData(medias);
        // Old selections are dropped because they point into the previous list.
        selectedFiles.clear();

        // The retention notice is shown only while the stored flag is still on; dismissing it
        // turns the flag off.
        if (PreferencesManager.getInstance().isShowSnackBarInMoviesFrag()) {
            showRetentionSnackbar();
        }
    }

    /**
     * A null or empty path is not added, but the adapter and the activity count are still
     * refreshed.
     */
    public final void addSelectedFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            selectedFiles.add(filePath);
        }
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    /**
     * Removing a path that is not in the set changes nothing but still triggers the refresh.
     */
    public final void removeSelectedFile(String filePath) {
        selectedFiles.remove(filePath);
        adapter.enterEditMode(selectedFiles);
        updateDeleteCount();
    }

    public final void initAdapter() {
        adapter = new MediaMovieAdapter(mContext);

        RecyclerView.LayoutManager layoutManager = null;
        // Portrait shows a single-column list; any other orientation shows a two-column grid.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(mContext);
        } else {
            layoutManager = new GridLayoutManager(mContext, 2);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // Reads from the fragment's adapter field instead of the callback argument, and
                // ignores a null item.
                FileViewBean bean = adapter.getItem(position);
                if (bean == null) {
                    return;
                }
                String filePath = bean.getFilePath();
                String title = bean.getFileName();
                // In edit mode a tap toggles the path. Outside edit mode the media type picks the
                // viewer, and types other than 1 and 2 do nothing.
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
                FileViewBean bean = adapter.getItem(position);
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
                // Returns true in every case, so the long press is consumed even when no action
                // menu is shown.
                return true;
            }
        });

        // Inflated with recyclerView as the parent for layout params but not attached, because the
        // adapter hosts the empty view itself.
        View emptyView = LayoutInflater.from(mContext).inflate(
                R.layout.view_layout_empty_media, recyclerView, false);

        TextView emptyTV = emptyView.findViewById(R.id.empty_info_tv);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);
    }


    /**
     * Shows an indefinite snackbar on the activity's content view. Tapping its action dismisses it
     * and clears the preference flag, so later loads skip it. A null activity or content view
     * means nothing is shown, and any exception is printed and swallowed, leaving the list
     * unaffected.
     */
    public final void showRetentionSnackbar() {
        View presentView;
        try {
            if (getActivity() != null)
                presentView = getActivity().findViewById(android.R.id.content);
            else
                presentView = null;

            if (presentView != null) {
                String msg = "这里的视频会根据已设置的存储限制定期删除，重要文件请保存到手机本地";
                final Snackbar snackbar = Snackbar.make(presentView, msg,
                        Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        PreferencesManager.getInstance()
                                .setShowSnackBarInMoviesFrag(false);
                    }
                });

                snackbar.setActionTextColor(getResources().getColor(
                        R.color.main_theme_color));
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateDeleteCount() {
        // Assumes the host is MediaFileActivity; any other host type would throw
        // ClassCastException. A detached fragment, whose activity is null, skips the sync.
        MediaFileActivity activity = (MediaFileActivity)getActivity();
        if (activity == null) {
            return;
        }

        activity.syncDeleteFileCount(selectedFiles.size());
    }
}
