/*
 * Lets the user choose which floating camera control buttons appear, storing the choice as one int
 * bit mask in preferences. The mask is loaded once in initVariables and mirrored onto six switches
 * whose bits are 1, 2, 4, 8, 16 and 32. Every toggle then updates the in-memory mask and writes it
 * straight back, so preferences and switches stay in step without a separate save step. The title
 * bar's back arrow simply triggers the normal back behaviour.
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

public class FloatBtnSelActivity extends AppBaseActivity {

    public SwitchCompat switchFlag1;
    public SwitchCompat switchFlag2;
    public SwitchCompat switchFlag4;
    public SwitchCompat switchFlag8;
    public SwitchCompat switchFlag16;
    public SwitchCompat switchFlag32;

    public View disabledView;

    // Bit mask of the float buttons to show
    public int flags;

    @Override
    public void initVariables() {
        // Must run before refreshCheckedState, which reads this value; for a stored 37 (binary
        // 100101), switches 1, 4 and 32 start on.
        flags = PreferencesManager.getInstance().getFloatCameraControlBtnShow();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_float_btn_sel;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();

        switchFlag4 = findViewById(R.id.switch_flag_4);
        switchFlag8 = findViewById(R.id.switch_flag_8);
        switchFlag16 = findViewById(R.id.switch_flag_16);
        switchFlag2 = findViewById(R.id.switch_flag_2);
        switchFlag1 = findViewById(R.id.switch_flag_1);
        switchFlag32 = findViewById(R.id.switch_flag_32);

        disabledView = findViewById(R.id.v_disabled_layer);

        refreshCheckedState();

    }

    /**
     * States are set before any listener is attached, so these initial setChecked calls do not
     * fire onCheckedChanged and cannot write the mask back during setup.
     */
    private void refreshCheckedState() {
        switchFlag4.setChecked((flags & 4) != 0);
        switchFlag8.setChecked((flags & 8) != 0);
        switchFlag16.setChecked((flags & 16) != 0);
        switchFlag2.setChecked((flags & 2) != 0);
        switchFlag1.setChecked((flags & 1) != 0);
        switchFlag32.setChecked((flags & 32) != 0);

        // One listener serves all six switches and tells them apart by view id.
        CompoundButton.OnCheckedChangeListener listener = createCheckedListener();
        switchFlag4.setOnCheckedChangeListener(listener);
        switchFlag8.setOnCheckedChangeListener(listener);
        switchFlag16.setOnCheckedChangeListener(listener);
        switchFlag2.setOnCheckedChangeListener(listener);
        switchFlag1.setOnCheckedChangeListener(listener);
        switchFlag32.setOnCheckedChangeListener(listener);
    }

    public final CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.switch_flag_1:{
                        if(isChecked){
                            addFlags(1);
                        }else{
                            // Passing the complement keeps every other bit: with flags 13 (binary
                            // 1101), ~1 clears bit 0 and leaves 12.
                            clearFlags(~1);
                        }
                        break;
                    }
                    case R.id.switch_flag_2:{
                        if(isChecked){
                            addFlags(2);
                        }else{
                            clearFlags(~2);
                        }
                        break;
                    }
                    case R.id.switch_flag_4:{
                        if(isChecked){
                            addFlags(4);
                        }else{
                            clearFlags(~4);
                        }
                        break;
                    }
                    case R.id.switch_flag_8:{
                        if(isChecked){
                            addFlags(8);
                        }else{
                            clearFlags(~8);
                        }
                        break;
                    }
                    case R.id.switch_flag_16:{
                        if(isChecked){
                            addFlags(16);
                        }else{
                            clearFlags(~16);
                        }
                        break;
                    }
                    case R.id.switch_flag_32:{
                        if(isChecked){
                            addFlags(32);
                        }else{
                            clearFlags(~32);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every change, including an id not matched above, in which case the
                // unchanged mask is written again.
                PreferencesManager.getInstance().setFloatCameraControlBtnShow(flags);
            }
        };
    }

    /**
     * OR-ing sets the given bits and has no effect if they are already on.
     */
    private void addFlags(int flags) {
        this.flags |= flags;
    }

    // Keeps only the bits set in the given mask
    private void clearFlags(int flags) {
        // Callers pass the complement of the bit to remove, such as ~4.
        this.flags &= flags;
    }

    /**
     * Looks up the title text and back arrow inside the included title layout rather than the
     * activity root, so both ids must exist under R.id.title.
     */
    public final void initTitle() {
        View titleView = findViewById(R.id.title);
        TextView tvTitle = titleView.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.title_float_btn_sel));
        ImageView ivBack = titleView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // The overlay is disabled only on the first-visible callback, after super has run.
        disabledView.setEnabled(false);
    }

}
