/*
 * Lets the user pick one of three location sources and keeps the choice in PreferencesManager.
 * initVariables builds an ordered map from the keys 1, 2 and 3 to their display strings and reads
 * the stored key. onFirstVisible shows the label for that key. Tapping the row opens
 * ValueSelDialog, whose callback updates the label and the in-memory key. onDestroy writes that
 * key back to preferences.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.ValueSelDialog;

import java.util.LinkedHashMap;

import app.prefs.PreferencesManager;

public class OtherSettingsActivity extends AppBaseActivity {

    private TextView valueText;
    /**
     * LinkedHashMap keeps insertion order, so iterating the map yields keys 1, 2, 3 in the order
     * they are put in.
     */
    private LinkedHashMap<Integer, String> options;
    /**
     * Holds a key of options (1 to 3), not a list position. It is read from preferences in
     * initVariables and written back only in onDestroy, so a choice lives only in memory until
     * then.
     */
    private int selectedIndex;

    private void initTitle() {
        View titleView = findViewById(R.id.title_view);
        TextView tv = titleView.findViewById(R.id.txt_title);
        tv.setText(getString(R.string.other_settings));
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
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_other_settings;
    }

    @Override
    public void initVariables() {
        options = new LinkedHashMap<>();
        options.put(1, getString(R.string.gps_wgs84));
        options.put(2, getString(R.string.gps_gcj2));
        options.put(3, getString(R.string.gps_bd09));
        selectedIndex = PreferencesManager.getInstance().getLocationSource();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        valueText = findViewById(R.id.txt_id);
        View.OnClickListener listener = createOptionClickListener();
        findViewById(R.id.layout_id).setOnClickListener(listener);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Depends on initVariables having filled options and selectedIndex. A stored key outside 1
        // to 3 makes get return null.
        valueText.setText(options.get(selectedIndex));
    }

    private View.OnClickListener createOptionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.layout_id) {
                    ValueSelDialog.newInstance(getString(R.string.location_source),
                            options, selectedIndex,
                            new ValueSelDialog.ValueSelListener() {
                                @Override
                                public void onValueSelected(int index) {
                                    // The callback's index is looked up as a key of options, the
                                    // same keying that selectedIndex is passed to the dialog with.
                                    String value = options.get(index);
                                    valueText.setText(value);
                                    selectedIndex = index;
                                }
                            })
                            .show(getViewFragmentManager());
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Persist the chosen location source when leaving the screen
        PreferencesManager.getInstance().setLocationSource(selectedIndex);
        super.onDestroy();
    }
}
