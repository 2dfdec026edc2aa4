/*
 * Lets the user choose the storage volume for recordings and the SD-card option, and lists usage
 * for each volume. storageType holds the saved code: 8, 16 and 32 select the first three radio
 * buttons, and any other value selects the fourth child and is a size picked in StorageSelDialog.
 * availableGb is the selected volume's free space plus its movie directory's size, and is handed
 * to that dialog. The drop-down popup switches StorageHelper's volume index and recomputes
 * availableGb.
 */
package com.zalredor.drivingrecorder.activity;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.VolumeBean;
import com.zalredor.drivingrecorder.dialog.StorageSelDialog;

import java.util.List;

import app.core.StorageHelper;

import app.prefs.PreferencesManager;

import app.util.FileSizeUtils;

public class StorageSettingsActivity extends AppBaseActivity {

    private TextView storageSelectText;
    private LinearLayout volumeListLayout;
    private RadioGroup storageGroup;
    private AppCompatRadioButton internalRadio;
    private AppCompatRadioButton sdcardRadio;

    /**
     * Either 8, 16 or 32 from the radio buttons, or a size from StorageSelDialog; written through
     * setStorageVolume.
     */
    private int storageType;
    /**
     * Loaded once; list positions line up with the indexes passed to getMovieDir and
     * getStorageName.
     */
    private List<VolumeBean> volumes;
    /**
     * Truncated to int when passed to StorageSelDialog.
     */
    private double availableGb;

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_storage_settings;
    }

    @Override
    public void initVariables() {
        // Placeholder until initViews reads the saved value.
        storageType = 0;
        volumes = StorageHelper.getInstance().getVolumeInfos();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitleBar();

        storageSelectText = findViewById(R.id.tv_storage_vol_sel);
        storageGroup = findViewById(R.id.storage_group);
        volumeListLayout = findViewById(R.id.volume_list_layout);
        internalRadio = findViewById(R.id.radio_internal);
        sdcardRadio = findViewById(R.id.radio_sd_card);

        View.OnClickListener clickListener = createClickListener();

        storageSelectText.setOnClickListener(clickListener);
        sdcardRadio.setOnClickListener(clickListener);

        storageType = PreferencesManager.getInstance().getStorageVolume();

        // For example, a saved 16 selects child 1, and a saved size such as 64 selects child 3.
        int childIndex = indexFromCode(storageType);

        ((RadioButton) storageGroup.getChildAt(childIndex)).setChecked(true);

        // When the restored choice is the SD-card button, its label shows the saved size on a
        // second line.
        if (sdcardRadio.isChecked()) {
            updateSdcardText(storageType);
        }

        // Attached only after the saved choice is restored, so restoring does not write the
        // preference back.
        RadioGroup.OnCheckedChangeListener groupListener = createGroupListener();
        storageGroup.setOnCheckedChangeListener(groupListener);

        int selIndex = StorageHelper.getInstance().getStorageIndex();
        // Clamps to the last volume, e.g. index 2 with two volumes becomes 1.
        selIndex = Math.min(selIndex, volumes.size() - 1);

        // With one or no volumes the selector shows "internal", greyed and disabled, with its
        // drawables removed.
        if (volumes.size() <= 1) {
            storageSelectText.setText(R.string.storage_internal);
            storageSelectText.setTextColor(mRes.getColor(R.color.gray));
            storageSelectText.setEnabled(false);
            storageSelectText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            // No volumes at all: the SD option is hidden and the internal button forced on.
            if (volumes.size() == 0) {
                sdcardRadio.setVisibility(View.GONE);
                internalRadio.setChecked(true);
            } else {
                // One volume: its space is used and the index forced to 0.
                availableGb = FileSizeUtils.convertSize(volumes.get(0).getAvailableSize(), 4);
                selIndex = 0;
            }
        } else {
            storageSelectText.setText(getStorageName(selIndex));
            availableGb = FileSizeUtils.convertSize(volumes.get(selIndex).getAvailableSize(), 4);
        }

        // Space already taken by the movie directory is added to the free space.
        double videoFileSize = FileSizeUtils.getFileSize(StorageHelper.getInstance().getMovieDir(selIndex), 4);
        availableGb += videoFileSize;
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        buildVolumeItems();
    }

    /**
     * Index 0, 1 and 2 map to internal, memory card and OTG; any other index falls back to
     * internal.
     */
    private String getStorageName(int index) {
        String name = null;
        switch (index) {
            case 0:
                name = getString(R.string.storage_internal);
                break;
            case 1:
                name = getString(R.string.storage_memory_card);
                break;
            case 2:
                name = getString(R.string.storage_otg);
                break;
            default:
                name = getString(R.string.storage_internal);
        }
        return name;
    }

    private RadioGroup.OnCheckedChangeListener createGroupListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The SD-card button is handled by its click listener through StorageSelDialog, so
                // checking it here saves nothing.
                if (i == R.id.radio_sd_card) {
                    return;
                }
                // The checked button's position in the group is mapped to a storage code.
                View rb = StorageSettingsActivity.this.findViewById(i);
                int index = radioGroup.indexOfChild(rb);
                if (radioGroup.getId() == R.id.storage_group) {
                    // The same code is kept in memory and saved.
                    storageType = codeFromIndex(index);
                    PreferencesManager.getInstance().setStorageVolume(codeFromIndex(index));
                }
            }
        };
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = view.getId();
                // Opens the volume popup anchored to the selector, with StorageHelper's current
                // index pre-selected.
                if (i == R.id.tv_storage_vol_sel) {
                    openStorageMenu(view, StorageHelper.getInstance().getStorageIndex());

                } else if (i == R.id.radio_sd_card) {
                    // The dialog receives the current code and availableGb truncated to an int.
                    StorageSelDialog.newInstance(storageType, (int) availableGb, new StorageSelDialog.SizeSelectListener() {
                        @Override
                        public void onSizeSelected(int size) {
                            // Size 0 checks the internal button instead, which fires the group
                            // listener and saves that button's code.
                            if (size == 0) {
                                internalRadio.setChecked(true);
                            } else {
                                // 选择是需要更新
                                storageType = size;
                                updateSdcardText(size);
                                PreferencesManager.getInstance().setStorageVolume(storageType);
                            }
                        }
                    }).show(getViewFragmentManager());
                }
            }
        };
    }

    // 选项位置转换为存储设置值
    private int codeFromIndex(int index) {
        // Any index other than 0 to 2 falls back to 16, e.g. index 3 gives 16.
        int code = 16;
        switch (index) {
            case 0:
                code = 8;
                break;
            case 1:
                code = 16;
                break;
            case 2:
                code = 32;
                break;
        }
        return code;
    }

    // 存储设置值转换为选项位置
    private int indexFromCode(int code) {
        // Any code other than 8, 16 or 32 maps to child 3.
        int index = 0;
        switch (code) {
            case 8:
                index = 0;
                break;
            case 16:
                index = 1;
                break;
            case 32:
                index = 2;
                break;
            default:
                index = 3;
                break;
        }
        return index;
    }

    private void initTitleBar() {
        TextView title = findViewById(R.id.tv_top_title);
        title.setText(getString(R.string.storage_title));
        ImageView back = findViewById(R.id.iv_top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Size 0 shows just the label at 14sp. Otherwise the label is 12sp with a second line such as
     * "32GB" in normal style at 10dp.
     */
    private void updateSdcardText(int size) {
        sdcardRadio.setText(R.string.sd_card);
        if (size == 0) {
            sdcardRadio.setTextSize(14);
        } else {
            sdcardRadio.setTextSize(12);
            sdcardRadio.append("\n");
            SpannableString sp = new SpannableString(size + "GB");
            sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(10, true), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sdcardRadio.append(sp);
        }
    }

    private void openStorageMenu(View view, int currentStorageType) {
        // Inflated with no parent, since the PopupWindow hosts it.
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_storage_list, null);

        // A focusable popup, so it takes input while open.
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RadioGroup optionGroup = popupView.findViewById(R.id.vol_option_group);

        List<String> volumePaths = StorageHelper.getInstance().getVolumePaths();

        // A stored index beyond the current path count resets to 0, and StorageHelper is switched
        // to match.
        if (currentStorageType >= volumePaths.size()) {
            currentStorageType = 0;
            StorageHelper.getInstance().switchStorage(currentStorageType);
        }

        ((RadioButton) optionGroup.getChildAt(currentStorageType)).setChecked(true);

        // Hides the third option when there are at most 2 paths, and the second when there is at
        // most 1.
        if (volumePaths.size() <= 2) {
            optionGroup.getChildAt(2).setVisibility(View.GONE);
        }
        if (volumePaths.size() <= 1) {
            optionGroup.getChildAt(1).setVisibility(View.GONE);
        }

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // 当前选中的按钮
                View rb = radioGroup.findViewById(i);

                // 按钮在RadioGroup中的位置
                int index = radioGroup.indexOfChild(rb);

                // Switches recording to the volume at the chosen position.
                StorageHelper.getInstance().switchStorage(index);
                // The sizes offered for the SD card follow the newly chosen volume, as in initViews.
                availableGb = FileSizeUtils.convertSize(
                        volumes.get(Math.min(index, volumes.size() - 1)).getAvailableSize(), 4)
                        + FileSizeUtils.getFileSize(StorageHelper.getInstance().getMovieDir(index), 4);

                storageSelectText.setText(getStorageName(index));

                // Closes the popup as soon as a volume is picked.
                popup.dismiss();
            }
        });

        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;    //这里如果返回true的话，touch事件将被拦截
            }
        });

        // Gives the popup a background drawable, which outside-touch dismissal relies on in older
        // Android versions.
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Shown just below the selector text.
        popup.showAsDropDown(view);
    }

    /**
     * Adds one usage row per volume, with the progress bar scaled in MB.
     */
    private void buildVolumeItems() {
        int size = volumes.size();
        for (int i = 0; i < size; i++) {
            VolumeBean volume = volumes.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.volume_layout_item, volumeListLayout, false);
            TextView titleText = itemView.findViewById(R.id.tv_vol_title);
            QMUIProgressBar progressBar = itemView.findViewById(R.id.pb_usage);

            // Movie directory size here uses unit argument 1, and is added to the free bytes for
            // the "available" figure.
            double videoUseSize = FileSizeUtils.getFileSize(StorageHelper.getInstance().getMovieDir(i), 1);

            String total = FileSizeUtils.formatSizeInteger(volume.getTotalSize());
            String available = FileSizeUtils.formatSize((long) (volume.getAvailableSize() + videoUseSize));
            String used = FileSizeUtils.formatSize(volume.getTotalSize() - volume.getAvailableSize());
            // 以 MB 为单位
            int totalMb = (int) (volume.getTotalSize() / 1048576L);
            // 1048576 is 1024 × 1024; e.g. a 64 GiB volume of 68719476736 bytes gives 65536.
            int usedMb = (int) ((volume.getTotalSize() - volume.getAvailableSize()) / 1048576L);

            // Volumes reporting less than 1 MB in total get no row.
            if (totalMb >= 1) {
                progressBar.setMaxValue(totalMb);
                progressBar.setProgress(usedMb, true);
                titleText.setText(getStorageName(i));
                titleText.append("：");
                titleText.append("可用 " + available + "  总共 " + total);

                volumeListLayout.addView(itemView);
            }
        }
    }
}
