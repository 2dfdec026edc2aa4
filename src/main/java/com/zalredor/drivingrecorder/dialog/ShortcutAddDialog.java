/*
 * Builds a bottom-anchored dialog that asks the launcher to pin a shortcut to one of two one-key
 * camera activities, passing the chosen options along as intent extras. The target-type,
 * orientation and icon popups write into fields (targetActivity, orientationIndex, iconResId,
 * iconPath). createShortcut reads those fields once the confirm button passes canCreateShortcut.
 * The icon is either a bundled resource or an image returned through onActivityResult, and
 * choosing one kind clears the other. After a pin request, pendingPinCheck makes onUserVisible
 * look the generated shortcutId up in the pinned list and report success or failure.
 */
package com.zalredor.drivingrecorder.dialog;

import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.CameraRecorderOneKeyActivity;
import com.zalredor.drivingrecorder.activity.FloatCameraOneKeyActivity;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.widget.switchbutton.SwitchButton;

import permission.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.zalredor.drivingrecorder.activity.PermissionResultCallback;

import constants.PermissionNames;

import app.permission.PermissionRationaleHandler;

import app.util.AppUtils;

import app.image.ImageLoader;

/**
 * Shortcut add dialog
 */
public class ShortcutAddDialog extends AppBaseDlgFrag {

    private Button confirmButton;
    private ImageView closeButton;

    private View blackModeRow;
    private SwitchButton blackModeSwitch;
    private View orientationRow;
    private TextView orientationText;
    /**
     * Position in orientationOptions, starting at 0 so the first option is shown by default; sent
     * unchanged as the orientation extra.
     */
    private int orientationIndex;
    private View autoRecordRow;
    private SwitchButton autoRecordSwitch;
    private View cameraSelectRow;
    private RadioButton cameraSelectRadio;

    private EditText labelEdit;
    private SimpleDraweeView iconImage;
    private TextView targetTypeText;

    // Orientation options
    private final int[] orientationOptions = new int[] {
            R.string.camera_setting_orientation_matic
            , R.string.camera_setting_orientation_vertical
            , R.string.camera_setting_orientation_horizontal};

    /**
     * String resource ids of the two target types; each id is also the key applyTargetType
     * switches on.
     */
    private final int[] targetTypeOptions = new int[] {
            R.string.shortcut_dialog_sel_target_camera
            , R.string.shortcut_dialog_sel_target_floating};

    private final int[] iconOptions = new int[] {
            R.mipmap.icon_shortcut_camera_1
            , R.mipmap.icon_shortcut_camera_2
            , R.mipmap.icon_shortcut_camera_3
            , R.mipmap.icon_shortcut_camera_4};

    /**
     * Resource id of the chosen bundled icon, or 0 when a picked image in iconPath is used
     * instead; createShortcut tests it with > 0.
     */
    private int iconResId;

    /**
     * Activity the shortcut launches; null means no target is chosen yet, and canCreateShortcut
     * then refuses.
     */
    private Class targetActivity;

    /**
     * Set when a pin request went to the launcher, so the next onUserVisible verifies the result
     * once and then clears it.
     */
    private boolean pendingPinCheck;

    /**
     * Shortcut id, generated once in onFirstUserVisible; the same id is used to build the shortcut
     * and to find it in the pinned list.
     */
    private String shortcutId = "";
    /**
     * System shortcut service, fetched in onFirstUserVisible; isShortcutPinned depends on it being
     * set.
     */
    private ShortcutManager shortcutManager;

    /**
     * Uri string of a picked image, empty while a bundled icon is in use.
     */
    private String iconPath = "";

    public static ShortcutAddDialog newInstance(){
        return new ShortcutAddDialog();
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_add_shortcut;
    }

    @Override
    public void initViews(View fragView, Bundle savedInstanceState) {
        // Option rows are kept so applyTargetType can show or hide them per target.
        blackModeRow = fragView.findViewById(R.id.row_black_mode);
        orientationRow = fragView.findViewById(R.id.row_screen_orientation);
        autoRecordRow = fragView.findViewById(R.id.row_auto_record);
        cameraSelectRow = fragView.findViewById(R.id.row_camera_back);
        autoRecordSwitch = fragView.findViewById(R.id.sb_auto_record);
        blackModeSwitch = fragView.findViewById(R.id.sb_black_mode);
        cameraSelectRadio = fragView.findViewById(R.id.rb_sel_camera_back);
        labelEdit = fragView.findViewById(R.id.et_input_label);
        iconImage = fragView.findViewById(R.id.img_icon);
        targetTypeText = fragView.findViewById(R.id.tv_target_type);
        orientationText = fragView.findViewById(R.id.tv_orientation_type);
        confirmButton = fragView.findViewById(R.id.btn_confirm);
        closeButton = fragView.findViewById(R.id.img_dialog_close);

        // One shared listener dispatches on the clicked view's id.
        View.OnClickListener listener = createClickListener();

        confirmButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        targetTypeText.setOnClickListener(listener);
        orientationText.setOnClickListener(listener);
        findViewFromLayout(fragView, R.id.rl_input_icon).setOnClickListener(listener);

        // Start with the first bundled icon, so a shortcut always has an icon unless the user
        // picks an image.
        iconResId = iconOptions[0];
        iconImage.setActualImageResource(iconResId);
    }

    @Override
    public void setupWindowAttr(View fragView) {
        super.setupWindowAttr(fragView);

        // Turns the dialog into a full-width panel at the bottom of the screen that slides in,
        // with a transparent background and the content behind dimmed to half.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params;
        // Set dialog view paddings to zero
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Set dialog window background color and size
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT);
        // Set dialog window animation style
        window.getAttributes().windowAnimations = R.style.DialogSlideAnimAppThemeBottom;

        // Set dialog window attribute
        params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // 1007 is the request code openImagePicker starts the image selector with.
            case 1007:
                if(resultCode == Activity.RESULT_OK && null != data){
                    ArrayList<String> iconUriList = data.getStringArrayListExtra("select_result");
                    if(!AppUtils.isListEmpty(iconUriList)){
                        // Zeroing the resource id makes createShortcut take the picked-image
                        // branch.
                        iconResId = 0;
                        iconPath = iconUriList.get(0);

                        // A cropped image is a plain file path; it is turned into a content uri
                        // through the app's FileProvider so the launcher can read it as the
                        // shortcut icon.
                        if(ImageUtil.isCutImage(mContext, iconPath)){
                            iconPath = FileProvider.getUriForFile(mContext,
                                    "com.zalredor.drivingrecorder.FileProvider",
                                    new File(iconPath)).toString();
                        }

                        if(!TextUtils.isEmpty(iconPath)){
                            ImageLoader.loadImage(iconPath, iconImage);
                        }
                    }
                }

                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // 0 matches neither target string id, so the default branch runs: no target is set and all
        // option rows are hidden until the user picks a type.
        applyTargetType(0);
        orientationText.setText(orientationOptions[orientationIndex]);

        // Get shortcut manager
        shortcutManager = (ShortcutManager) mContext.getSystemService(
                Context.SHORTCUT_SERVICE);
        // Generate an id
        shortcutId = "" +System.currentTimeMillis();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        // The launcher's pin confirmation covers this screen, so returning here is the moment to
        // check whether the user accepted.
        if(pendingPinCheck){
            // The short delay gives the launcher time to record the pin before the pinned list is
            // queried.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean pinned = isShortcutPinned(shortcutId);
                    if(pinned){
                        dismiss();
                        showToast(R.string.shortcut_tip_add_succ);
                    }else{
                        showToast(R.string.shortcut_tip_add_failed);
                    }
                    pendingPinCheck = false;
                }
            }, 500);
        }
    }

    private View.OnClickListener createClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_confirm:
                        if(canCreateShortcut()){
                            // Overwritten inside createShortcut by the result of the pin request.
                            pendingPinCheck = true;
                            createShortcut();
                        }
                        break;
                    case R.id.img_dialog_close:
                        dismiss();
                        break;
                    case R.id.tv_target_type:
                        showTargetTypePicker();
                        break;
                    case R.id.tv_orientation_type:
                        showOrientationPicker();
                        break;
                    case R.id.rl_input_icon:
                        showIconPicker();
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
     * Can create shortcut
     */
    private boolean canCreateShortcut(){
        if(null == targetActivity){
            showToast(R.string.shortcut_dialog_sel_target);
            return false;
        }

        if(TextUtils.isEmpty(labelEdit.getText().toString())){
            showToast(R.string.shortcut_dialog_tip_label_limit);
            return false;
        }

        if(targetActivity == CameraRecorderOneKeyActivity.class){
            if(!PermissionChecker.isGranted(mContext,
                    PermissionNames.cameraPermissions)){
                PermissionChecker.with(mContext).permission(PermissionNames.cameraPermissions)
                        .interceptor(new PermissionRationaleHandler()).request(new PermissionResultCallback(mContext));
                return false;
            }
        }

        if(targetActivity == FloatCameraOneKeyActivity.class){
            if(!PermissionChecker.isGranted(mContext,
                    PermissionNames.floatCameraPermissions)){
                PermissionChecker.with(mContext).permission(PermissionNames.floatCameraPermissions)
                        .interceptor(new PermissionRationaleHandler()).request(new PermissionResultCallback(mContext));
                return false;
            }
        }

        return true;
    }

    /**
     * Create shortcut
     */
    private void createShortcut(){
        Intent shortcutIntent = new Intent(mContext, this.targetActivity);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // Put icon extra
        shortcutIntent.putExtra(
                "intent_icon_res_id", iconResId);
        shortcutIntent.putExtra(
                "intent_icon_path", iconPath);

        // Put extra data to intent
        putCameraExtras(targetActivity, shortcutIntent);

        // Use the resource icon, or else the picked image uri
        IconCompat icon = null;
        if(iconResId > 0){
            icon = IconCompat.createWithResource(mContext, iconResId);
        }else if(!TextUtils.isEmpty(iconPath)){
            // Reached only after a picked image, because choosing a bundled icon empties iconPath
            // and picking an image sets iconResId to 0; if neither holds, the icon stays null.
            icon = IconCompat.createWithAdaptiveBitmapContentUri(iconPath);
        }

        // Shortcut intents must carry an action, or building the shortcut fails.
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        String label = labelEdit.getText().toString();

        // The label text serves as both the short and the long label.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(mContext, shortcutId)
                .setIcon(icon)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIntent(shortcutIntent)
                .build();

        // This only asks the launcher to pin the shortcut. With a null callback, success is
        // confirmed later by looking up shortcutId in the pinned list. A launcher that refuses
        // shows no prompt, so the failure is told at once and no check follows.
        pendingPinCheck = ShortcutManagerCompat.requestPinShortcut(mContext, shortcut, null);
        if (!pendingPinCheck) {
            showToast(R.string.shortcut_tip_add_failed);
        }
    }

    /**
     * Create option button with given text and checked state
     */
    private RadioButton createOptionButton(String text, boolean checked){
        int dividerPadding = AppUtils.dp2px(mContext, 16);
        int dialogBtnHeight = getResources().getDimensionPixelSize(R.dimen.dialog_btn_height);

        RadioButton button = new RadioButton(mContext);
        button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, dialogBtnHeight));
        button.setText(text);
        button.setPadding(dividerPadding, 0, dividerPadding, 0);
        button.setTextColor(getResources().getColorStateList(R.color.text_color_option_btn));
        button.setTextSize(14);
        button.setButtonDrawable(null);
        button.setChecked(checked);
        button.setGravity(Gravity.CENTER);

        return button;
    }

    /**
     * 固定快捷方式是否实现添加
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private boolean isShortcutPinned(String id){
        List<ShortcutInfo> pinnedShortcutList = shortcutManager.getPinnedShortcuts();
        if(AppUtils.isListEmpty(pinnedShortcutList)){
            return false;
        }

        for(ShortcutInfo si: pinnedShortcutList){
            if(TextUtils.equals(id, si.getId())){
                return true;
            }
        }

        return false;
    }

    /**
     * Put the target activity's extras to given intent
     */
    private void putCameraExtras(Class targetActivity, Intent shortcutIntent){
        if(targetActivity == CameraRecorderOneKeyActivity.class){
            // Put auto black mode key
            shortcutIntent.putExtra("arg_is_auto_black_mode",
                    blackModeSwitch.isChecked());
            // Put auto record key
            shortcutIntent.putExtra("arg_is_auto_record",
                    autoRecordSwitch.isChecked());
            // Put orientation key
            shortcutIntent.putExtra("arg_camera_orientation",
                    orientationIndex);
            // Put camera select key
            shortcutIntent.putExtra("arg_camera_sel",
                    cameraSelectRadio.isChecked() ? 0 : 1);
        }else if(targetActivity == FloatCameraOneKeyActivity.class){
            // Put auto record key
            shortcutIntent.putExtra("arg_is_auto_record",
                    autoRecordSwitch.isChecked());
            // Put orientation key
            shortcutIntent.putExtra("arg_camera_orientation",
                    orientationIndex);
            // Put camera select key
            shortcutIntent.putExtra("arg_camera_sel",
                    cameraSelectRadio.isChecked() ? 0 : 1);
        }
    }

    /**
     * Go pick icon
     */
    private void openImagePicker(){
        // Starts a single-image selector with a 1:1 crop and no camera; the result returns to
        // onActivityResult under 1007.
        ImageSelector.builder()
                .useCamera(false)
                .setCrop(true)
                .setCropRatio(1f)
                .setSingle(true)
                .canPreview(true)
                .start(this, 1007);
    }

    /**
     * Apply target type
     */
    private void applyTargetType(int type){
        // The argument is a string resource id from targetTypeOptions. It sets targetActivity and
        // shows the rows that putCameraExtras reads for that target; the floating target hides the
        // black-mode row.
        switch (type){
            case R.string.shortcut_dialog_sel_target_floating:
                targetActivity = FloatCameraOneKeyActivity.class;
                blackModeRow.setVisibility(View.GONE);
                autoRecordRow.setVisibility(View.VISIBLE);
                orientationRow.setVisibility(View.VISIBLE);
                cameraSelectRow.setVisibility(View.VISIBLE);

                break;

            case R.string.shortcut_dialog_sel_target_camera:
                targetActivity = CameraRecorderOneKeyActivity.class;
                blackModeRow.setVisibility(View.VISIBLE);
                autoRecordRow.setVisibility(View.VISIBLE);
                orientationRow.setVisibility(View.VISIBLE);
                cameraSelectRow.setVisibility(View.VISIBLE);

                break;

            default:
                targetActivity = null;
                blackModeRow.setVisibility(View.GONE);
                autoRecordRow.setVisibility(View.GONE);
                orientationRow.setVisibility(View.GONE);
                cameraSelectRow.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Show target type picker
     */
    private void showTargetTypePicker(){
        final QMUIPopup popup = QMUIPopups.popup(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_regular_select, null);
        RadioGroup optionGroup = contentView.findViewById(R.id.rg_options);

        // The option whose text equals the current label is pre-checked, so the popup shows the
        // present choice.
        for(int optionStringResId: targetTypeOptions){
            String optionText = getString(optionStringResId);
            RadioButton optionButton = createOptionButton(optionText,
                    optionText.equals(targetTypeText.getText().toString()));
            // The tag keeps the string resource id, which the change listener hands to
            // applyTargetType.
            optionButton.setTag(optionStringResId);

            optionGroup.addView(optionButton);
        }

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a new button fires this listener; re-tapping the pre-checked one does
                // not, so the popup then stays open.
                RadioButton button = group.findViewById(checkedId);
                targetTypeText.setText(button.getText());
                Object tag = button.getTag();
                if(null != tag && tag instanceof Integer){
                    int optionStringResId = (int) tag;
                    applyTargetType(optionStringResId);
                }

                popup.dismiss();
            }
        });

        popup.shadow(true)
                .radius(10)
                .shadowElevation(10, 1f)
                .arrow(false)
                .view(contentView)
                .show(targetTypeText);
    }

    /**
     * Show square icon picker
     */
    public void showIconPicker(){
        final QMUIPopup popup = QMUIPopups.popup(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_image_select, null);
        int itemSize = AppUtils.dp2px(mContext, 40);
        int margin = AppUtils.dp2px(mContext, 3);

        final GridLayout options = contentView.findViewById(R.id.gl_options);
        // Each bundled icon becomes a 40dp rounded tile with a 3dp margin; tapping one selects it
        // and clears any picked image path.
        for(final int iconRes: iconOptions){
            QMUIRadiusImageView icon = new QMUIRadiusImageView(mContext);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    new ViewGroup.LayoutParams(itemSize, itemSize));
            params.setMargins(margin,margin,margin,margin);
            icon.setImageResource(iconRes);
            icon.setLayoutParams(params);
            icon.setCornerRadius(AppUtils.dp2px(mContext, 8));

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconResId = iconRes;
                    iconPath = "";
                    iconImage.setActualImageResource(iconResId);

                    popup.dismiss();
                }
            });

            options.addView(icon);
        }

        contentView.findViewById(R.id.dtv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only with both storage permissions granted; otherwise they are
                // requested under code 1010 and the popup stays open.
                if(ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    openImagePicker();
                    popup.dismiss();
                }else{
                    ActivityCompat.requestPermissions(mContext, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ,Manifest.permission.READ_EXTERNAL_STORAGE},
                            1010);
                }

            }
        });

        popup.shadow(true)
                .radius(10)
                .shadowElevation(10, 1f)
                .arrow(false)
                .view(contentView)
                .show(iconImage);
    }

    /**
     * Show orientation picker
     */
    private void showOrientationPicker(){
        final QMUIPopup popup = QMUIPopups.popup(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_regular_select, null);
        RadioGroup optionGroup = contentView.findViewById(R.id.rg_options);

        // Buttons are added in array order, so a button's child index equals its position in
        // orientationOptions.
        for(int optionStringResId: orientationOptions){
            final String optionString = getString(optionStringResId);
            RadioButton optionButton = createOptionButton(optionString,
                    optionString.equals(orientationText.getText().toString()));

            optionGroup.addView(optionButton);
        }

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = group.findViewById(checkedId);
                orientationText.setText(button.getText());
                // For example, picking the third option gives index 2, which is stored and later
                // sent as the orientation extra.
                orientationIndex = group.indexOfChild(button);

                popup.dismiss();
            }
        });

        popup.shadow(true)
                .radius(10)
                .shadowElevation(10, 1f)
                .arrow(false)
                .view(contentView)
                .show(orientationText);
    }
}
