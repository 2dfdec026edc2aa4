/*
 * Full-screen, swipeable viewer for pictures, opened on one file and able to share or delete the
 * one shown. The intent gives the starting path and whether to hide the virtual keys.
 * onFirstVisible asks FileListPresenter for media, and the MediaView callback onMediaLoad feeds
 * setFileList, which builds the pager and jumps to the starting file. Page changes update
 * currentIndex and, through updateTitle, filePath, which share and delete then act on. A deletion
 * rebuilds the pager from the shrunk list and, on finish, is reported to the caller as RESULT_OK.
 */
package com.zalredor.drivingrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.FileViewBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.view.contract.VolumeListener;
import app.view.contract.MediaView;

import app.presenter.FileListPresenter;

import app.util.AppUtils;

public class SinglePictureViewActivity extends AppBaseActivity<VolumeListener> implements MediaView {

    /**
     * Intent extra keys: the path of the picture to open first, and a boolean asking to hide the
     * virtual keys.
     */
    public static final String ARG_FILE_PATH = "arg_file_path";
    public static final String ARG_HIDE_KEY = "arg_hide_key";

    private ViewPager viewPager;

    /**
     * Starts as the path from the intent and then tracks the picture on screen, as set by
     * updateTitle. The delete dialog deletes this path.
     */
    private String filePath;
    private PagerAdapter pagerAdapter;
    private int currentIndex;
    private boolean deleted;
    private List<FileViewBean> fileList;
    private TextView titleText;
    private boolean shouldHideVirtualKey;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_single_pic;
    }

    @Override
    public void initVariables() {
        mDarkSystemBar = false;
        filePath = getIntent().getStringExtra(ARG_FILE_PATH);
        currentIndex = 0;
        deleted = false;
        fileList = new ArrayList<>();
        shouldHideVirtualKey = getIntent().getBooleanExtra(ARG_HIDE_KEY, false);
    }

    private void initBackButton() {
        titleText = findViewById(R.id.txt_title);
        ImageView backImg = findViewById(R.id.img_back);
        backImg.setImageTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.color_white)));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initBackButton();

        viewPager = findViewById(R.id.view_pager);
        View.OnClickListener listener = createClickListener();
        findViewById(R.id.layout_share).setOnClickListener(listener);
        findViewById(R.id.layout_delete).setOnClickListener(listener);
    }

    @Override
    public void setupBaseActivityOptions() {
        super.setupBaseActivityOptions();
        if (shouldHideVirtualKey) {
            // Reads shouldHideVirtualKey, which initVariables sets, so the flag only takes effect
            // if that ran first.
            hideVirtualKey();
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // The pager has no adapter until the loaded list arrives in onMediaLoad.
        getPresenter().loadMedia(1);
    }

    @Override
    public void finish() {
        // Tell the caller that at least one picture was deleted
        if (deleted) {
            // Set before super.finish so the result reaches the caller.
            setResult(Activity.RESULT_OK);
        }
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.finish();
    }

    private void shareImage(String imagePath) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI, which it
            // could not otherwise open.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A bare path is no URI another app can open; the file goes out through the FileProvider.
            Uri uri = FileProvider.getUriForFile(this, "com.zalredor.drivingrecorder.FileProvider",
                    new File(imagePath));
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setDataAndType(uri, "image/jpeg");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(i);
        } catch (Exception e) {
            // Any failure ends in a toast instead of a crash. This includes getUriForFile
            // rejecting a path outside the provider's configured roots, or no app handling
            // ACTION_SEND.
            showToast(getString(R.string.share_failed));
        }
    }

    private void setFileList(List<FileViewBean> fileList) {
        // A list that AppUtils reports as empty is ignored, leaving any earlier list and pager in
        // place.
        if (AppUtils.isListEmpty(fileList)) {
            return;
        }
        this.fileList = fileList;
        // The loop has no break, so if the path appears twice the last match wins. If the path is
        // absent, currentIndex keeps its previous value: 0 at first, or the clamped index after a
        // delete.
        for (int i = 0; i < fileList.size(); i++) {
            FileViewBean fileView = fileList.get(i);
            if (fileView.getFilePath().equals(filePath)) {
                currentIndex = i;
            }
        }
        pagerAdapter = new PagerAdapter() {
            // Sized once from the list this adapter was built for; a new adapter is built whenever
            // the list changes.
            private View[] itemViews = new View[fileList.size()];

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return fileList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FileViewBean fileView = fileList.get(position);
                View itemView = LayoutInflater.from(mContext).inflate(
                        R.layout.pager_item_with_image, null);
                SubsamplingScaleImageView imageView = itemView.findViewById(R.id.image_view);
                imageView.setImage(ImageSource.uri("file://" + fileView.getFilePath()));
                imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                container.addView(itemView);
                itemViews[position] = itemView;
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container,
                                    int position, Object object) {
                if (null != itemViews[position]) {
                    container.removeView(itemViews[position]);
                    itemViews[position] = null;
                }
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // updateTitle is also called directly so that the title and filePath are set even when the
        // selected page does not change, as when the start file is at index 0.
        viewPager.setCurrentItem(currentIndex);
        updateTitle(currentIndex);
    }

    /**
     * Clamps position into the list and shows the file name followed by "(position/size)",
     * counting from one. With three files, position 3 clamps to 2 and shows name(3/3). It also
     * sets filePath, which makes delete target the page on screen.
     */
    private void updateTitle(int position) {
        if (position < 0) {
            position = 0;
        }
        if (position >= fileList.size()) {
            position = fileList.size() - 1;
        }
        FileViewBean fileView = fileList.get(position);
        filePath = fileView.getFilePath();
        titleText.setText(fileView.getFileName());
        titleText.append("(" + (position + 1) + "/" + fileList.size() + ")");
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_share:
                        // Bounds check, because currentIndex can outlast a shrink of the list.
                        if (currentIndex < fileList.size()) {
                            shareImage(fileList.get(currentIndex).getFilePath());
                        }
                        break;
                    case R.id.layout_delete:
                        showDeleteDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog();
        // The negative button carries the delete action and the delete_yes label; the positive
        // button only cancels.
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes filePath, the picture on screen. If deletion fails, nothing else changes
                // and no message is shown.
                if (AppUtils.deleteFile(filePath)) {
                    deleted = true;
                    if (currentIndex < fileList.size()) {
                        fileList.remove(currentIndex);
                    }

                    // Keeps currentIndex inside the shorter list: deleting c from a, b, c at index
                    // 2 leaves a, b and index 1.
                    if (currentIndex >= fileList.size()) {
                        currentIndex = fileList.size() - 1;
                    }

                    if (fileList.isEmpty()) {
                        // An emptied list closes the viewer; deleted is already true, so finish
                        // reports RESULT_OK.
                        finish();
                    } else {
                        // Rebuilds the pager. The deleted path no longer matches any file, so the
                        // clamped currentIndex is kept and its file becomes filePath through
                        // updateTitle.
                        setFileList(fileList);
                    }
                }
            }
        });
        dialog.setNegativeTextRes(R.string.delete_yes);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextRes(R.string.cancel);
        dialog.show(getViewFragmentManager(), CustomDialog.class.getSimpleName());
    }

    //region MediaView methods

    @Override
    public void onMediaLoad(List<FileViewBean> mediaFiles) {
        setFileList(mediaFiles);
    }

    //endregion

    @Override
    public VolumeListener createPresenter() {
        return new FileListPresenter(this);
    }
}
