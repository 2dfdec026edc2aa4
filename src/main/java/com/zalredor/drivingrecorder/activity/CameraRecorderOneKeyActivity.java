/*
 * Reads four launch extras into fields in initVariables, then in initViews passes them, plus a
 * fixed true flag, to Navigator.openRecorder, so the screen acts as a one-step launcher for the
 * recorder. initViews depends on those fields already being filled; if it ran first, or an extra
 * is absent, the recorder opens with orientation 0, camera 0 and both switches off.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;

import app.core.Navigator;

public class CameraRecorderOneKeyActivity extends AppBaseActivity{
    public static final String ARG_CAMERA_ORIENTATION = "arg_camera_orientation";
    public static final String ARG_IS_AUTO_RECORD = "arg_is_auto_record";
    public static final String ARG_CAMERA_SEL = "arg_camera_sel";
    public static final String ARG_IS_AUTO_BLACK_MODE = "arg_is_auto_black_mode";

    public boolean autoBlackMode;
    public int orientation = 0;
    public boolean autoRecord;
    public int cameraSelection = 0;

    @Override
    public void initVariables() {
        // Each missing extra falls back to 0 or false.
        orientation = getIntent().getIntExtra(ARG_CAMERA_ORIENTATION, 0);
        cameraSelection = getIntent().getIntExtra(ARG_CAMERA_SEL, 0);
        autoRecord = getIntent().getBooleanExtra(ARG_IS_AUTO_RECORD, false);
        autoBlackMode = getIntent().getBooleanExtra(ARG_IS_AUTO_BLACK_MODE, false);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.layout_camera_recorder;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Navigator.openRecorder(mContext, cameraSelection,
                orientation, autoRecord, autoBlackMode, true);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

}
