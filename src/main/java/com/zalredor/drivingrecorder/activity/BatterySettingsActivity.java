/*
 * Edits the black-screen settings held in PreferencesManager: the brightness-reduce delay picked
 * by radio button, the actions for volume down and volume up, the exit-dark-mode choice, whether
 * info shows while dark, and the position interval typed into a text field. initVariables loads
 * stored values and label maps, initViews binds views and listeners, and onFirstVisible fills the
 * labels. The delay and the info switch are saved as soon as they change. The two volume actions,
 * the exit choice and the interval are kept in fields and written back only in onDestroy.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.ExitDarkModeHintDialog;
import com.zalredor.drivingrecorder.dialog.ValueSelDialog;

import java.util.LinkedHashMap;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import app.prefs.PreferencesManager;

public class BatterySettingsActivity extends AppBaseActivity {

    public EditText editText;

    /**
     * Value read at start. onDestroy compares the typed interval with it and writes only when they
     * differ.
     */
    public int initialInterval;

    /**
     * Maps stored action codes 0, 1 and 2 to their display labels. Both volume keys use this map.
     */
    public LinkedHashMap<Integer, String> levelLabels;

    /**
     * Pending volume-down action code. The dialog changes it, and it is saved only in onDestroy.
     */
    public int volumeDownAction;
    public TextView volumeDownText;

    public int volumeUpAction;
    public TextView volumeUpText;

    /**
     * Maps 0 to no and 1 to yes for the exit-dark-mode choice held in exitConfirmIndex.
     */
    public LinkedHashMap<Integer, String> yesNoLabels;
    public int exitConfirmIndex;
    public TextView exitConfirmText;

    public RadioGroup radioGroup;
    public SwitchCompat showInfoSwitch;


    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_battery_settings;
    }

    @Override
    public void initVariables() {
        // 获取记录间隔时的数据
        initialInterval = PreferencesManager.getInstance().getPositionInterval();
        // 设置黑屏时的级别
        levelLabels = new LinkedHashMap<>();
        levelLabels.put(0, getString(R.string.bs_value_off));
        levelLabels.put(1, getString(R.string.bs_value_take_picture));
        levelLabels.put(2, getString(R.string.bs_value_toggle_record));

        volumeDownAction = PreferencesManager.getInstance().getClickVolumeSubInDarkMode();
        volumeUpAction = PreferencesManager.getInstance().getClickVolumeAddInDarkMode();

        // 退出黑屏时的操作
        yesNoLabels = new LinkedHashMap<>();
        yesNoLabels.put(0, getString(R.string.no));
        yesNoLabels.put(1, getString(R.string.yes));
        exitConfirmIndex = PreferencesManager.getInstance().getExitDarkModeOperation();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();

        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        editText = (EditText)findViewById(R.id.edit_text);
        volumeDownText = (TextView)findViewById(R.id.txt_labelA);
        volumeUpText = (TextView)findViewById(R.id.txt_labelB);
        exitConfirmText = (TextView)findViewById(R.id.txt_labelC);
        showInfoSwitch = (SwitchCompat)findViewById(R.id.switch1);


        // 自动息屏部分ui设置
        int delay = PreferencesManager.getInstance().getReduceBrightnessDelay();
        // The stored delay becomes a child index of the radio group, so the buttons must sit in
        // the order 0, 10, 30, 60 for the mapping to hold. For example, a stored 30 checks the
        // third child.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(indexForDelay(delay));
        // Checked before the change listener is attached below, so this initial selection does not
        // write the preference back.
        radioButton.setChecked(true);

        // 再设置按钮监听
        View.OnClickListener listener = createClickListener();
        findViewById(R.id.layout_height).setOnClickListener(listener);
        findViewById(R.id.layoutA).setOnClickListener(listener);
        findViewById(R.id.layoutB).setOnClickListener(listener);
        findViewById(R.id.layoutC).setOnClickListener(listener);

        // Radio 状态改变监听
        RadioGroup.OnCheckedChangeListener groupListener = createGroupListener();
        radioGroup.setOnCheckedChangeListener(groupListener);

        // 黑屏模式时信息显示
        showInfoSwitch.setChecked(PreferencesManager.getInstance().isShowInfoInBlackScreen());
        // The switch state was set on the line above before this listener exists, so loading the
        // stored value does not trigger a save.
        showInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.getInstance().setShowInfoInBlackScreen(isChecked);
            }
        });
    }

    public final RadioGroup.OnCheckedChangeListener createGroupListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is resolved to a view and then to its position, so delayForIndex
                // works on child order rather than on view ids.
                View view = findViewById(checkedId); // 获取被选中的RadioButton
                int index = group.indexOfChild(view); // 获取被选中的RadioButton的索引
                // Reacts only to the delay group, which is the only group this listener is
                // attached to in initViews.
                if (group.getId() == R.id.radio_group) {
                    PreferencesManager.getInstance().setReduceBrightnessDelay(
                            delayForIndex(index));
                }
            }
        };
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_height:
                        // Tapping the row gives the field focus and opens the keyboard. The typed
                        // value itself is read only in onDestroy.
                        editText.requestFocus();
                        QMUIKeyboardHelper.showKeyboard(editText, false);
                        break;
                    case R.id.layoutA:
                        // The dialog opens on the current volumeDownAction. A selection updates
                        // the label and the field but not the preferences.
                        ValueSelDialog.newInstance(getString(R.string.alert_select_low_level),
                                levelLabels,
                                volumeDownAction,
                                new ValueSelDialog.ValueSelListener(){
                                    @Override
                                    public void onValueSelected(int index) {
                                        String label = levelLabels.get(index);

                                        volumeDownText.setText(label);
                                        volumeDownAction = index;
                                    }
                                })
                                .show(getViewFragmentManager());
                        break;
                    case R.id.layoutB:
                        // Same flow as layoutA, but for volumeUpAction and its label.
                        ValueSelDialog.newInstance(getString(R.string.alert_select_high_level),
                                levelLabels,
                                volumeUpAction,
                                new ValueSelDialog.ValueSelListener(){
                                    @Override
                                    public void onValueSelected(int index) {
                                        String label = levelLabels.get(index);

                                        volumeUpText.setText(label);
                                        volumeUpAction = index;
                                    }
                                })
                                .show(getViewFragmentManager());
                        break;
                    case R.id.layoutC:
                        ValueSelDialog.newInstance(getString(R.string.alert_select_reset_time),
                                yesNoLabels,
                                exitConfirmIndex,
                                new ValueSelDialog.ValueSelListener() {
                                    @Override
                                    public void onValueSelected(int index) {
                                        String label = yesNoLabels.get(index);
                                        exitConfirmText.setText(label);
                                        exitConfirmIndex = index;
                                        // Only choosing yes (index 1) shows the hint dialog.
                                        // Choosing no just updates the label and the field.
                                        if (exitConfirmIndex == 1) {
                                            // 设置为“是”时弹出提示
                                            showDarkModeHintDialog();
                                        }
                                    }
                                })
                                .show(getViewFragmentManager());
                        break;
                }
            }
        };
    }

    public final void showDarkModeHintDialog() {
        ExitDarkModeHintDialog dialog = ExitDarkModeHintDialog.newInstance();
        dialog.show(getViewFragmentManager());
    }


    public final void initTitle() {
        View titleLayout = findViewById(R.id.title_layout);
        TextView titleText = (TextView)titleLayout.findViewById(R.id.txt_title);
        titleText.setText(getString(R.string.title_black_screen_setting));


        ImageView backButton = (ImageView)titleLayout.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatterySettingsActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Maps a stored delay to a radio index: 10 gives 1, 30 gives 2, 60 gives 3. Every other value,
     * including 0, falls back to index 0.
     */
    public final int indexForDelay(int delay) {
        if (delay == 10) {
            return 1;
        }
        if (delay == 30) {
            return 2;
        }
        if (delay == 60) {
            return 3;
        }
        return 0;
    }

    /**
     * Inverse of indexForDelay: index 3 gives 60, 2 gives 30, 1 gives 10, and anything else gives
     * 0. A stored delay outside these four values shows as index 0, and it is replaced only when
     * the user changes the selection.
     */
    public final int delayForIndex(int index) {
        if (index == 3) {
            return 60;
        }
        if (index == 2) {
            return 30;
        }
        if (index == 1) {
            return 10;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // The volume actions and the exit choice are persisted here, on destruction, whether or
        // not they changed.
        PreferencesManager.getInstance().setClickVolumeAddInDarkMode(volumeUpAction);
        PreferencesManager.getInstance().setClickVolumeSubInDarkMode(volumeDownAction);
        PreferencesManager.getInstance().setExitDarkModeOperation(exitConfirmIndex);

        try {
            // An empty or non-numeric entry makes Integer.valueOf throw. The exception is
            // swallowed, so the stored interval stays as it was. For example, with an initial 10,
            // the text "15" saves 15 and the text "10" writes nothing.
            String input = editText.getText().toString();
            int delay = Integer.valueOf(input);
            if (initialInterval != delay) {
                PreferencesManager.getInstance().setPositionInterval(delay);
            }
        }catch (Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // 初始化各项显示
        volumeUpText.setText(levelLabels.get(volumeUpAction));
        volumeDownText.setText(levelLabels.get(volumeDownAction));
        exitConfirmText.setText(yesNoLabels.get(exitConfirmIndex));
        // Appending an empty string turns the int into its decimal text, so 10 becomes "10".
        editText.setText(initialInterval + "");

        // When the soft keyboard hides, focus is taken off the interval field.
        QMUIKeyboardHelper.setVisibilityEventListener(mContext, new QMUIKeyboardHelper.KeyboardVisibilityEventListener() {
            @Override
            public boolean onVisibilityChanged(boolean visible, int height) {
                if (!visible) {
                    editText.clearFocus();
                }
                return false;
            }
        });
    }
}
