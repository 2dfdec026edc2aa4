/*
 * Three switches turn on or off recording audio into video, and sound or vibration notices while
 * recording. initViews sets each switch from PreferencesManager and then attaches one shared
 * listener. That listener writes the new state straight back to the matching preference, chosen by
 * the switch's view id.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import app.prefs.PreferencesManager;

public class SoundSettingsActivity extends AppBaseActivity {

    private SwitchCompat recordAudioSwitch;
    private SwitchCompat soundNoticeSwitch;
    private SwitchCompat vibrateNoticeSwitch;

    private void initTitle() {
        View titleView = findViewById(R.id.title_view);
        TextView tv = titleView.findViewById(R.id.txt_title);
        tv.setText(getString(R.string.sound_settings));
        ImageView backImg = titleView.findViewById(R.id.img_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public Object createPresenter() {
        // No presenter; preferences are read and written directly.
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_sound_settings;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();

        // Field names and view ids differ: recordAudioSwitch is switch_tone, soundNoticeSwitch is
        // switch_audio and vibrateNoticeSwitch is switch_mic_vibrate. The listener's cases go by
        // id.
        recordAudioSwitch = findViewById(R.id.switch_tone);
        soundNoticeSwitch = findViewById(R.id.switch_audio);
        vibrateNoticeSwitch = findViewById(R.id.switch_mic_vibrate);
        // Checked states are set before any listener is attached, so loading them does not write
        // them back to preferences.
        recordAudioSwitch.setChecked(PreferencesManager.getInstance().isRecordAudioInVideo());
        soundNoticeSwitch.setChecked(PreferencesManager.getInstance().isSoundNoticeWhenRecord());
        vibrateNoticeSwitch.setChecked(PreferencesManager.getInstance().isVibrateNoticeWhenRecord());
        CompoundButton.OnCheckedChangeListener listener = createCheckedListener();
        recordAudioSwitch.setOnCheckedChangeListener(listener);
        soundNoticeSwitch.setOnCheckedChangeListener(listener);
        vibrateNoticeSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each change is saved at once, so nothing needs saving when the screen closes.
                // The switch has no default, so an unknown id is ignored.
                switch (compoundButton.getId()) {
                    case R.id.switch_tone:
                        PreferencesManager.getInstance().setRecordAudioInVideo(isChecked);
                        break;
                    case R.id.switch_audio:
                        PreferencesManager.getInstance().setSoundNoticeWhenRecord(isChecked);
                        break;
                    case R.id.switch_mic_vibrate:
                        PreferencesManager.getInstance().setVibrateNoticeWhenRecord(isChecked);
                        break;
                }
            }
        };
    }
}
