/*
 * Settings screen for the floating camera controls: it loads stored preferences into switches, a
 * resolution radio group and text labels, then writes most changes straight back through shared
 * listeners. Both the switches and the radio group get their saved state before any listener is
 * attached, so restoring the screen writes nothing back. The click-operation choice is kept in
 * selectedValue and saved only in onDestroy. onFirstVisible and refreshFeatureIcons rely on
 * initVariables having already filled valueOptions and inflater.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.AspectRatioDialog;
import com.zalredor.drivingrecorder.dialog.ValueSelDialog;

import java.util.LinkedHashMap;

import app.core.Navigator;

import app.prefs.PreferencesManager;

public class UISettingsActivity extends AppBaseActivity {
    public SwitchCompat switchSingleLine, switchClickPreview, switchAutoSlide, switchAutoHide, switchMergePreview, switchHidePreview;
    public TextView valueText, ratioText;
    public View panelView;
    public RadioGroup resolutionGroup;
    public LinearLayout itemContainer;
    public LayoutInflater inflater;
    /**
     * Maps each click-operation code to its label. LinkedHashMap keeps the insertion order 0, 1,
     * 2, and the same map is handed to the selection dialog.
     */
    public LinkedHashMap<Integer, String> valueOptions;
    /**
     * Current click-operation code. Dialog picks change it in memory only; it reaches preferences
     * in onDestroy.
     */
    public int selectedValue;

    @Override
    public void initVariables() {
        valueOptions = new LinkedHashMap<>();
        valueOptions.put(0, getString(R.string.hint_no_operation));
        valueOptions.put(1, getString(R.string.hint_take_pic));
        valueOptions.put(2, getString(R.string.hint_manual_video_recording));
        // A stored code other than 0–2 has no entry in valueOptions, so the later lookup in
        // onFirstVisible returns null.
        selectedValue = PreferencesManager.getInstance().getFloatCameraClickPreviewOperation();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        switchSingleLine = (SwitchCompat) findViewById(R.id.switch_watermark);
        switchClickPreview = (SwitchCompat) findViewById(R.id.switch_overlay_panel);
        switchAutoSlide = (SwitchCompat) findViewById(R.id.switch_gps_info);
        switchAutoHide = (SwitchCompat) findViewById(R.id.switch_speed_info);
        switchMergePreview = (SwitchCompat) findViewById(R.id.switch_low_light);
        switchHidePreview = (SwitchCompat) findViewById(R.id.switch_high_quality);

        valueText = (TextView) findViewById(R.id.tv_content_text);
        panelView = findViewById(R.id.layout_content);
        resolutionGroup = (RadioGroup) findViewById(R.id.group_resolution);
        itemContainer = (LinearLayout) findViewById(R.id.image_container);
        ratioText = (TextView) findViewById(R.id.tv_ratio_content);

        View.OnClickListener clickListener = createClickListener();
        findViewById(R.id.layout_ratio).setOnClickListener(clickListener);
        findViewById(R.id.layout_click_operation).setOnClickListener(clickListener);
        findViewById(R.id.layout_feature_buttons).setOnClickListener(clickListener);

        boolean singleLine = PreferencesManager.getInstance().isFloatCameraControlSingleLine();
        switchSingleLine.setChecked(singleLine);

        // The dependent switch is only enabled while this one is on
        boolean autoSlide = PreferencesManager.getInstance().isFloatCameraControlAutoSlide();
        switchAutoSlide.setChecked(autoSlide);
        switchAutoHide.setEnabled(autoSlide);
        // The dependent switch still shows its saved state while disabled, so the value survives
        // turning the auto-slide switch off and on again.
        switchAutoHide.setChecked(PreferencesManager.getInstance().isFloatCameraControlAutoHide());

        switchMergePreview.setChecked(PreferencesManager.getInstance().isFloatCameraControlMergeWithPreview());
        switchHidePreview.setChecked(PreferencesManager.getInstance().isFloatCameraHidePreview());

        int currentSize = PreferencesManager.getInstance().getFloatCameraPreviewSize();
        // mapResolutionToIndex keeps 0–2 and turns anything else into 0. For example, a stored 5
        // checks the first radio button, and this assumes the group holds at least three
        // RadioButton children.
        int checkIndex = mapResolutionToIndex(currentSize);
        ((RadioButton) resolutionGroup.getChildAt(checkIndex)).setChecked(true);

        // Listeners are attached only after every switch has its initial state. Otherwise each
        // setChecked above would call back and rewrite the same preference, and restoring
        // auto-slide would run the enable logic twice.
        CompoundButton.OnCheckedChangeListener switchListener = createSwitchListener();
        switchSingleLine.setOnCheckedChangeListener(switchListener);
        switchClickPreview.setOnCheckedChangeListener(switchListener);
        switchAutoSlide.setOnCheckedChangeListener(switchListener);
        switchAutoHide.setOnCheckedChangeListener(switchListener);
        switchMergePreview.setOnCheckedChangeListener(switchListener);
        switchHidePreview.setOnCheckedChangeListener(switchListener);

        RadioGroup.OnCheckedChangeListener resolutionListener = createResolutionListener();
        resolutionGroup.setOnCheckedChangeListener(resolutionListener);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_ui_settings;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    public final void initTitle() {
        View title = findViewById(R.id.layout_title);
        TextView tvTitle = (TextView) title.findViewById(R.id.toolbar_txt_title);
        tvTitle.setText(getString(R.string.hint_reloading_ui_settings));
        ImageView backBtn = (ImageView) title.findViewById(R.id.toolbar_img_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISettingsActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The icons are rebuilt whenever request code 1005 comes back, whatever the resultCode.
        // This rereads the button mask from preferences.
        if (requestCode == 1005) {
            //用户自定义的item数据显示
            refreshFeatureIcons();
        }
    }

    @Override
    public void onDestroy() {
        // Saving here means a click-operation pick is lost to other readers of the preference
        // until this screen is destroyed.
        PreferencesManager.getInstance().setFloatCameraClickPreviewOperation(selectedValue);
        super.onDestroy();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        // Shows the label for the remembered code when the screen first becomes visible.
        valueText.setText(valueOptions.get(selectedValue));

        //item数据显示
        refreshFeatureIcons();

        //显示宽高比
        Size ratio = PreferencesManager.getInstance().getFloatModeAspectRatio();
        showRatioText(ratio);
    }

    //item数据显示
    public final void refreshFeatureIcons() {
        // The stored value is a bit mask, one bit per floating button. The container is cleared
        // first, so repeated refreshes do not stack duplicate icons.
        int showFloatBtnsInfo = PreferencesManager.getInstance().getFloatCameraControlBtnShow();
        itemContainer.removeAllViews();
        // Icons are added in the order 0x04, 0x08, 0x10, 0x02, 0x01, 0x20, not in bit order. For
        // example, mask 0x05 shows the tool icon and then the record icon, and mask 0 leaves the
        // container empty.
        if ((showFloatBtnsInfo & 0x04) > 0) {
            addIcon(R.drawable.float_ic_tool);
        }
        if ((showFloatBtnsInfo & 0x08) > 0) {
            addIcon(R.drawable.float_ic_look_back);
        }
        if ((showFloatBtnsInfo & 0x10) > 0) {
            addIcon(R.drawable.float_ic_photo);
        }

        if ((showFloatBtnsInfo & 0x02) > 0) {
            addIcon(R.drawable.float_ic_preview);
        }
        if ((showFloatBtnsInfo & 0x01) > 0) {
            addIcon(R.drawable.float_ic_record);
        }
        if ((showFloatBtnsInfo & 0x20) > 0) {
            addIcon(R.drawable.float_ic_low_light);
        }
    }

    //添加图标
    public final void addIcon(int resId) {
        // Passing the container with attachToRoot false gives the item the container's layout
        // parameters without adding it. The returned view is then the item itself, its image can
        // be looked up directly, and addView performs the single add.
        View iconView = inflater.inflate(R.layout.item_content_layout, itemContainer, false);
        ((ImageView) iconView.findViewById(R.id.image_item)).setImageResource(resId);
        itemContainer.addView(iconView);
    }

    public final void showAspectRatioDialog() {
        AspectRatioDialog ratioDialog = AspectRatioDialog.newInstance(new AspectRatioDialog.RatioCallback() {
            @Override
            public void onRatioSelected(Size ratio) {
                // A chosen ratio is saved at once and the label updated; no further confirmation
                // step exists here.
                PreferencesManager.getInstance().setFloatModeAspectRatio(ratio);
                showRatioText(ratio);
            }
        });
        // The dialog is given the same free-ratio label that showRatioText uses for a null ratio.
        ratioDialog.setRatioText(mRes.getString(R.string.hint_free));
        ratioDialog.show(getViewFragmentManager());
    }

    //显示宽高比
    public final void showRatioText(Size ratio) {
        // A null ratio is treated as no fixed ratio and shown with the free label.
        if (ratio == null) {
            ratioText.setText(R.string.hint_free);
        } else {
            // Size.toString yields width, an "x", then height, so Size(16, 9) becomes "16x9" and
            // is shown as "比例16:9".
            ratioText.setText("比例" + ratio.toString().replace("x", ":"));
        }
    }

    public final CompoundButton.OnCheckedChangeListener createSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener serves all six switches, choosing the branch by view id. The id of
                // each switch decides which preference it writes, whatever the field holding it is
                // called.
                switch (buttonView.getId()) {
                    case R.id.switch_watermark:
                        PreferencesManager.getInstance().setFloatCameraControlSingleLine(isChecked);
                        break;
                    case R.id.switch_overlay_panel:
                        // This switch only enables or disables the click-operation panel. It
                        // stores no preference and is not initialised from one.
                        if (isChecked) {
                            panelView.setEnabled(true);
                        } else {
                            panelView.setEnabled(false);
                        }
                        break;
                    case R.id.switch_gps_info:
                        PreferencesManager.getInstance().setFloatCameraControlAutoSlide(isChecked);
                        // Auto-hide stays usable only while auto-slide is on, matching the state
                        // set up in initViews.
                        switchAutoHide.setEnabled(isChecked);
                        break;
                    case R.id.switch_speed_info:
                        PreferencesManager.getInstance().setFloatCameraControlAutoHide(isChecked);
                        break;
                    case R.id.switch_low_light:
                        PreferencesManager.getInstance().setFloatCameraControlMergeWithPreview(isChecked);
                        // Merging and hiding the preview exclude each other. Unchecking the other
                        // switch fires this listener again, which stores false for that setting.
                        // There is no loop, because only a true value unchecks the partner.
                        if (isChecked) {
                            // Unchecking the partner calls this listener again with false, which
                            // saves false for the hide-preview setting. Because false does not
                            // touch the other switch, there is no loop.
                            switchHidePreview.setChecked(false);
                        }
                        break;
                    case R.id.switch_high_quality:
                        PreferencesManager.getInstance().setFloatCameraHidePreview(isChecked);
                        if (isChecked) {
                            // Same as above in reverse: checking hide-preview clears
                            // merge-preview, and merge-preview's own save then records false.
                            switchMergePreview.setChecked(false);
                        }
                        break;
                }
            }
        };
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_ratio:
                        showAspectRatioDialog();
                        break;
                    case R.id.layout_click_operation:
                        // The dialog gets the title, all options and the current code to
                        // preselect. Its callback updates the label and selectedValue but saves
                        // nothing until onDestroy.
                        ValueSelDialog.newInstance(getString(R.string.hint_reloading_click_operation), valueOptions,
                                selectedValue, new ValueSelDialog.ValueSelListener() {
                                    @Override
                                    public void onValueSelected(int id) {
                                        String value = valueOptions.get(id);
                                        valueText.setText(value);
                                        selectedValue = id;
                                    }
                                }).show(getViewFragmentManager());
                        break;
                    case R.id.layout_feature_buttons:
                        Navigator.openFloatButtonSelect(mContext);
                        break;
                }
            }
        };
    }

    public final RadioGroup.OnCheckedChangeListener createResolutionListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Converts the checked button's id into its position in the group. Any position
                // outside 0–2 falls through mapIndexToResolution to 0.
                int index = group.indexOfChild(UISettingsActivity.this.findViewById(checkId));
                // Switching on the group id lets the same listener be reused for other radio
                // groups. Only the resolution group is handled here.
                switch (group.getId()) {
                    case R.id.group_resolution:
                        int size = mapIndexToResolution(index);
                        PreferencesManager.getInstance().setFloatCameraPreviewSize(size);
                        break;
                }
            }
        };
    }

    /**
     * Turns a radio position into the stored preview-size code. Positions 0–2 map to themselves
     * and anything else becomes 0, so position 3 would save 0.
     */
    public final int mapIndexToResolution(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The inverse of mapIndexToResolution: stored codes 0–2 give the same radio position, and
     * unknown codes select position 0.
     */
    public final int mapResolutionToIndex(int resolution) {
        switch (resolution) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}
