/*
 * Lets the user choose which watermark items appear on recordings, saving every change to
 * PreferencesManager as soon as it happens. Five switches turn time, address, speed, altitude and
 * logo on or off, and turning address on or off animates a panel of address-detail checkboxes open
 * or closed. The checkboxes edit markFlags, a bitmask loaded once in initVariables, and each edit
 * refreshes a sample address line. The free-text remark is saved only in onDestroy.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import app.prefs.PreferencesManager;

import app.util.AppUtils;
import app.util.ViewAnimations;

public class MarkSettingsActivity extends AppBaseActivity {

    public SwitchCompat timeSwitch;
    public SwitchCompat addressSwitch;
    public SwitchCompat speedSwitch;
    public SwitchCompat altitudeSwitch;
    public SwitchCompat logoSwitch;
    public EditText remarkEdit;
    public TextView exampleText;
    public View overlayPanel;
    /**
     * Pixel height the address panel expands to, computed from 105 dp in initVariables.
     */
    public int panelHeight;
    /**
     * Bitmask of address parts (bit values listed at updateExampleText); read once from
     * preferences and written back after every checkbox change.
     */
    public int markFlags;

    public final void initTitle() {
        LinearLayout titlebar = findViewById(R.id.ll_titlebar);
        TextView titleText = titlebar.findViewById(R.id.tv_title);
        titleText.setText(R.string.watermark_settings);
        ImageView backButton = titlebar.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initVariables() {
        // Needs the context, so it runs in initVariables rather than as a field initializer.
        panelHeight = AppUtils.dp2px(mContext, 105);
        markFlags = PreferencesManager.getInstance().getWaterMarkAddressInfos();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        timeSwitch = findViewById(R.id.switch_time);
        addressSwitch = findViewById(R.id.switch_mark);
        speedSwitch = findViewById(R.id.switch_address);
        altitudeSwitch = findViewById(R.id.switch_speed);
        logoSwitch = findViewById(R.id.switch_logo);
        remarkEdit = findViewById(R.id.et_mark_content);
        exampleText = findViewById(R.id.tv_mark_example);
        overlayPanel = findViewById(R.id.panel_mark_content);
        // Load pairing: switch_mark is address, switch_speed is altitude, switch_address is speed,
        // switch_logo is logo. createSwitchListener uses the same pairing, so change both
        // together.
        boolean timeEnabled = PreferencesManager.getInstance().isWaterMarkTimeEnabled();
        // Saved states are applied before the listeners are attached, so loading them does not
        // write preferences back or animate the panel.
        timeSwitch.setChecked(timeEnabled);
        boolean addressEnabled = PreferencesManager.getInstance().isWaterMarkAddressEnabled();
        addressSwitch.setChecked(addressEnabled);
        boolean altitudeEnabled = PreferencesManager.getInstance().isWaterMarkAltitudeEnabled();
        altitudeSwitch.setChecked(altitudeEnabled);
        boolean speedEnabled = PreferencesManager.getInstance().isWaterMarkSpeedEnabled();
        speedSwitch.setChecked(speedEnabled);
        boolean logoEnabled = PreferencesManager.getInstance().isWaterMarkLogoEnabled();
        logoSwitch.setChecked(logoEnabled);
        // One listener handles all five switches and dispatches on the view id.
        CompoundButton.OnCheckedChangeListener switchListener = createSwitchListener();
        timeSwitch.setOnCheckedChangeListener(switchListener);
        addressSwitch.setOnCheckedChangeListener(switchListener);
        altitudeSwitch.setOnCheckedChangeListener(switchListener);
        speedSwitch.setOnCheckedChangeListener(switchListener);
        logoSwitch.setOnCheckedChangeListener(switchListener);
        remarkEdit.setText(PreferencesManager.getInstance().getCustomWaterMarkerContent());
        initCheckBoxes();
    }

    @Override
    public void onDestroy() {
        // The remark is saved only here, so text typed in this screen is not in preferences until
        // the activity is destroyed.
        PreferencesManager.getInstance().setCustomWaterMarkerContent(remarkEdit.getText().toString());
        super.onDestroy();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Sets the starting panel state without animation; later changes go through showPanel and
        // hidePanel.
        if (addressSwitch.isChecked()) {
            overlayPanel.setVisibility(View.VISIBLE);
        } else {
            overlayPanel.setVisibility(View.GONE);
        }
    }

    // Bit flags: 1 province, 2 city, 4 area, 8 street, 0x10 street number, 0x20 nearby building
    public final void updateExampleText(int flags){
        // Joins sample fragments in a fixed order for each set bit. Example: flags 0x05 sets bits
        // 1 and 4, giving the province and district fragments only.
        StringBuilder sb = new StringBuilder();
        if((flags & 1)!=0){
            sb.append("浙江省");
        }
        if((flags & 2)!=0){
            sb.append("杭州市");
        }
        if((flags & 4)!=0){
            sb.append("西湖区");
        }
        if((flags & 8)!=0){
            sb.append("北山路");
        }
        if((flags & 0x10)!=0){
            sb.append("83号");
        }
        if((flags & 0x20)!=0){
            sb.append("靠近");
            sb.append("岳飞纪念馆");
        }
        // With no bits set the example line is cleared rather than showing a bare prefix.
        if(TextUtils.isEmpty(sb)){
            exampleText.setText("");
        }else{
            exampleText.setText("示例："+sb.toString());
        }
    }

    public final void initCheckBoxes(){
        AppCompatCheckBox provinceCheckBox = findViewById(R.id.checkbox_province);
        AppCompatCheckBox cityCheckBox = findViewById(R.id.checkbox_city);
        AppCompatCheckBox areaCheckBox = findViewById(R.id.checkbox_area);
        AppCompatCheckBox streetCheckBox = findViewById(R.id.checkbox_street);
        AppCompatCheckBox snCheckBox = findViewById(R.id.checkbox_sn);
        AppCompatCheckBox buildingCheckBox = findViewById(R.id.checkbox_building);
        // Checkboxes are set from markFlags before the listener is attached, so this load does not
        // persist anything.
        provinceCheckBox.setChecked((markFlags & 1)!=0);
        cityCheckBox.setChecked((markFlags & 2)!=0);
        areaCheckBox.setChecked((markFlags & 4)!=0);
        streetCheckBox.setChecked((markFlags & 8)!=0);
        snCheckBox.setChecked((markFlags & 0x10)!=0);
        buildingCheckBox.setChecked((markFlags & 0x20)!=0);
        updateExampleText(markFlags);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                // An id not in the switch keeps flag at 0, so the mask is left unchanged.
                int flag = 0;
                switch(id){
                    case R.id.checkbox_province:
                        flag = 1;
                        break;
                    case R.id.checkbox_city:
                        flag = 2;
                        break;
                    case R.id.checkbox_area:
                        flag = 4;
                        break;
                    case R.id.checkbox_street:
                        flag = 8;
                        break;
                    case R.id.checkbox_sn:
                        flag = 16;
                        break;
                    case R.id.checkbox_building:
                        flag = 32;
                        break;
                }
                // Example: markFlags 3 with the city box unchecked gives 3 & ~2 = 1; checking
                // street then gives 1 | 8 = 9.
                if(isChecked){
                    markFlags|=flag;
                }else{
                    markFlags&=~flag;
                }
                updateExampleText(markFlags);
                // Each toggle is saved right away, unlike the remark text, which waits for
                // onDestroy.
                PreferencesManager.getInstance().setWaterMarkAddressInfos(markFlags);
            }
        };
        provinceCheckBox.setOnCheckedChangeListener(listener);
        cityCheckBox.setOnCheckedChangeListener(listener);
        areaCheckBox.setOnCheckedChangeListener(listener);
        streetCheckBox.setOnCheckedChangeListener(listener);
        snCheckBox.setOnCheckedChangeListener(listener);
        buildingCheckBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_mark_settings;
    }

    public final void hidePanel() {
        // hidePanel and showPanel are called only when the address switch changes.
        ViewAnimations.collapseHeight(overlayPanel);
    }

    public final void showPanel() {
        ViewAnimations.expandHeight(overlayPanel, panelHeight);
    }

    public final CompoundButton.OnCheckedChangeListener createSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    // Ids map to settings as described in the pairing comment in initViews; only
                    // the address switch also opens or closes the detail panel.
                    case R.id.switch_mark:
                        PreferencesManager.getInstance().setWaterMarkAddressEnabled(isChecked);
                        if (isChecked) {
                            showPanel();
                        } else {
                            hidePanel();
                        }
                        break;
                    case R.id.switch_logo:
                        // When the setter returns false the switch is forced back on, which fires
                        // this listener again with isChecked true.
                        if(!PreferencesManager.getInstance().setWaterMarkLogoEnabled(mContext, isChecked)){
                            logoSwitch.setChecked(true);
                        }
                        break;
                    // By the pairing in initViews, switch_address saves speed and switch_speed
                    // saves altitude.
                    case R.id.switch_address:
                        PreferencesManager.getInstance().setWaterMarkSpeedEnabled(isChecked);
                        break;
                    case R.id.switch_speed:
                        PreferencesManager.getInstance().setWaterMarkAltitudeEnabled(isChecked);
                        break;
                    case R.id.switch_time:
                        PreferencesManager.getInstance().setWaterMarkTimeEnabled(isChecked);
                        break;
                }
            }
        };
    }

}
