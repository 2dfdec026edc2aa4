/*
 * Shows a static help layout whose confirm button dismisses the dialog.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

/**
 * Shortcut help dialog
 */
public class ShortcutHelpDialog extends AppBaseDlgFrag {

    public static ShortcutHelpDialog newInstance(){
        return new ShortcutHelpDialog();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_shortcut_help;
    }

    @Override
    public void initViews(View fragView, Bundle savedInstanceState) {
        ((Button) findViewFromLayout(fragView, R.id.btn_confirm)).setOnClickListener(createDismissListener());
    }

    private View.OnClickListener createDismissListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_confirm:
                        dismiss();
                        break;
                }
            }
        };
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }
}
