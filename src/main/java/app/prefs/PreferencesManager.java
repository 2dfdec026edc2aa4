/*
 * Keeps the app's user settings and small saved state as typed key-value entries in a PrefsStore,
 * with a getter and setter per setting built on putValue and the get*Pref readers. One shared
 * instance is created by initInstance from the application context and fetched through
 * getInstance, which returns null until initInstance has run. Plain getters return the stored
 * value or a fixed default. Several getters also check live conditions: VIP status from
 * AccountManager, the location permission, notification-listener access and the picture-in-picture
 * app-op. Setters that take an activity may refuse a change or show a guide dialog, and their
 * boolean result tells whether the value was written; lists and beans are stored as JSON strings
 * through AppUtils.
 */
package app.prefs;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.cconfig.UMRemoteConfig;
import com.zalredor.drivingrecorder.bean.AppConfiguration;
import com.zalredor.drivingrecorder.bean.AppPackageBean;
import com.zalredor.drivingrecorder.bean.NavigationBean;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.constants.VoiceSpeed;
import com.zalredor.drivingrecorder.constants.VoiceType;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;

import com.google.gson.reflect.TypeToken;

import app.core.AccountManager;
import app.core.GuideDialogManager;
import app.util.AppUtils;

import permission.PermissionChecker;

import constants.PermissionNames;

import java.util.ArrayList;
import java.util.List;

public class PreferencesManager {

    /**
     * Shared instance, assigned only by initInstance; it stays null until then.
     */
    public static PreferencesManager instance;

    /**
     * Returns null if initInstance has not run yet, so startup code must call initInstance before
     * any caller uses this.
     */
    public static synchronized PreferencesManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance, and later calls are ignored even with a different
     * context. Because the method is synchronized on the class, two threads racing through the
     * first call still create one instance.
     */
    public static synchronized void initInstance(Context context){
        if (instance == null){
            instance = new PreferencesManager(context.getApplicationContext());
        }
    }

    /**
     * Backing store that every getter and setter below reads or writes.
     */
    public PrefsStore prefs;
    public Context context;

    /**
     * PrefsStore is built from the context as passed, while the field keeps the application
     * context, which isRecordJourneyEnabled later passes to the permission check.
     */
    public PreferencesManager(Context context) {
        super();
        prefs = new PrefsStore(context);
        this.context = context.getApplicationContext();
    }

    public String getLoginToken() {
        return getStringPref("login_token", "");
    }

    /**
     * A user counts as logged in when the saved token is non-empty; a token that was never saved
     * reads as the default "", which means logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getLoginToken());
    }

    /**
     * Writes an empty token, so isLoggedIn turns false, and replaces user_info with "{}" so
     * getUserInfo no longer returns the previous user. These are two separate putValue calls, each
     * with its own apply.
     */
    public void logout(){
        setLoginToken("");
        putValue("user_info", "{}");
    }

    public void setLoginToken(String token) {
        putValue("login_token", token);
    }

    public boolean isShowGuide() {
        return getBooleanPref("is_show_guide", true);
    }

    public void setShowGuide(boolean b) {
        putValue("is_show_guide", b);
    }

    /**
     * Non-VIP users always read 0 here whatever is stored. The stored value is left untouched, so
     * it shows again once hasVip is true.
     */
    public int getAutoRecordVideo() {
        if (!AccountManager.getInstance().hasVip()){
            return 0;
        }
        return getIntPref("auto_record_video", 0);
    }

    public void setAutoRecordVideo(int value) {
        putValue("auto_record_video", value);
    }

    /**
     * Values below 1 are raised to 1 before saving, so 0 or -5 are stored as 1; larger values are
     * stored unchanged.
     */
    public void setPositionInterval(int value) {
        if (value < 1) {
            value = 1;
        }
        putValue("position_interval", value);
    }

    public int getPositionInterval() {
        // Reads 2 when no interval has been saved.
        return getIntPref("position_interval", 2);
    }

    public void setWaterMarkTimeEnabled(boolean enabled) {
        putValue("enabel_water_mark_time", enabled);
    }

    public boolean isWaterMarkTimeEnabled() {
        return getBooleanPref("enabel_water_mark_time", true);
    }

    public void setWaterMarkSpeedEnabled(boolean enabled) {
        putValue("enabel_water_mark_speed", enabled);
    }

    public boolean isWaterMarkSpeedEnabled() {
        return getBooleanPref("enabel_water_mark_speed", true);
    }

    public void setWaterMarkAddressEnabled(boolean enabled) {
        putValue("enabel_water_mark_address", enabled);
    }

    public boolean isWaterMarkAddressEnabled() {
        return getBooleanPref("enabel_water_mark_address", true);
    }

    /**
     * Non-VIP users always get true, so they cannot turn the logo off through the stored value.
     * The stored value only matters when hasVip is true.
     */
    public boolean isWaterMarkLogoEnabled() {
        if (!AccountManager.getInstance().hasVip()){
            return true;
        }
        return getBooleanPref("enabel_water_mark_logo", true);
    }

    public void setWaterMarkAltitudeEnabled(boolean enabled) {
        putValue("enabel_water_mark_altitude", enabled);
    }

    public boolean isWaterMarkAltitudeEnabled() {
        // Unlike the other watermark flags, altitude defaults to off.
        return getBooleanPref("enabel_water_mark_altitude", false);
    }

    public int getWaterMarkAddressInfos() {
        // Reads 30 when nothing has been saved.
        return getIntPref("water_mark_address_infos", 30);
    }

    public void setWaterMarkAddressInfos(int value) {
        putValue("water_mark_address_infos", value);
    }

    public void setCustomWaterMarkerContent(String content) {
        putValue("custom_water_marker_content", content);
    }

    public String getCustomWaterMarkerContent() {
        return getStringPref("custom_water_marker_content", "");
    }

    public int getStorageVolume() {
        // Reads 16 when nothing has been saved.
        return getIntPref("storage_volume", 16);
    }

    public void setStorageVolume(int volume) {
        putValue("storage_volume", volume);
    }

    public int getVideoRecordTimeSection() {
        return getIntPref("video_record_time_section", 2);
    }

    public void setVideoRecordTimeSection(int timeSection) {
        putValue("video_record_time_section", timeSection);
    }

    public int getFileStorageSelect() {
        return getIntPref("file_storage_select", 0);
    }

    public void setFileStorageSelect(int select) {
        putValue("file_storage_select", select);
    }

    public int getClickVolumeAddInDarkMode() {
        return getIntPref("click_volume_add_in_dark_mode", 0);
    }

    public void setClickVolumeAddInDarkMode(int select) {
        putValue("click_volume_add_in_dark_mode", select);
    }

    public int getClickVolumeSubInDarkMode() {
        return getIntPref("click_volume_sub_in_dark_mode", 0);
    }

    public void setClickVolumeSubInDarkMode(int select) {
        putValue("click_volume_sub_in_dark_mode", select);
    }

    public int getExitDarkModeOperation() {
        return getIntPref("exit_dark_mode_operation", 0);
    }

    public void setExitDarkModeOperation(int value) {
        putValue("exit_dark_mode_operation", value);
    }

    public int getReduceBrightnessDelay() {
        return getIntPref("reduce_brightness_delay", 0);
    }

    public void setReduceBrightnessDelay(int value) {
        putValue("reduce_brightness_delay", value);
    }

    /**
     * All three conditions must hold: the location permission is granted now, the stored flag is
     * set (default true), and the account has VIP. For example, a VIP user who revokes location
     * reads false even though the flag is still stored as true.
     */
    public boolean isRecordJourneyEnabled() {
        boolean locatePermOK = PermissionChecker.isGranted(context, PermissionNames.LOCATION);
        boolean enableSetting = getBooleanPref("record_journey", true);
        boolean isVIP = AccountManager.getInstance().hasVip();
        return locatePermOK && enableSetting && isVIP;
    }

    /**
     * Turning the feature off is always saved and returns true. Turning it on needs the location
     * permission first; without it, a permission guide is shown and nothing is stored. Next,
     * ProbationInvalidDialog.checkAccessSilently must pass. True is stored only when both checks
     * succeed. The context parameter hides the context field inside this method.
     */
    public boolean setRecordJourneyEnabled(AppCompatActivity context, boolean enabled) {
        if (!enabled) {
            putValue("record_journey", false);
            return true;
        } else {
            if (!PermissionChecker.isGranted(context, PermissionNames.LOCATION)) {
                GuideDialogManager.getInstance().showPermissionGuide(context, "行程记录功能需要通过定位权限获取位置信息，请授予该权限");
                return false;
            } else {
                if (!ProbationInvalidDialog.checkAccessSilently(context.getSupportFragmentManager())) {
                    return false;
                }
                putValue("record_journey", true);
                return true;
            }
        }
    }

    /**
     * Enabling needs notification-listener access, which shows the access guide if missing, and
     * then the checkAccessSilently check; either failure returns false without writing. Disabling
     * skips both checks and always stores false.
     */
    public boolean setNotificationPlayEnabled(AppCompatActivity context, boolean enabled) {
        if (enabled) {
            if (!AppUtils.isNotificationListenerEnabled(context)) {
                GuideDialogManager.getInstance().showNotificationAccessGuide(context);
                return false;
            }
            if (!ProbationInvalidDialog.checkAccessSilently(context.getSupportFragmentManager())) {
                return false;
            }
        }
        putValue("play_notification", enabled);
        return true;
    }

    /**
     * Checks run from cheapest to live: the stored flag (default false), then VIP status, then
     * whether the listener is enabled right now. So a stored true still reads false after the user
     * withdraws listener access.
     */
    public boolean isNotificationPlayEnabled(Context context) {
        boolean opened = getBooleanPref("play_notification", false);
        if (!opened) {
            return false;
        }
        if (!AccountManager.getInstance().hasVip()) {
            return false;
        }
        return AppUtils.isNotificationListenerEnabled(context);
    }

    public boolean isAllMarkerVisible() {
        return getBooleanPref("all_marker_visible", false);
    }

    public void setAllMarkerVisible(boolean visible) {
        putValue("all_marker_visible", visible);
    }

    public boolean isAutoRecordWhenStart() {
        return getBooleanPref("auto_record_when_start", false);
    }

    public void setAutoRecordWhenStart(boolean auto) {
        putValue("auto_record_when_start", auto);
    }

    public int getFetchUserInfoFailedCount() {
        // Reads 5 when no count has been saved.
        return getIntPref("fetch_user_info_failed_count", 5);
    }

    public void setFetchUserInfoFailedCount(int count) {
        putValue("fetch_user_info_failed_count", count);
    }

    public AppConfiguration getAppConfiguration() {
        // With nothing saved, "{}" is parsed, so the result is whatever AppUtils.fromJson builds
        // from an empty JSON object.
        String json = getStringPref("app_configuration", "{}");
        return AppUtils.fromJson(json, new TypeToken<AppConfiguration>() {
        });
    }

    public UserInfoBean getUserInfo() {
        String json = getStringPref("user_info", "{}");
        return AppUtils.fromJson(json, new TypeToken<UserInfoBean>() {
        });
    }

    /**
     * The whole bean is serialized and replaces the previous one; fields are not merged with
     * earlier saved data.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        String json = AppUtils.toJson(userInfo);
        putValue("user_info", json);
    }

    public boolean isShowMainGuide() {
        return getBooleanPref("show_main_guide", true);
    }

    /**
     * Only ever writes false. No method here sets show_main_guide back to true, so isShowMainGuide
     * stays false after the first dismissal.
     */
    public void dismissMainGuide() {
        putValue("show_main_guide", false);
    }

    public void dismissCameraGuide() {
        putValue("show_camera_guide", false);
    }

    public boolean isShowCameraGuide() {
        return getBooleanPref("show_camera_guide", true);
    }

    public void dismissJourneyGuide() {
        putValue("show_journey_guide", false);
    }

    public boolean isShowJourneyGuide() {
        return getBooleanPref("show_journey_guide", true);
    }

    public int getScreenOrientation() {
        return getIntPref("screen_orientation", Configuration.ORIENTATION_PORTRAIT);
    }

    public void setScreenOrientation(int newOrientation) {
        putValue("screen_orientation", newOrientation);
    }

    /**
     * An unset or empty value returns a new empty ArrayList on each call. Any other string is
     * parsed as a JSON array of AppPackageBean.
     */
    public List<AppPackageBean> getNotificationPlayApps() {
        String json = getStringPref("select_app_notification_play", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return AppUtils.fromJson(json, new TypeToken<List<AppPackageBean>>() {
        });
    }


    /**
     * The list is stored as one JSON string, so any later call replaces the whole selection.
     */
    public void setNotificationPlayApps(List<AppPackageBean> apps) {
        String json = AppUtils.toJson(apps);
        putValue("select_app_notification_play", json);
    }

    public void setPlayNotificationWhenRecording(boolean enabled) {
        putValue("play_notification_when_recording", enabled);
    }

    public boolean isPlayNotificationWhenRecording() {
        return getBooleanPref("play_notification_when_recording", true);
    }

    // Stores the value with the editor method matching its boxed type; null is ignored.
    public final void putValue(String key, Object obj) {

        // Because null returns before any write, a key cannot be cleared through this method. The
        // aspect-ratio setters store "" for that purpose.
        if (obj == null) {
            return;
        }
        // A new editor is opened per call and applied at the end, so separate putValue calls are
        // never batched together.
        PrefsStore.PrefsEditor editor = prefs.edit();

        if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            // Any other type throws, for example a Double, a Short or a List. Collections and
            // beans must be turned into JSON strings first, as the list setters do.
            throw new IllegalArgumentException("unknown type");
        }
        editor.apply();
    }

    /**
     * Each reader returns defVal when the key has never been written. There is no long reader, so
     * values stored through the Long branch are not read back in this class.
     */
    public String getStringPref(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public int getIntPref(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public float getFloatPref(String key, float defVal) {
        return prefs.getFloat(key, defVal);
    }

    public boolean getBooleanPref(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * A null ratio is stored as "" rather than passed on, because putValue would ignore null and
     * leave the old ratio in place. A Size of 16 by 9 is stored as "16x9".
     */
    public void setNormalModeAspectRatio(Size aspectRatio) {
        if (aspectRatio == null) {
            putValue("normal_mode_aspect_ratio", "");
        } else {
            putValue("normal_mode_aspect_ratio", aspectRatio.toString());
        }
    }

    /**
     * An empty or missing value means no ratio and returns null. For example, "16x9" parses back
     * to a Size of 16 by 9, while a malformed string makes Size.parseSize throw
     * NumberFormatException, which is caught, so the method also returns null.
     */
    public Size getNormalModeAspectRatio() {
        String size = getStringPref("normal_mode_aspect_ratio", "");
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        try {
            return Size.parseSize(size);
        } catch (NumberFormatException ignored) {

        }
        return null;
    }

    public void setFloatModeAspectRatio(Size aspectRatio) {
        if (aspectRatio == null) {
            putValue("float_mode_aspect_ratio", "");
        } else {
            putValue("float_mode_aspect_ratio", aspectRatio.toString());
        }
    }

    /**
     * Mirrors getNormalModeAspectRatio for the float-mode key: empty or unparseable text returns
     * null.
     */
    public Size getFloatModeAspectRatio() {
        String size = getStringPref("float_mode_aspect_ratio", "");
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        try {
            return Size.parseSize(size);
        } catch (NumberFormatException ignored) {

        }
        return null;
    }

    /**
     * The names are stored as one JSON string, so each call replaces the full saved set.
     */
    public void setWifiNames(List<String> wifiNames) {
        String json = AppUtils.toJson(wifiNames);
        putValue("sel_wifi_names", json);
    }

    /**
     * The stored text, including "" when nothing was saved, is handed straight to
     * AppUtils.fromJsonToList, with no empty check here.
     */
    public List<String> getWifiNames() {
        String json = getStringPref("sel_wifi_names", "");
        return AppUtils.fromJsonToList(json);
    }

    public void setBluetoothNames(List<String> bluetoothNames) {
        String json = AppUtils.toJson(bluetoothNames);
        putValue("sel_blue_tooth_names", json);
    }

    public List<String> getBluetoothNames() {
        String json = getStringPref("sel_blue_tooth_names", "");
        return AppUtils.fromJsonToList(json);
    }

    public int getMapAppSel() {
        return getIntPref("map_app_sel", 0);
    }

    public int getFloatCameraControlBtnShow() {
        // The default has the six lowest bits set (0b111111, which is 63).
        return getIntPref("float_camera_control_btn_show_V1", 0b111111);
    }

    public void setFloatCameraControlBtnShow(int floatCameraControlBtnShow) {
        putValue("float_camera_control_btn_show_V1", floatCameraControlBtnShow);
    }

    public boolean isFloatCameraControlSingleLine() {
        return getBooleanPref("float_camera_control_single_line", false);
    }

    public void setFloatCameraControlSingleLine(boolean singleLine) {
        putValue("float_camera_control_single_line", singleLine);
    }

    public void setMapAppSel(int mapAppSel) {
        putValue("map_app_sel", mapAppSel);
    }

    public boolean isFloatCameraControlMergeWithPreview() {
        return getBooleanPref("float_camera_control_merge_with_preview", true);
    }

    public void setFloatCameraControlMergeWithPreview(boolean bMerge) {
        putValue("float_camera_control_merge_with_preview", bMerge);
    }

    public boolean isFloatCameraHidePreview() {
        return getBooleanPref("float_camera_hide_preview", false);
    }

    public void setFloatCameraHidePreview(boolean bHidePreview) {
        putValue("float_camera_hide_preview", bHidePreview);
    }

    public boolean isShowFloatCameraControlHelpDlg() {
        return getBooleanPref("show_float_camera_control_help_dlg", true);
    }

    public void dismissFloatCameraControlHelp() {
        putValue("show_float_camera_control_help_dlg", false);
    }

    public int getNotificationPlayVoiceSpeed() {
        return getIntPref("notification_play_voice_speed", VoiceSpeed.VOICE_SPEED_NORMAL.getSpeedType());
    }

    public void setNotificationPlayVoiceSpeed(int voiceSpeed) {
        putValue("notification_play_voice_speed", voiceSpeed);
    }

    public int getNotificationPlayVoiceType() {
        return getIntPref("notification_play_voice_type", VoiceType.VOICE_TYPE_Zhi_Ling.getType());
    }

    public void setNotificationPlayVoiceType(int voiceType) {
        putValue("notification_play_voice_type", voiceType);
    }

    public int getFloatCameraClickPreviewOperation() {
        // Reads 1 when no choice has been saved.
        return getIntPref("float_camera_click_preview_operation", 1);
    }

    public void setFloatCameraClickPreviewOperation(int bHidePreview) {
        putValue("float_camera_click_preview_operation", bHidePreview);
    }

    public boolean isFloatCameraPreviewHideSlide() {
        return getBooleanPref("float_camera_preview_hide_slide", false);
    }

    public void setFloatCameraPreviewHideSlide(boolean b) {
        putValue("float_camera_preview_hide_slide", b);
    }

    public int getFloatCameraPreviewSize() {
        // Reads 1 when no size has been saved.
        return getIntPref("float_camera_preview_size", 1);
    }

    public void setFloatCameraPreviewSize(int videoRecordSize) {
        putValue("float_camera_preview_size", videoRecordSize);
    }

    public int getVideoCodec(){
        // Reads 2 when no codec has been saved.
        return getIntPref("video_codec_sel", 2);
    }

    public void setVideoCodec(int codec) {
        putValue("video_codec_sel", codec);
    }

    public float getVideoQuality() {
        // Reads 0.8 when nothing is saved; this is the only setting here that uses the Float type.
        return getFloatPref("video_quality_sel", 0.8f);
    }

    public void setVideoQuality(float quality) {
        // The float autoboxes to Float, so putValue takes its Float branch.
        putValue("video_quality_sel", quality);
    }

    public int getIgnoreUpgradeVersionCode() {
        return getIntPref("ignore_upgrade_version_code", 0);
    }

    public void setIgnoreUpgradeVersionCode(int ignoreUpgradeVersionCode) {
        putValue("ignore_upgrade_version_code", ignoreUpgradeVersionCode);
    }

    /**
     * This check runs the opposite way from the journey setting. Turning the logo off must pass
     * checkAccessSilently or nothing is written and false is returned. Turning it on is always
     * stored.
     */
    public boolean setWaterMarkLogoEnabled(AppCompatActivity context, boolean enabled) {
        if (!enabled) {
            if (!ProbationInvalidDialog.checkAccessSilently(context.getSupportFragmentManager())) {
                return false;
            }
        }
        putValue("enabel_water_mark_logo", enabled);
        return true;
    }

    public boolean isShowInfoInBlackScreen() {
        return getBooleanPref("show_info_in_black_screen", false);
    }

    public void setShowInfoInBlackScreen(boolean showInfoInBlackScreen) {
        putValue("show_info_in_black_screen", showInfoInBlackScreen);
    }

    public boolean isShowSnackBarInFavorFrag() {
        return getBooleanPref("show_snack_bar_in_favor_frag", true);
    }

    public void setShowSnackBarInFavorFrag(boolean showSnackBarInFavorFrag) {
        putValue("show_snack_bar_in_favor_frag", showSnackBarInFavorFrag);
    }

    public boolean isShowSnackBarInMoviesFrag() {
        return getBooleanPref("show_snack_bar_in_movies_frag", true);
    }

    public void setShowSnackBarInMoviesFrag(boolean showSnackBarInMoviesFrag) {
        putValue("show_snack_bar_in_movies_frag", showSnackBarInMoviesFrag);
    }

    public boolean isAutoHidePanelWhenRecording() {
        return getBooleanPref("auto_hide_panel_when_recording", false);
    }

    public void setAutoHidePanelWhenRecording(boolean autoHidePanelWhenRecording) {
        putValue("auto_hide_panel_when_recording", autoHidePanelWhenRecording);
    }

    public void setPictureInPictureMode(boolean pip) {
        putValue("picture_in_picture_mode", pip);
    }

    public boolean isPictureInPictureEnabled(Context context) {

        // If the user never chose, the default is true on Android O (API 26) and later and false
        // on older versions.
        boolean enable = getBooleanPref("picture_in_picture_mode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        if (!enable) {
            return false;
        }
        // The user may have revoked picture-in-picture for this app in system settings.
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns the app-op mode instead of throwing. Only MODE_ALLOWED counts as
        // enabled, so MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT all give false even when the
        // stored flag is true.
        int modeAllow = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName());
        return modeAllow == AppOpsManager.MODE_ALLOWED;
    }

    public boolean isRecordAudioInVideo() {
        return getBooleanPref("record_audio_in_video", true);
    }

    public void setRecordAudioInVideo(boolean isRecordAudio) {
        putValue("record_audio_in_video", isRecordAudio);
    }

    public boolean isVibrateNoticeWhenRecord() {
        return getBooleanPref("vibrate_notice_when_record", false);
    }

    public void setVibrateNoticeWhenRecord(boolean vibrateNoticeWhenRecord) {
        putValue("vibrate_notice_when_record", vibrateNoticeWhenRecord);
    }

    public boolean isSoundNoticeWhenRecord() {
        return getBooleanPref("sound_notice_when_record", true);
    }

    public void setSoundNoticeWhenRecord(boolean soundNoticeWhenRecord) {
        putValue("sound_notice_when_record", soundNoticeWhenRecord);
    }

    public boolean isFloatCameraControlAutoHide() {
        // Reads false when nothing is saved, while the auto-slide flag below defaults to true.
        return getBooleanPref("float_camera_control_auto_hide_V1", false);
    }

    public void setFloatCameraControlAutoHide(boolean bAutoHide) {
        putValue("float_camera_control_auto_hide_V1", bAutoHide);
    }

    public boolean isFloatCameraControlAutoSlide(){
        return getBooleanPref("float_camera_control_auto_slide_V1", true);
    }

    public void setFloatCameraControlAutoSlide(boolean bAutoSlide) {
        putValue("float_camera_control_auto_slide_V1", bAutoSlide);
    }

    public List<NavigationBean> getNavigationList() {
        // Missing or empty text returns a new empty list; otherwise the text is parsed as a JSON
        // array of NavigationBean.
        String json = getStringPref("map_navigation_list", "");
        if (TextUtils.isEmpty(json)){
            return new ArrayList<>();
        }
        return AppUtils.fromJson(json, new TypeToken<List<NavigationBean>>() {
        });
    }

    public void setNavigationList(List<NavigationBean> list) {
        // The list is serialized whole, so order and contents are taken exactly as passed.
        String json = AppUtils.toJson(list);
        putValue("map_navigation_list", json);
    }

    public int getLocationSource() {
        // Java evaluates the default on every call, even when a choice is saved, so the remote
        // config is always queried. Integer.valueOf throws NumberFormatException if that value is
        // null or not an integer string.
        return getIntPref("location_source_sel", Integer.valueOf(UMRemoteConfig.getInstance().getConfigValue("default_location_source")));
    }

    public void setLocationSource(int locationSource) {
        putValue("location_source_sel", locationSource);
    }

    // Without a saved choice, fall back to the best camcorder profile the device supports.
    public int getVideoResolution() {
        // -1 marks that no resolution was saved. The fallback is not written back, so it is worked
        // out again on each call. A device with a 720p profile but no 1080p profile gets
        // CamcorderProfile.QUALITY_720P.
        int value = getIntPref("video_resolution_sel", -1);
        if (value == -1){
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)){
                value = CamcorderProfile.QUALITY_1080P;
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)){
                value = CamcorderProfile.QUALITY_720P;
            } else {
                value = CamcorderProfile.QUALITY_480P;
            }
        }
        return value;
    }

    public void setVideoResolution(int value) {
        // Once a value is saved, getVideoResolution returns it as is, without checking that the
        // device supports it.
        putValue("video_resolution_sel", value);
    }
}
