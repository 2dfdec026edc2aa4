/*
 * Static helpers that build intents and start the app's own screens, system settings pages and
 * third-party map apps, holding no state between calls. Most start an activity directly from the
 * given context. Some use startActivityForResult with fixed request codes (1001, 1005, 1006, 1012)
 * so the caller's onActivityResult can tell which screen returned. Web pages all go to WebActivity
 * with the address under "input_load_url", and the policy, agreement and help pages prefer
 * addresses from the stored AppConfiguration over built-in ones. Recorder launches choose one of
 * three recorder activities from the orientation preference and the app's current orientation.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.brouken.player.PlayerActivity;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.activity.AboutUsActivity;
import com.zalredor.drivingrecorder.activity.AutoStartSettingsActivity;
import com.zalredor.drivingrecorder.activity.AutoUnlockActivity;
import com.zalredor.drivingrecorder.activity.BatterySettingsActivity;
import com.zalredor.drivingrecorder.activity.BuyVipActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderLanActivity;
import com.zalredor.drivingrecorder.activity.CameraRecorderReverseLanActivity;
import com.zalredor.drivingrecorder.activity.FloatBtnSelActivity;
import com.zalredor.drivingrecorder.activity.GoodReputationActivity;
import com.zalredor.drivingrecorder.activity.GuideActivity;
import com.zalredor.drivingrecorder.activity.HisJourneyActivity;
import com.zalredor.drivingrecorder.activity.JourneyDetailActivity;
import com.zalredor.drivingrecorder.activity.LoginActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.MarkSettingsActivity;
import com.zalredor.drivingrecorder.activity.MediaFileActivity;
import com.zalredor.drivingrecorder.activity.ModifyPsdActivity;
import com.zalredor.drivingrecorder.activity.NotificationPlayActivity;
import com.zalredor.drivingrecorder.activity.OneKeySettingsActivity;
import com.zalredor.drivingrecorder.activity.OnePxActivity;
import com.zalredor.drivingrecorder.activity.OtherSettingsActivity;
import com.zalredor.drivingrecorder.activity.RecorderSettingsActivity;
import com.zalredor.drivingrecorder.activity.SinglePictureViewActivity;
import com.zalredor.drivingrecorder.activity.SoundSettingsActivity;
import com.zalredor.drivingrecorder.activity.StorageSettingsActivity;
import com.zalredor.drivingrecorder.activity.UISettingsActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.activity.UserInfoActivity;
import com.zalredor.drivingrecorder.activity.VideoSettingsActivity;
import com.zalredor.drivingrecorder.activity.WebActivity;
import com.zalredor.drivingrecorder.bean.AppConfiguration;
import com.zalredor.drivingrecorder.bean.JourneyBean;

import app.prefs.PreferencesManager;
import app.util.AppUtils;
import app.util.ToastUtils;

public class Navigator {

    public static void openOtherSettings(Context context) {
        context.startActivity(new Intent(context, OtherSettingsActivity.class));
    }

    /**
     * Returns true once the intent has been started and false if any step throws, for example when
     * no activity handles the action.
     */
    public static boolean requestIgnoreBatteryOptimization(Activity activity) {
        try {
            Intent intent = new Intent();
            String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // The && short-circuits, so below API 23 isIgnoringBatteryOptimizations, which was
            // added in API 23, is never called and the request branch is taken. When the app is
            // already exempt, the general exemption list opens instead of a request for this
            // package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action needs the target package as a "package:" URI in the intent
                // data.
                intent.setData(Uri.parse("package:" + packageName));
            }
            // The result comes back to the activity under request code 1012.
            activity.startActivityForResult(intent, 1012);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the privacy policy in WebActivity.
     */
    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        AppConfiguration appConfiguration = null;
        // A null manager, a null configuration or an empty configured URL each lead to the
        // built-in address.
        if (PreferencesManager.getInstance() != null)
            appConfiguration = PreferencesManager.getInstance().getAppConfiguration();
        intent.putExtra("input_load_url",
                appConfiguration != null && !TextUtils.isEmpty(appConfiguration.getPrivacy_policy_url()) ?
                        appConfiguration.getPrivacy_policy_url() :
                        "https://www.recorder-app.example/common/protocol/driving_recorder_policy.html");
        activity.startActivity(intent);
    }

    public static void openRecorderSettings(Context context) {
        context.startActivity(new Intent(context, RecorderSettingsActivity.class));
    }

    /**
     * The file path and hide flag travel as extras. The result comes back under 1005, the same
     * code openFloatButtonSelect uses.
     */
    public static void openPictureView(Activity activity, String path, boolean hideKey) {
        Intent intent = new Intent(activity, SinglePictureViewActivity.class);
        intent.putExtra("arg_file_path", path);
        intent.putExtra("arg_hide_key", hideKey);
        activity.startActivityForResult(intent, 1005);
    }

    public static void openSoundSettings(Context context) {
        context.startActivity(new Intent(context, SoundSettingsActivity.class));
    }

    public static void openStorageSettings(Context context) {
        context.startActivity(new Intent(context, StorageSettingsActivity.class));
    }

    public static void openSystemSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openUiSettings(Context context) {
        context.startActivity(new Intent(context, UISettingsActivity.class));
    }

    public static void openUser(Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }

    public static void openUserInfo(Activity activity) {
        activity.startActivity(new Intent(activity, UserInfoActivity.class));
    }

    /**
     * Same fallback rule as openPrivacyPolicy, using the user agreement URL.
     */
    public static void openUserAgreement(final Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        AppConfiguration appConfiguration = null;
        if (PreferencesManager.getInstance() != null)
            appConfiguration = PreferencesManager.getInstance().getAppConfiguration();
        intent.putExtra("input_load_url",
                appConfiguration != null && !TextUtils.isEmpty(appConfiguration.getUser_protocol_url()) ?
                        appConfiguration.getUser_protocol_url() :
                        "https://www.recorder-app.example/common/protocol/driving_recorder_agreement.html");
        activity.startActivity(intent);
    }

    /**
     * Same fallback rule as openPrivacyPolicy, using the help page URL.
     */
    public static void openHelp(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        AppConfiguration appConfiguration = null;
        if (PreferencesManager.getInstance() != null)
            appConfiguration = PreferencesManager.getInstance().getAppConfiguration();
        intent.putExtra("input_load_url",
                appConfiguration != null && !TextUtils.isEmpty(appConfiguration.getHelpUrl()) ?
                        appConfiguration.getHelpUrl() :
                        "https://www.recorder-app.example/common/protocol/driving_recorder_help.html");
        activity.startActivity(intent);
    }

    /**
     * A null or empty path starts nothing.
     */
    public static void openPlayer(Activity activity, String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath)) return;

        Intent intent = new Intent(activity, PlayerActivity.class);
        // Only filePath reaches PlayerActivity, parsed into the intent's data URI; fileName is not
        // put into the intent.
        intent.setData(Uri.parse(filePath));
        activity.startActivity(intent);
    }

    public static void openVideoSettings(Context context) {
        context.startActivity(new Intent(context, VideoSettingsActivity.class));
    }

    /**
     * Opens a page in WebActivity and returns its result under the given code.
     */
    public static void openWebPage(Activity activity, String url, String loadEntry, int code) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("input_load_url", url);
        // The post entry is attached only when non-empty, so a null or "" loadEntry leaves the
        // extra absent instead of present and blank.
        if (!TextUtils.isEmpty(loadEntry))
            intent.putExtra("input_post_entry", loadEntry);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Uses request code 1006.
     */
    public static void openWebPageDefault(Activity activity, String url, String loadEntry) {
        openWebPage(activity, url, loadEntry, 1006);
    }

    public static void openAboutUs(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    public static void openAutoStartSettings(Context context) {
        context.startActivity(new Intent(context, AutoStartSettingsActivity.class));
    }

    /**
     * NEW_TASK lets this start from a context that is not an activity, and EXCLUDE_FROM_RECENTS
     * keeps the screen out of the recent apps list.
     */
    public static void openAutoUnlock(Context context) {
        Intent intent = new Intent(context, AutoUnlockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void openBatterySettings(Context context) {
        context.startActivity(new Intent(context, BatterySettingsActivity.class));
    }

    public static void openBuyVip(Activity activity) {
        activity.startActivity(new Intent(activity, BuyVipActivity.class));
    }

    /**
     * Opens the recorder with camera selection 0, the orientation and auto-record setting from
     * preferences, and both black mode and one-key turned off.
     */
    public static void openDefaultRecorder(Activity activity) {
        openRecorder(activity,
                0,
                PreferencesManager.getInstance().getScreenOrientation(),
                PreferencesManager.getInstance().isAutoRecordWhenStart(), false, false);
    }

    /**
     * Picks the recorder activity by orientation and passes the four flags and the camera
     * selection as extras.
     */
    public static void openRecorder(Activity activity, int cameraSel, int orientation, boolean autoRecord, boolean autoBlackMode, boolean isOneKey) {
        // An orientation of 0 means follow the app's orientation type; any other value is used as
        // given.
        int oType = orientation == 0 ? MyApplication.getInstance().getOrientationType() : orientation;
        Intent intent;
        // Only Configuration.ORIENTATION_LANDSCAPE (2) leads to a landscape screen; any other
        // value, portrait (1) included, opens CameraRecorderActivity. For example, with
        // orientation 0, an app type of 2 and a screen orientation of
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE, CameraRecorderReverseLanActivity opens.
        if (oType == Configuration.ORIENTATION_LANDSCAPE) {
            int reverse = MyApplication.getInstance().getScreenOrientation();
            if (reverse == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                intent = new Intent(activity, CameraRecorderReverseLanActivity.class);
            } else {
                intent = new Intent(activity, CameraRecorderLanActivity.class);
            }
        } else {
            intent = new Intent(activity, CameraRecorderActivity.class);
        }
        intent.putExtra("input_auto_record", autoRecord);
        intent.putExtra("input_auto_black_mode", autoBlackMode);
        intent.putExtra("input_from_ome_key", isOneKey);
        intent.putExtra("input_camera_sel", cameraSel);
        activity.startActivity(intent);
    }

    /**
     * Makes the same activity choice as openRecorder, but the orientation always comes from
     * preferences and the only extra is auto-record, set to true.
     */
    public static void startRecordingInBackground(Context context) {
        int oType = PreferencesManager.getInstance().getScreenOrientation();
        oType = oType == 0 ? MyApplication.getInstance().getOrientationType() : oType;
        Intent intent;
        if (oType == Configuration.ORIENTATION_LANDSCAPE) {
            int reverse = MyApplication.getInstance().getScreenOrientation();
            if (reverse == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                intent = new Intent(context, CameraRecorderReverseLanActivity.class);
            } else {
                intent = new Intent(context, CameraRecorderLanActivity.class);
            }
        } else {
            intent = new Intent(context, CameraRecorderActivity.class);
        }
        intent.putExtra("input_auto_record", true);
        // NEW_TASK is needed because the caller may hold a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The result comes back under 1005.
     */
    public static void openFloatButtonSelect(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FloatBtnSelActivity.class), 1005);
    }

    public static void openGoodReputation(Context context) {
        context.startActivity(new Intent(context, GoodReputationActivity.class));
    }

    public static void openGuide(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    public static void openHistoryJourney(Context context) {
        context.startActivity(new Intent(context, HisJourneyActivity.class));
    }

    /**
     * The picked image returns under requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The journey is sent as a JSON string from AppUtils.toJson under "input_journey_json", so the
     * receiving screen has to rebuild the bean from that string.
     */
    public static void openJourneyDetail(Activity activity, JourneyBean journeyBean) {
        Intent intent = new Intent(activity, JourneyDetailActivity.class);
        intent.putExtra("input_journey_json", AppUtils.toJson(journeyBean));
        activity.startActivity(intent);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens login and returns its result under 1001.
     */
    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP finishes the activities above an existing LoginActivity in the task instead of
        // stacking a second login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 1001);
        // This has to follow startActivity directly for the system to apply it: login enters with
        // the bottom_in animation while the caller fades out.
        activity.overridePendingTransition(R.anim.bottom_in, android.R.anim.fade_out);
    }

    public static void openMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    // type: 1 高德地图, 2 百度地图, 3 腾讯地图
    public static void navigateTo(Context context, int type, double latitude, double longitude, String address) {
        // Types 1 and 3 pass the app name as source and referer, and type 2 marks the coordinates
        // as gcj02. Any other type leaves the URI empty. Unlike launchMapApp, this does not check
        // that a handler exists before starting.
        // The address is percent-encoded, so an &, # or % in it stays part of the destination.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uriString = "";
        switch (type) {
            case 1:
                uriString = "androidamap://route?sourceApplication="
                        + "安驾记录仪" +
                        "&sname=我的位置&dlat=" + latitude +
                        "&dlon=" + longitude +
                        "&dname=" + Uri.encode(address) + "&dev=0&m=0&t=0";
                break;
            case 2:
                // The destination joins the encoded name and the coordinates; for example,
                // latitude 31.2 and longitude 121.4 give "name:…|latlng:31.2,121.4".
                uriString = "baidumap://map/direction?"
                        + "origin=我的位置"
                        + "&destination=name:" + Uri.encode(address)
                        + "|latlng:" + latitude + "," + longitude
                        + "&mode=driving&sy=0&index=0&target=1&coord_type=gcj02";
                break;
            case 3:
                uriString = "qqmap://map/routeplan?type=drive&policy=0&referer=" +
                        "安驾记录仪" +
                        "&from=我的位置&to=" + Uri.encode(address) +
                        "&tocoord=" + latitude + "," + longitude
                        + "&coord_type=1";
                break;
        }
        intent.setData(Uri.parse(uriString));
        // NEW_TASK lets this start from a context that is not an activity; CLEAR_TOP brings an
        // existing instance to the top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same type numbers as navigateTo. Returns false for an unknown type or when the
     * package manager has no launch intent for the package, as happens when the app is not
     * installed. Returns true once the app has been started.
     */
    public static boolean launchMapApp(Context context, int type) {
        String packageName = "";
        switch (type) {
            case 1:
                packageName = "com.autonavi.minimap";
                break;
            case 2:
                packageName = "com.baidu.BaiduMap";
                break;
            case 3:
                packageName = "com.tencent.map";
                break;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    public static void openMarkSettings(Context context) {
        context.startActivity(new Intent(context, MarkSettingsActivity.class));
    }

    /**
     * The which value goes to MediaFileActivity as the "input_which" extra.
     */
    public static void openMediaFiles(Context context, int which) {
        Intent intent = new Intent(context, MediaFileActivity.class);
        intent.putExtra("input_which", which);
        context.startActivity(intent);
    }

    public static void openModifyPassword(Activity activity) {
        activity.startActivity(new Intent(activity, ModifyPsdActivity.class));
    }

    public static void openNotificationListenerSettings(Activity activity) {
        Intent intent = new Intent();
        // The action is given as a literal string, with the same value as
        // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS. NEW_TASK is added before starting.
        intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openNotificationPlay(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationPlayActivity.class));
    }

    public static void openOneKeySettings(Activity activity) {
        // The version test comes first, so on systems below API 26 the ShortcutManager, which was
        // added in API 26, is never looked up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                !((ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE)).isRequestPinShortcutSupported()) {
            // When pinned shortcuts are unavailable, a toast says the system version is too low
            // and no screen opens.
            ToastUtils.showToastText("系统版本过低，暂不支持此功能");
            return;
        }

        activity.startActivity(new Intent(activity, OneKeySettingsActivity.class));
    }

    /**
     * NEW_TASK with MULTIPLE_TASK starts this screen in a fresh task even if one already exists,
     * and EXCLUDE_FROM_RECENTS keeps it off the recent apps list.
     */
    public static void openOnePixel(Context context) {
        Intent intent = new Intent(context, OnePxActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

}
