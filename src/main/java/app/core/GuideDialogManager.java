/*
 * Shows the app's guide dialogs on a lazily created singleton. Each dialog shows a message in a
 * PermissionDialog on the activity's support fragment manager, and its confirm callback opens one
 * system settings screen for that activity.
 */
package app.core;

import android.text.SpannableStringBuilder;

import androidx.appcompat.app.AppCompatActivity;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.dialog.PermissionDialog;

import permission.PermissionChecker;

/**
 * Dialogs that tell the user which system setting a feature needs and take them there.
 */
public class GuideDialogManager {

    public static GuideDialogManager instance;

    public static synchronized GuideDialogManager getInstance() {
        if (instance == null) {
            instance = new GuideDialogManager();
        }
        return instance;
    }

    /**
     * Shows message; confirming opens the app's permission settings.
     */
    public void showPermissionGuide(final AppCompatActivity activity, String message) {
        // The activity is captured so that confirming can start the settings screen from it;
        // nothing is done on dismiss.
        PermissionDialog.newInstance(new SpannableStringBuilder(message), new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                PermissionChecker.openPermissionSettings(activity);
            }
        }).show(activity.getSupportFragmentManager());
    }

    /**
     * Notification read-aloud needs notification access; confirming opens that system list.
     */
    public void showNotificationAccessGuide(final AppCompatActivity activity) {
        // The message names the notification access list and the app's own label from resources,
        // so the user can find the right entry.
        String message = "通知播报需要读取通知，请在「通知使用权」中找到「"
                + activity.getString(R.string.app_name) + "」并允许";
        // Confirming goes to Navigator's notification listener settings, not to the app permission
        // page used by showPermissionGuide.
        PermissionDialog.newInstance(new SpannableStringBuilder(message), new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                Navigator.openNotificationListenerSettings(activity);
            }
        }).show(activity.getSupportFragmentManager());
    }
}
