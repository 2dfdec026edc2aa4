/*
 * Base for media list fragments. It holds the list view, the edit-mode flag and the set of
 * selected file paths. A FileListPresenter loads media of the subclass's mediaType when the page
 * first becomes visible or when reloadData is called.
 */
package com.zalredor.drivingrecorder.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseFragment;

import java.util.HashSet;
import java.util.Set;

import app.view.contract.MediaView;
import app.view.contract.VolumeListener;
import app.presenter.FileListPresenter;

public abstract class MediaBaseFragment extends AppBaseFragment<VolumeListener> implements MediaView {
    public RecyclerView recyclerView;

    public boolean isEditMode;

    public Set<String> selectedFiles = new HashSet<>();

    public int mediaType;

    public abstract void setEditMode(boolean isEdit);

    public abstract void selectAll();

    @Override
    public void initVariables() {
        // Resets edit state and starts a fresh selection set; subclasses such as MediaFavFragment
        // call super first and then set mediaType.
        isEditMode = false;
        selectedFiles = new HashSet<>();
    }

    public void reloadData() {
        // reloadData does nothing while no presenter exists.
        if (getPresenter() == null) {
            return;
        }

        getPresenter().loadMedia(mediaType);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        showLoadingDialog("");
        getPresenter().loadMedia(mediaType);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragmnet_recyclerview;
    }

    @Override
    public VolumeListener createPresenter() {
        return new FileListPresenter(this);
    }

    @Override
    public void initViews(View mRootView, Bundle savedInstanceState) {
        recyclerView = mRootView.findViewById(R.id.recycler);
    }

    /**
     * Returns the live set, not a copy, so callers see later selection changes.
     */
    public Set<String> getSelectedFiles() {
        return selectedFiles;
    }
}
