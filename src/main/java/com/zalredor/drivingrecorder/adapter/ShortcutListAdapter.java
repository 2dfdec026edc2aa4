/*
 * Lists pinned shortcuts, showing each one's label, an icon taken from its intent extras and a
 * one-line summary of the camera options the intent carries. convert sets the short label first,
 * and describeShortcut then appends a mode name, so the suffix is rebuilt on each bind rather than
 * piling up. Only intents aimed at the recorder or floating camera activity get a summary. Any
 * other target leaves the info line empty and hidden.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.CameraRecorderOneKeyActivity;
import com.zalredor.drivingrecorder.activity.FloatCameraOneKeyActivity;

import app.image.ImageLoader;

/**
 * 快捷方式列表
 */
public class ShortcutListAdapter extends BaseQuickAdapter<ShortcutInfo, BaseViewHolder> {
    public Context context;

    public ShortcutListAdapter(Context context) {
        super(R.layout.list_item_shortcut_list);
        this.context = context;
    }

    /**
     * ShortcutInfo needs API level 25, so this adapter should only be bound on those versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    @Override
    public void convert(BaseViewHolder helper, ShortcutInfo item) {
        SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvInfo = helper.getView(R.id.tv_info);

        tvName.setText(item.getShortLabel());

        //图标处理
        Intent intent = item.getIntent();
        int iconResId = intent.getIntExtra("intent_icon_res_id", 0);
        String iconPath = intent.getStringExtra("intent_icon_path");
        // An icon resource ID takes precedence over an icon path, and with neither, resource 0
        // clears the image.
        if (iconResId != 0) {
            ImageLoader.loadResource(iconResId, iconView);
        } else if (!TextUtils.isEmpty(iconPath)) {
            ImageLoader.loadImage(iconPath, iconView);
        } else {
            iconView.setImageResource(0);
        }
        //信息描述
        describeShortcut(intent, tvName, tvInfo);
    }

    /**
     * Zero maps to the back camera label, and every other value maps to the front label.
     */
    public final String getCameraSelectionLabel(int sel) {
        return sel == 0 ? context.getString(R.string.txt_setting_camera_sel_back) :
                context.getString(R.string.txt_setting_camera_sel_front);
    }

    /**
     * 0 is auto, 1 is portrait and 2 landscape left. Every other value is landscape right.
     */
    public final String getOrientationLabel(int orientation) {
        switch (orientation) {
            case 0:
                return context.getString(R.string.camera_setting_orientation_matic);
            case 1:
                return context.getString(R.string.txt_setting_camera_orientation_portrait);
            case 2:
                return context.getString(R.string.txt_setting_camera_orientation_landscape_left);
            default:
                return context.getString(R.string.txt_setting_camera_orientation_landscape_right);
        }
    }

    public final void describeShortcut(Intent intent, TextView tvName, TextView tvInfo) {
        // The intent must name an explicit component, since getComponent's result is used without
        // a null check.
        String className = intent.getComponent().getClassName();
        StringBuilder info = new StringBuilder();
        if (TextUtils.equals(className, CameraRecorderOneKeyActivity.class.getName())) {
            // tvName already holds the short label set in convert, so this only adds the mode
            // suffix.
            tvName.append(" | " + context.getString(R.string.txt_shortcut_recorder_name));

            //摄像头
            info.append(getCameraSelectionLabel(intent.getIntExtra("arg_camera_sel", 0)));

            //自动息屏省电
            String autoBlackScreenMode = "";
            // Only the recorder summary can list auto screen-off; the floating camera branch never
            // checks that extra.
            if (intent.getBooleanExtra("arg_is_auto_black_mode", false)) {
                autoBlackScreenMode = "自动息屏省电";
            }
            if (!TextUtils.isEmpty(autoBlackScreenMode)) {
                info.append(" | ");
                info.append(autoBlackScreenMode);
            }

            //自动录制
            if (intent.getBooleanExtra("arg_is_auto_record", false)) {
                info.append(" | ");
                info.append(context.getString(R.string.txt_setting_auto_record_mode));
            }
            //横竖屏切换
            String orientation = getOrientationLabel(intent.getIntExtra("arg_camera_orientation", 0));
            // Orientation is always added last, so both recognised targets give a non-empty
            // summary. For example, camera 1, auto record on and orientation 2 give the front
            // label, then the auto record label, then the landscape-left label, joined by " | ".
            info.append(" | ");
            info.append(orientation);
        } else if (TextUtils.equals(className, FloatCameraOneKeyActivity.class.getName())) {
            tvName.append(" | " + context.getString(R.string.txt_shortcut_float_camera_name));
            //摄像头
            info.append(getCameraSelectionLabel(intent.getIntExtra("arg_camera_sel", 0)));

            //自动录制
            String autoRecord = "";
            if (intent.getBooleanExtra("arg_is_auto_record", false)) {
                autoRecord = context.getString(R.string.txt_setting_auto_record_mode);
            }
            if (!TextUtils.isEmpty(autoRecord)) {
                info.append(" | ");
                info.append(autoRecord);
            }

            //横竖屏切换
            String orientation = getOrientationLabel(intent.getIntExtra("arg_camera_orientation", 0));
            info.append(" | ");
            info.append(orientation);
        }

        // For an unrecognised class name the summary is empty and the view is set to GONE.
        tvInfo.setText(info);
        //显示处理
        tvInfo.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }
}
