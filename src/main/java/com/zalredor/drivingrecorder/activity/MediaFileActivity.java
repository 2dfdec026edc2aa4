/*
 * Hosts three media pages (movies, pictures and favourites) in a pager with a tab strip, and runs
 * bulk file actions on whichever page is showing. Tapping the title enters edit mode. Edit mode
 * hides the tabs, locks swiping, slides the bottom bar in and switches the current fragment to
 * selection. The bottom actions read that fragment's selection: delete after a confirm dialog,
 * move to the favourite folder, or export a copy to phone storage. Export needs the storage
 * permission and enough free space. Delete and move go through the presenter, which answers via
 * onDelete or onMove. Every path ends in onOperationFinished, which leaves edit mode and reloads
 * the page.
 */
package com.zalredor.drivingrecorder.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.XFragmentPagerAdapter;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.CopyFilesDialog;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.fragment.MediaBaseFragment;
import com.zalredor.drivingrecorder.fragment.MediaFavFragment;
import com.zalredor.drivingrecorder.fragment.MediaMovieFragment;
import com.zalredor.drivingrecorder.fragment.MediaPictureFragment;
import com.zalredor.drivingrecorder.widget.MyViewPager;

import permission.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalredor.drivingrecorder.adapter.TabTitleAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.view.contract.FileSelectionCallback;
import app.view.contract.FileView;

import app.core.StorageHelper;

import app.presenter.FileOperationPresenter;

import app.util.AppUtils;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import constants.PermissionNames;
import app.permission.PermissionRationaleHandler;

/**
 * 媒体文件管理页面
 */
public class MediaFileActivity extends AppBaseActivity<FileSelectionCallback> implements FileView {

  /**
   * 本次启动需要打开的tab页索引
   */
  public static final String INPUT_WHICH = "input_which";
  /**
   * 视频
   */
  public static final int WHICH_VIDEO = 0;
  /**
   * 图片
   */
  public static final int WHICH_PIC = 1;
  /**
   * 标题
   */
  public TextView titleView;
  /**
   * 移至收藏按钮
   */
  public View moveToFavorButton;
  /**
   * 底部操作栏
   */
  public View bottomBar;
  /**
   * 返回按钮
   */
  public View backButton;
  /**
   * 标题栏右侧取消按钮
   */
  public TextView cancelView;

  /**
   * Shows the "已选N个" text written by syncDeleteFileCount.
   */
  public TextView selectedCountView;

  public MagicIndicator magicIndicator;
  public MyViewPager viewPager;
  public MediaPagerAdapter pagerAdapter;
  /**
   * 标题列表
   */
  public final Integer[] tabTitles = {R.string.tab_title_movie, R.string.tab_title_pic,
      R.string.tab_title_favor};

  /**
   * Only moves the tab highlight on tab clicks; swipes are synced by ViewPagerHelper.bind instead.
   */
  public FragmentContainerHelper indicatorHelper;

  /**
   * 编辑状态
   */
  public boolean editMode;
  /**
   * 初始显示
   */
  public int initialPage;
  /**
   * 底部bar高度
   */
  public int bottomBarHeight;

  @Override
  public int getContentViewLayoutID() {
    return R.layout.activity_media_file_list;
  }

  @Override
  public void initVariables() {
    editMode = false;
    // Falls back to the picture tab when the caller passes no index.
    initialPage = getIntent().getIntExtra(INPUT_WHICH, WHICH_PIC);
    // The distance the bottom bar slides; its bottom margin animates between 0 and minus this
    // value.
    bottomBarHeight = mRes.getDimensionPixelSize(R.dimen.dimen_50dp);
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    // Must run before the listeners below are attached, because it assigns backButton, titleView
    // and cancelView.
    initTitleBar();

    bottomBar = findViewById(R.id.ll_bottom);
    selectedCountView = findViewById(R.id.tv_select_count);

    moveToFavorButton = findViewById(R.id.tv_bottom_is_select_mode);
    View.OnClickListener listener = createClickListener();
    backButton.setOnClickListener(listener);
    titleView.setOnClickListener(listener);
    cancelView.setOnClickListener(listener);
    moveToFavorButton.setOnClickListener(listener);
    findViewById(R.id.ll_bottom_delete).setOnClickListener(listener);
    findViewById(R.id.ll_bottom_move).setOnClickListener(listener);

    // The pager has to exist before initIndicator, which binds the indicator to it.
    initViewPager();
    initIndicator();
  }

  @Override
  public void onFirstVisible() {
    super.onFirstVisible();
    viewPager.setCurrentItem(initialPage);
  }

  public final void initViewPager() {
    viewPager = findViewById(R.id.view_pager);
    // The offscreen limit below equals the page count (3), which keeps every page alive so onMove
    // can reach the favourite page by index.
    pagerAdapter = new MediaPagerAdapter(getViewFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    //初始化默认加载
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
  }

  public final void initIndicator() {
    magicIndicator = findViewById(R.id.magic_indicator);
    indicatorHelper = new FragmentContainerHelper(magicIndicator);
    List<Integer> titleList = Arrays.asList(tabTitles);
    CommonNavigator commonNavigator = new CommonNavigator(mContext);
    // Adjust mode spreads the tabs evenly across the indicator's width instead of letting them
    // scroll.
    commonNavigator.setAdjustMode(true);
    TabTitleAdapter mTabTitleAdapter = new TabTitleAdapter(mContext, titleList,
        new TabTitleAdapter.OnTabClickListener() {
          @Override
          public void onTabClick(int pos) {
            // A tab click moves the pager and the indicator explicitly.
            viewPager.setCurrentItem(pos);
            indicatorHelper.handlePageSelected(pos);
          }
        });
    mTabTitleAdapter.setTextColor(R.color.playback_title_color);
    mTabTitleAdapter.setTextSize(15.0F);
    mTabTitleAdapter.setHorizontalPadding(AppUtils.dp2px(mContext, 20.0F));
    commonNavigator.setAdapter(mTabTitleAdapter);
    magicIndicator.setNavigator(commonNavigator);
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }

  public final void initTitleBar() {
    View titleBar = findViewById(R.id.view_title_bar);
    // The top padding equals the status bar height, so the title bar sits below it.
    titleBar.setPadding(0, getSystemBarHeight(), 0, 0);
    backButton = findViewById(R.id.iv_back);
    titleView = findViewById(R.id.tv_title);
    cancelView = findViewById(R.id.tv_right_text);
    titleView.setText(getString(R.string.sdcard_cache));
    cancelView.setText(R.string.cancel);
  }

  @Override
  public FileSelectionCallback createPresenter() {
    return new FileOperationPresenter(this);
  }

  public final View.OnClickListener createClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.iv_back:
            onBackPressed();
            break;
          // Cancel always leaves edit mode; in edit mode the title becomes "select all" instead.
          case R.id.tv_right_text:
            setSelectMode(false);
            break;
          case R.id.tv_title:
            //编辑全部和 全选
            if (editMode) {
              selectAllInFragment();
            } else {
              setSelectMode(true);
            }
            break;
          case R.id.tv_bottom_is_select_mode:
            //移动到收藏
            moveFiles();
            break;
          case R.id.ll_bottom_delete:
            // An empty selection does nothing; no dialog appears.
            Set<String> selectedFiles = getSelectedFiles();
            if (AppUtils.isCollectionNotEmpty(selectedFiles)) {
              showDeleteDialog(selectedFiles);
            }
            break;
          case R.id.ll_bottom_move:
            // Export writes to shared storage, so it only runs if every requested permission is
            // granted.
            PermissionChecker.with(mContext)
                .permission(PermissionNames.STORAGE)
                .interceptor(new PermissionRationaleHandler())
                .request(new PermissionResultCallback(mContext) {
                  @Override
                  public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                    if (allGranted) {
                      //保存到手机
                      exportFiles();
                    }
                  }
                });
            break;
        }
      }
    };
  }

  public final void setSelectMode(boolean isSelect) {
    // The field is set first because showBottomBar and the calls below read the new state.
    editMode = isSelect;
    // Entering starts from an empty selection and leaving clears it.
    syncDeleteFileCount(0);
    if (editMode) {
      titleView.setText(R.string.delete_all);
      cancelView.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.INVISIBLE);
      showBottomBar();
    } else {
      titleView.setText(R.string.sdcard_cache);
      cancelView.setVisibility(View.INVISIBLE);
      backButton.setVisibility(View.VISIBLE);
      hideBottomBar();
    }
    // Tabs are hidden and swiping is blocked so the page cannot change mid-selection; every action
    // reads the selection of the current page only.
    magicIndicator.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
    viewPager.setCanScroll(!editMode);
    setFragmentEditMode(editMode);
  }

  /**
   * 底部操作栏移出屏幕的动画
   */
  public final void hideBottomBar() {
    // Margin goes from 0 to -bottomBarHeight, for example to -150 px for a 50dp bar at density 3,
    // pushing the bar below the screen. The cast requires the bar's parent to be a LinearLayout.
    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, bottomBarHeight);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int currentVal = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams.bottomMargin = -currentVal;
        bottomBar.setLayoutParams(layoutParams);
      }
    });
    valueAnimator.start();
  }

  /**
   * 底部操作栏移入屏幕的动画
   */
  public final void showBottomBar() {
    // "Move to favourites" is offered only on the video page.
    moveToFavorButton.setVisibility(viewPager.getCurrentItem() == WHICH_VIDEO ? View.VISIBLE : View.GONE);
    ValueAnimator valueAnimator = ValueAnimator.ofInt(bottomBarHeight, 0);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int currentVal = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams.bottomMargin = -currentVal;
        bottomBar.setLayoutParams(layoutParams);
      }
    });
    valueAnimator.start();
  }

  /**
   * 全选删除
   */
  public final void selectAllInFragment() {
    MediaBaseFragment mCurrentFragment =
        (MediaBaseFragment) pagerAdapter.findCurrentFragment(viewPager);
    mCurrentFragment.selectAll();
  }

  /**
   * 显示删除弹窗
   *
   * @param selectFilePath 将要删除的文件路径
   */
  public final void showDeleteDialog(final Set<String> selectFilePath) {
    final CustomDialog dialog = new CustomDialog();
    // The message is formatted with the number of selected files.
    dialog.setMessage(getString(R.string.delete_file_tip_format, selectFilePath.size()));
    // Here the negative button performs the delete and the positive one only cancels.
    dialog.setNegativeListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The loading dialog stays up until onDelete calls onOperationFinished.
        showLoadingDialog("");
        getPresenter().deleteFiles(selectFilePath);
      }
    });
    dialog.setNegativeTextRes(R.string.dialog_delete_btn);
    dialog.setPositiveListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setPositiveTextRes(R.string.cancel);
    dialog.show(getViewFragmentManager(), CustomDialog.class.getSimpleName());
  }

  /**
   * 导出文件
   */
  public final void exportFiles() {
    Set<String> selectedFiles = getSelectedFiles();
    if (AppUtils.isCollectionEmpty(selectedFiles)) {
      return;
    }
    int currentItem = viewPager.getCurrentItem();
    File dstFile;
    // Videos go to the movies folder; the picture and favourite pages both export to the pictures
    // folder.
    if (currentItem == WHICH_VIDEO) {
      dstFile = StorageHelper.getInstance().getMoviesDir();
    } else {
      dstFile = StorageHelper.getInstance().getPicturesDir();
    }
    List<File> srcFiles = new ArrayList<>();
    long totalSize = 0;
    for (String selectedFile : selectedFiles) {
      File f = new File(selectedFile);
      // The sizes of the selected files are summed so the whole export can be checked against free
      // space up front.
      totalSize += f.length();
      srcFiles.add(f);
    }
    final File mDstFile = dstFile;
    StatFs fs = new StatFs(mDstFile.getPath());
    //目标路径可用空间
    long usableSpace = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    // Free space is available blocks times block size, for example 1000 × 4096 = 4,096,000 bytes.
    // A 5 MB selection is then refused before any copying starts.
    if (totalSize > usableSpace) {
      showToast("手机存储空间不足，导出失败");
      return;
    }

    // Copying is done by the dialog; when it finishes, onMove reports the result, scans the copies
    // and resets edit mode.
    CopyFilesDialog dialog = CopyFilesDialog.newInstance(srcFiles, mDstFile,
        new CopyFilesDialog.CopyCompleteCallback() {
          @Override
          public void onComplete() {
            // This path always reports success, because it is reached only from the completion
            // callback.
            onMove(true, mDstFile);
          }
        });
    dialog.show(getViewFragmentManager());
  }

  /**
   * 转移至收藏夹
   */
  public final void moveFiles() {
    Set<String> selectedFiles = getSelectedFiles();
    if (AppUtils.isCollectionEmpty(selectedFiles)) {
      return;
    }
    File dstFile = StorageHelper.getInstance().getFavorDir();
    showLoadingDialog("");
    // The loading dialog is hidden in onOperationFinished once the presenter answers through
    // onMove.
    getPresenter().moveFiles(selectedFiles, dstFile, true);
  }

  /**
   * Positions follow tabTitles: 0 is movies, 1 is pictures, 2 is favourites.
   */
  public class MediaPagerAdapter extends XFragmentPagerAdapter {

    public MediaPagerAdapter(FragmentManager mgr) {
      super(mgr);
    }

    @Override
    public Fragment getItem(int position) {
      if (position == WHICH_VIDEO) {
        return MediaMovieFragment.newInstance();
      } else if (position == WHICH_PIC) {
        return MediaPictureFragment.newInstance();
      } else if (position == 2) {
        return MediaFavFragment.newInstance();
      }
      // Positions beyond the three tabs get no fragment.
      return null;
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }
  }

  /**
   * Returns a new empty set when the current page is missing or is not a MediaBaseFragment, so
   * callers only need an emptiness check.
   */
  public final Set<String> getSelectedFiles() {
    Fragment currentFragment = pagerAdapter.findCurrentFragment(viewPager);
    if (currentFragment != null && currentFragment instanceof MediaBaseFragment) {
      return ((MediaBaseFragment) currentFragment).getSelectedFiles();
    }
    return new HashSet<>();
  }

  public final void refreshFragment() {
    MediaBaseFragment mCurrentFragment =
        (MediaBaseFragment) pagerAdapter.findCurrentFragment(viewPager);
    mCurrentFragment.reloadData();
  }

  public void syncDeleteFileCount(int count) {
    selectedCountView.setText("已选" + count + "个");
  }

  /**
   * The picture viewer is started from this activity, so its result (1005, RESULT_OK when a
   * picture was deleted) arrives here and is handed to the page it was opened from.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded only to the page currently showing.
    Fragment currentFragment = pagerAdapter.findCurrentFragment(viewPager);
    if (currentFragment != null) {
      currentFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onMove(boolean result, File dstFile) {
    if (result) {
      // The favourite folder is recognised by its name "Favor". On a move there, the favourite
      // page (index WHICH_PIC + 1 = 2) is reloaded, while the current page is reloaded in
      // onOperationFinished.
      if (TextUtils.equals(dstFile.getName(), "Favor")) {
        showToast("已转移至收藏文件夹");
        MediaBaseFragment fragment =
            (MediaBaseFragment) pagerAdapter.findFragment(viewPager, WHICH_PIC + 1);
        fragment.reloadData();
      } else {
        // The external storage root is swapped for a readable label in the toast only.
        String substitute = dstFile.getAbsolutePath().replace(Environment
            .getExternalStorageDirectory().getAbsolutePath(), "手机存储");
        showToast("已转移至：" + substitute);
        //更新媒体库: the copies, which keep the selected files' names
        List<String> copies = new ArrayList<>();
        // This runs before onOperationFinished clears the selection, so the copies' paths can
        // still be rebuilt. For example, a selected …/a.mp4 exported to the movies folder becomes
        // movies/a.mp4.
        for (String selected : getSelectedFiles()) {
          copies.add(new File(dstFile, new File(selected).getName()).getAbsolutePath());
        }
        // Scanning makes the copied files visible to gallery and media apps.
        MediaScannerConnection.scanFile(mContext, copies.toArray(new String[0]), null, null);
      }
    } else {
      showToast(R.string.operation_fail);
    }
    // Runs on failure as well, so the loading dialog is always dismissed.
    onOperationFinished();
  }

  @Override
  public void onDelete(boolean result) {
    showToast(result ? R.string.delete_success : R.string.delete_fail);
    onOperationFinished();
  }

  /**
   * 操作完成
   */
  public final void onOperationFinished() {
    // Order matters: close the loading dialog, leave edit mode (clearing the count and the
    // fragment's selection state), then reload the current page's list.
    hideLoadingDialog();
    setSelectMode(false);
    refreshFragment();
  }

  public final void setFragmentEditMode(boolean editMode) {
    MediaBaseFragment mCurrentFragment =
        (MediaBaseFragment) pagerAdapter.findCurrentFragment(viewPager);
    mCurrentFragment.setEditMode(editMode);
  }
}
