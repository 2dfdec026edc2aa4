/*
 * Provides a bottom dialog in which the user picks a storage size in whole GB on a slider limited
 * to the available free space. newInstance stores the starting size, the limit and the listener in
 * fields. onFirstUserVisible sets up the slider, whose callback keeps selectedSizeGb and the size
 * label current. Confirm reports selectedSizeGb to the listener and dismisses; close only
 * dismisses.
 */
package com.zalredor.drivingrecorder.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUISeekBar;
import com.qmuiteam.qmui.widget.QMUISlider;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.util.AppUtils;

public class StorageSelDialog extends AppBaseDlgFrag {

    private TextView spaceText;
    private QMUISeekBar storageSeekBar;

    // 空闲空间大小
    private int availableSpaceGb;
    // 选择的内存大小
    private int selectedSizeGb;

    private SizeSelectListener callback;

    /**
     * Values are kept in plain fields rather than fragment arguments, so they exist only on the
     * instance created here.
     */
    public static StorageSelDialog newInstance(int selectedSpaceGb, int availableSpaceGb, SizeSelectListener callback){
        StorageSelDialog dialog = new StorageSelDialog();

        dialog.callback = callback;
        dialog.selectedSizeGb = selectedSpaceGb;
        dialog.availableSpaceGb = availableSpaceGb;

        return dialog;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_storage_setting;
    }

    @Override
    public void initViews(View fragView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        spaceText = fragView.findViewById(R.id.tv_space_size);
        // 可用空间显示
        TextView availSpaceText = fragView.findViewById(R.id.tv_avail_winspace);
        storageSeekBar = fragView.findViewById(R.id.seekbar_storage);

        View.OnClickListener listener = createClickListener();
        fragView.findViewById(R.id.img_dialog_close).setOnClickListener(listener);
        fragView.findViewById(R.id.btn_confirm).setOnClickListener(listener);

        // Shows the free-space limit, in GB, that the slider allows.
        availSpaceText.setText("剩余可用空间："+availableSpaceGb+" GB");
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // One tick per GB of free space, so slider progress reads directly as a size in GB.
        storageSeekBar.setTickCount(availableSpaceGb);
        storageSeekBar.setCallback(new QMUISlider.DefaultCallback() {
            @Override
            public void onProgressChange(QMUISlider slider, int progress, int thumbOffset, boolean fromTouch) {
                // Keeps the label and the value reported on confirm in step with the thumb.
                spaceText.setText(progress+"GB");
                selectedSizeGb = progress;
            }
        });
        storageSeekBar.setClickToChangeProgress(true);
        // The starting size is clamped to the free space; for example, a saved 64 with 32 GB free
        // starts the thumb at 32.
        storageSeekBar.setCurrentProgress(Math.min(selectedSizeGb, availableSpaceGb));
    }

    @Override
    public void setupWindowAttr(View fragView) {
        super.setupWindowAttr(fragView);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params;
        // Set dialog view paddings to zero
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Set dialog window background color and size
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // In landscape the dialog is capped at 360dp wide; in portrait it spans the full width.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 横屏
            window.setLayout(AppUtils.dp2px(mContext, 360)
                    , WindowManager.LayoutParams.WRAP_CONTENT);
        }else{
            // 竖屏
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Set dialog window animation style
        window.getAttributes().windowAnimations = R.style.DialogSlideAnimAppThemeBottom;

        // Set dialog window attribute
        params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    private View.OnClickListener createClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_confirm:
                        // The listener is optional; without one, confirm only dismisses.
                        if(null != callback){
                            callback.onSizeSelected(selectedSizeGb);
                        }
                        dismiss();
                        break;
                    case R.id.img_dialog_close:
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

    /**
     * 大小选择回调接口
     */
    public interface SizeSelectListener {
        /**
         * Receives the chosen size in GB, between 0 and the free space passed to newInstance.
         */
        void onSizeSelected(int sizeGb);
    }
}
