/*
 * Lets the user pick recording settings and writes each change to PreferencesManager right away.
 * initViews checks the radio buttons that match the stored resolution, quality and codec,
 * translating between stored values and child positions with the paired ValueToIndex and
 * IndexToValue methods. It attaches the change listener only afterwards, so restoring the choices
 * writes nothing back. onFirstVisible sets up the segment-length seek bar and hides options the
 * device cannot record, and onDestroy saves the seek bar position as a minute count.
 */
package com.zalredor.drivingrecorder.activity;

import android.media.CamcorderProfile;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.qmuiteam.qmui.widget.QMUISlider;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import app.prefs.PreferencesManager;

import app.util.AppUtils;

public class VideoSettingsActivity extends AppBaseActivity {
    public QMUISeekBar seekBarTimeLimit;
    public TextView tvVideoTimeSetting;
    public RadioGroup rgResolution;
    public RadioGroup rgQuality;
    public RadioGroup rgCodec;
    public View uhdRadio;
    public View hevcRadio;

    public int savedTimeLimit;
    /**
     * Highest seek bar position: 59 on Android R and above, 19 below. Positions are labelled as
     * position + 1 minutes, so the top reads as 60 or 20.
     */
    public final int maxTimeLimit = AppUtils.isAndroidROrAbove() ? 59 : 19;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_video_settings;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        savedTimeLimit = PreferencesManager.getInstance().getVideoRecordTimeSection();
    }

    public final void initTitle() {
        View llTitleBar = findViewById(R.id.llTitleBar);
        TextView tvTitle = llTitleBar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.Settings));
        ImageView ivLeftBack = llTitleBar.findViewById(R.id.ivLeftBack);
        ivLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        tvVideoTimeSetting = findViewById(R.id.tvVideoTimeSetting);
        seekBarTimeLimit = findViewById(R.id.seekBarTimeLimit);
        rgResolution = findViewById(R.id.rgResolution);
        rgQuality = findViewById(R.id.rgFrameRate);
        rgCodec = findViewById(R.id.rgBitrate);
        uhdRadio = findViewById(R.id.rowHighQuality);
        hevcRadio = findViewById(R.id.rowAudio);

        // set resolution
        int resolution = PreferencesManager.getInstance().getVideoResolution();
        ((RadioButton) rgResolution.getChildAt(resolutionValueToIndex(resolution))).setChecked(true);

        // set quality
        float quality = PreferencesManager.getInstance().getVideoQuality();
        ((RadioButton) rgQuality.getChildAt(qualityValueToIndex(quality))).setChecked(true);

        // Each group's children must be RadioButtons in the same order as the index mappings,
        // because getChildAt results are cast and checked directly. A stored value the mapping
        // does not know selects the mapping's default index.
        int codec = PreferencesManager.getInstance().getVideoCodec();
        ((RadioButton) rgCodec.getChildAt(codecValueToIndex(codec))).setChecked(true);

        // Attached after the initial checks above, so restoring the saved choices does not fire
        // the listener and rewrite the preferences.
        RadioGroup.OnCheckedChangeListener listener = createRadioChangeListener();
        rgResolution.setOnCheckedChangeListener(listener);
        rgQuality.setOnCheckedChangeListener(listener);
        rgCodec.setOnCheckedChangeListener(listener);
    }

    /**
     * 分辨率，与参数下标对应
     */
    public final int resolutionValueToIndex(int value) {
        // A stored 5 selects the first button and 8 the third. A stored 6, and any unknown value,
        // selects the middle one.
        switch (value) {
            case 5:
                return 0;
            case 8:
                return 2;
            case 6:
            default:
                return 1;
        }
    }

    /**
     * 分辨率，与参数下标对应
     */
    public final int resolutionIndexToValue(int index) {
        // Inverse of resolutionValueToIndex: position 0 stores 5, position 2 stores 8, and any
        // other position stores 6, so a round trip keeps 5, 6 and 8 unchanged.
        switch (index) {
            case 0:
                return 5;
            case 2:
                return 8;
            case 1:
            default:
                return 6;
        }
    }

    /**
     * Position 1 stores 5. Position 0 and any other index store 2.
     */
    public final int codecIndexToValue(int index) {
        switch (index) {
            case 1:
                return 5;
            case 0:
            default:
                return 2;
        }
    }

    /**
     * Inverse of codecIndexToValue: only 5 maps to the second button, and every other value,
     * including 2, maps to the first.
     */
    public final int codecValueToIndex(int value) {
        switch (value) {
            case 5:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 画质，与参数下标对应
     */
    public final float qualityIndexToValue(int index) {
        // Positions 0, 1 and 2 store 0.2, 0.5 and 0.8, and any higher index also stores 0.8.
        switch (index) {
            case 0:
                return 0.2f;
            case 1:
                return 0.5f;
            case 2:
                return 0.8f;
            default:
                return 0.8f;
        }
    }

    /**
     * 画质，与参数下标对应
     */
    public final int qualityValueToIndex(float value) {
        // Exact float comparison matches only the literals produced by qualityIndexToValue. Any
        // other value shows index 1.
        if (value == 0.2f) {
            return 0;
        } else if (value == 0.5f) {
            return 1;
        } else if (value == 0.8f) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Example of the initial position: a stored limit of 30 on a device below R requests position
     * min(29, 19) = 19. Unless the user moves the thumb, onDestroy then saves the current position
     * plus one.
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        int timeLimit = PreferencesManager.getInstance().getVideoRecordTimeSection();
        seekBarTimeLimit.setTickCount(maxTimeLimit);
        seekBarTimeLimit.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider seekBar, int value, int fromUser, boolean touching) {
                // Positions are zero-based, so position 0 reads as 1 minute.
                tvVideoTimeSetting.setText((value + 1) + "分钟");
            }
        });
        seekBarTimeLimit.setClickToChangeProgress(true);
        seekBarTimeLimit.setCurrentProgress(Math.min(timeLimit - 1, maxTimeLimit));

        // The 2160p row shows only if the camera offers that camcorder profile. The HEVC row is
        // hidden when no HEVC encoder is found, and otherwise keeps its layout visibility.
        uhdRadio.setVisibility(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P) ? View.VISIBLE : View.GONE);
        if (!AppUtils.isHevcEncoderSupported()) {
            hevcRadio.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Converts the position back to minutes (position + 1) and saves it before the base
        // teardown. The radio settings were already saved as they changed.
        PreferencesManager.getInstance().setVideoRecordTimeSection(seekBarTimeLimit.getCurrentProgress() + 1);
        super.onDestroy();
    }

    public final RadioGroup.OnCheckedChangeListener createRadioChangeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked id into the button's position within its group, then routes by
                // group id to the matching mapping and setter. The quality group carries the id
                // rgFrameRate and the codec group rgBitrate.
                int index = group.indexOfChild(findViewById(checkedId));
                switch (group.getId()) {
                    case R.id.rgResolution:
                        PreferencesManager.getInstance().setVideoResolution(resolutionIndexToValue(index));
                        break;
                    case R.id.rgFrameRate:
                        PreferencesManager.getInstance().setVideoQuality(qualityIndexToValue(index));
                        break;
                    case R.id.rgBitrate:
                        PreferencesManager.getInstance().setVideoCodec(codecIndexToValue(index));
                        break;
                }
            }
        };
    }

}
