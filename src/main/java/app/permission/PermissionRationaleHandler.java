/*
 * Shows an explanation dialog before XXPermissions asks the system for permissions, acting as its
 * request interceptor. launchPermissionRequest calls buildRationaleMessage to describe only the
 * requested permissions that are not yet granted, shows that text in a PermissionDialog, and
 * starts the real request through PermissionFragment only when the user confirms. It passes itself
 * as the interceptor, so the grant, deny and finish callbacks come back here and go to the library
 * defaults. permissionLabel maps five permission names to short labels, and joinPermissionLabels
 * joins those labels into one string.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zalredor.drivingrecorder.dialog.PermissionDialog;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionFragment;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import app.util.ToastUtils;
import app.util.AppUtils;

/**
 * Implementation of rationale notifications (feature explanation dialogs).
 */
public class PermissionRationaleHandler implements IPermissionInterceptor {
    @Override
    public void launchPermissionRequest(@NonNull final Activity activity, @NonNull final List<String> permissions,
                  @Nullable final OnPermissionCallback callback) {
        // Starts empty; buildRationaleMessage appends to this same builder and returns it.
        SpannableStringBuilder message = new SpannableStringBuilder("");
        // The dialog needs the support fragment manager of a FragmentActivity, so any other
        // activity returns here with no dialog and no permission request.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        message = buildRationaleMessage(activity, message, permissions);
        // The callback implements only onConfirm, so the system request is launched only after the
        // user confirms the dialog.
        PermissionDialog.newInstance(message, new PermissionDialog.PermissionCallback() {

            @Override
            public void onConfirm() {
                // The overlay permission is switched on from a settings page, so a long centered
                // toast tells the user where to find it before the request starts.
                if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    ToastUtils.showToastWithGravity("请在权限管理页面，找到「安驾记录仪」APP，打开悬浮窗权限", Gravity.CENTER, Toast.LENGTH_LONG);
                }
                // Hands over a new list copied from the requested permissions and passes this
                // handler as the interceptor, so the later grant, deny and finish calls route back
                // to this class.
                PermissionFragment.launch(activity, new ArrayList(permissions), PermissionRationaleHandler.this, callback);
            }

        }).show(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /**
     * Appends to the given builder and returns that same instance. Sections always appear in this
     * order: audio, camera, storage, overlay, location. The order in the list does not matter. A
     * section is skipped when XXPermissions.isGranted returns true for it.
     */
    public final SpannableStringBuilder buildRationaleMessage(@NonNull final Activity activity,
                                                              SpannableStringBuilder message, @NonNull final List<String> permissions) {
        // Each section is a bold label line followed by a plain explanation line. For example, a
        // list of CAMERA and RECORD_AUDIO with neither granted gives the audio label and its text
        // first, then the camera label and its text.
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            if (!XXPermissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
                SpannableString spannableString = new SpannableString(permissionLabel(Manifest.permission.RECORD_AUDIO) + "\n");
                // The bold span covers the label and its newline. SPAN_EXCLUSIVE_EXCLUSIVE keeps
                // it from spreading onto text appended after it, so the explanation stays plain.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(spannableString).append("音频录制需要此权限\n");
            }
        }
        if (permissions.contains(Manifest.permission.CAMERA)) {
            if (!XXPermissions.isGranted(activity, Manifest.permission.CAMERA)) {
                SpannableString spannableString = new SpannableString(permissionLabel(Manifest.permission.CAMERA) + "\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(spannableString).append("拍照和录制视频需要此权限\n");
            }
        }
        // Either storage permission produces a single storage section. It uses the
        // WRITE_EXTERNAL_STORAGE label, and both permissions go to XXPermissions.isGranted together.
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (!XXPermissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                SpannableString spannableString = new SpannableString(permissionLabel(Manifest.permission.WRITE_EXTERNAL_STORAGE) + "\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(spannableString).append("保存照片、视频和录音是需要此权限\n");
            }
        }
        if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            if (!XXPermissions.isGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                SpannableString spannableString = new SpannableString(permissionLabel(Manifest.permission.SYSTEM_ALERT_WINDOW) + "\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(spannableString).append("创建桌面悬浮控件需要此权限 (注：需要在权限管理页面找到此权限并打开)\n");
            }
        }
        // Only ACCESS_COARSE_LOCATION is checked, so a list that asks only for
        // ACCESS_FINE_LOCATION adds no location section.
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!XXPermissions.isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                SpannableString spannableString = new SpannableString(permissionLabel(Manifest.permission.ACCESS_COARSE_LOCATION) + "\n");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(spannableString).append("车速、地址水印需要此权限\n");
            }
        }
        return message;

    }

    /**
     * Returns a label only for the five permissions it compares. Any other name, including
     * READ_EXTERNAL_STORAGE, gives an empty string. A null name also gives an empty string,
     * because equals is called on the constant.
     */
    public static String permissionLabel(String permissionName) {
        if (Manifest.permission.RECORD_AUDIO.equals(permissionName)) {
            return "录音权限";
        }
        if (Manifest.permission.CAMERA.equals(permissionName)) {
            return "相机权限";
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName)) {
            return "存储权限";
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)) {
            return "悬浮窗权限";
        }
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName)) {
            return "位置权限";
        }
        return "";
    }

    /**
     * Joins the labels in list order with "、" and skips names that have no label. For example,
     * CAMERA, READ_EXTERNAL_STORAGE, RECORD_AUDIO gives the camera label, "、", then the audio
     * label. A permission listed twice puts its label in twice.
     */
    public static String joinPermissionLabels(List<String> permissionNames) {
        // Returns an empty string when AppUtils.isListEmpty reports the list as empty.
        if (AppUtils.isListEmpty(permissionNames)) {
            return "";
        }
        StringBuilder labels = new StringBuilder();
        for (String perm : permissionNames) {
            if (TextUtils.isEmpty(permissionLabel(perm))) {
                continue;
            }
            labels.append(permissionLabel(perm)).append("、");
        }
        // Removes only the trailing separator. The check is needed because no separator is added
        // when no name had a label.
        if (labels.toString().endsWith("、")) {
            labels.deleteCharAt(labels.length() - 1);
        }
        return labels.toString();
    }

    /**
     * These three overrides forward their arguments unchanged to the interceptor's default
     * handling.
     */
    @Override
    public void grantedPermissionRequest(Activity activity, List permissions, List resultPermissions, boolean flag, OnPermissionCallback callback) {
        IPermissionInterceptor.super.grantedPermissionRequest(activity, permissions, resultPermissions, flag, callback);
    }

    @Override
    public void deniedPermissionRequest(Activity activity, List permissions, List resultPermissions, boolean flag, OnPermissionCallback callback) {
        IPermissionInterceptor.super.deniedPermissionRequest(activity, permissions, resultPermissions, flag, callback);
    }

    @Override
    public void finishPermissionRequest(Activity activity, List permissions, boolean flag, OnPermissionCallback callback) {
        IPermissionInterceptor.super.finishPermissionRequest(activity, permissions, flag, callback);
    }
}
