/*
 * Reads the same launch extras as the one-key recorder screen, with missing ones defaulting to 0
 * or false. In initViews it hands the camera selection, orientation and auto-record flag to
 * FloatCameraService.startService. It then closes itself shortly after each resume, so this screen
 * only starts the service and does not stay open.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.service.FloatCameraService;

public class FloatCameraOneKeyActivity extends AppBaseActivity{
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
        FloatCameraService.startService(mContext, cameraSelection,
                orientation, autoRecord);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume posts its own finish through the base class handler 1000 ms later, so the
        // activity stays on screen about a second after every resume before closing.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);

    }

}
