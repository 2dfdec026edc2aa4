/*
 * Hub screen of the recorder settings: it titles the page, wires a back button and routes taps on
 * its rows to other screens. initViews attaches a single click listener to every row. That
 * listener switches on the view id and calls one Navigator method per row, passing mContext. The
 * activity keeps no state and has no presenter.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import app.core.Navigator;

public class RecorderSettingsActivity extends AppBaseActivity {

    /**
     * Looks up the title text and back arrow inside the included title_view rather than in the
     * whole layout. The back arrow behaves like the system back key.
     */
    private void initTitle() {
        View titleView = findViewById(R.id.title_view);
        TextView tv = titleView.findViewById(R.id.txt_title);
        tv.setText(getString(R.string.recorder_settings));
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
        // Returning null leaves the activity without a presenter; nothing here calls getPresenter.
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_recorder_settings;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();

        // One listener serves all twelve rows and dispatches on the view id. Every id registered
        // here needs a matching case below.
        View.OnClickListener listener = createClickListener();
        // The chained setOnClickListener throws if findViewById returns null, so every id here
        // must exist in activity_recorder_settings.
        findViewById(R.id.layout_res).setOnClickListener(listener);
        findViewById(R.id.layout_cyc).setOnClickListener(listener);
        findViewById(R.id.layout_collision).setOnClickListener(listener);
        findViewById(R.id.layout_parking).setOnClickListener(listener);
        findViewById(R.id.layout_capture).setOnClickListener(listener);
        findViewById(R.id.layout_locus).setOnClickListener(listener);
        findViewById(R.id.layout_time).setOnClickListener(listener);
        findViewById(R.id.layout_screen).setOnClickListener(listener);
        findViewById(R.id.layout_sound).setOnClickListener(listener);
        findViewById(R.id.layout_other).setOnClickListener(listener);
        findViewById(R.id.layout_one_key).setOnClickListener(listener);
        findViewById(R.id.layout_notification_play).setOnClickListener(listener);
    }

    @Override
    public void onFirstVisible() {
        // Only the base behaviour runs; the rows show no stored values, so nothing needs filling
        // in once the screen is visible.
        super.onFirstVisible();
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has no default, so a click from any view not listed here does
                // nothing.
                switch (v.getId()) {
                    case R.id.layout_res:
                        // Each case but the collision row opens one screen through Navigator with
                        // mContext; no screen holds the collision setting, so that row opens none.
                        // The pairing of row to screen exists only in this switch.
                        Navigator.openVideoSettings(mContext);
                        break;
                    case R.id.layout_cyc:
                        Navigator.openStorageSettings(mContext);
                        break;
                    case R.id.layout_collision:
                        break;
                    case R.id.layout_parking:
                        Navigator.openAutoStartSettings(mContext);
                        break;
                    case R.id.layout_capture:
                        Navigator.openUiSettings(mContext);
                        break;
                    case R.id.layout_locus:
                        Navigator.openHistoryJourney(mContext);
                        break;
                    case R.id.layout_time:
                        Navigator.openMarkSettings(mContext);
                        break;
                    case R.id.layout_screen:
                        Navigator.openBatterySettings(mContext);
                        break;
                    case R.id.layout_sound:
                        Navigator.openSoundSettings(mContext);
                        break;
                    case R.id.layout_other:
                        Navigator.openOtherSettings(mContext);
                        break;
                    case R.id.layout_one_key:
                        Navigator.openOneKeySettings(mContext);
                        break;
                    case R.id.layout_notification_play:
                        Navigator.openNotificationPlay(mContext);
                        break;
                }
            }
        };
    }
}
