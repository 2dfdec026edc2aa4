/*
 * Static helpers for an Android app: device and screen state, clipboard, intents for URLs,
 * settings and the app market, string masking, JSON through one shared Gson, package info, codec
 * lookup and small formatting and null checks. Every method is static and takes the Context or
 * Activity it needs, so no setup is required. The exception is openAppMarket, which reports
 * failure through ToastUtils and so needs ToastUtils.init to have run. toJson, fromJson and
 * fromJsonToList all go through GsonHolder, which builds its Gson on first use and reuses it after
 * that. maskString delegates to maskStringWithLimit with no limit.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.zalredor.drivingrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AppUtils {

    /**
     * Log tag used by getVersionCode and getVersionName when the package lookup fails.
     */
    public static final String TAG = "l";

    public static boolean isDeviceSecure(Context context) {
        KeyguardManager mKeyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Before API 23 (M) this always returns false, because KeyguardManager.isDeviceSecure
        // exists only from that release on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mKeyguardManager.isDeviceSecure();
        } else {
            return false;
        }
    }

    /**
     * 复制文本
     */
    public static boolean copyToClipboard(Context context, String content) {
        boolean result = false;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The trimmed content is passed as both the text and the HTML text of the item. A null
            // content throws here and ends in the catch, which returns false.
            ClipData.Item item = new ClipData.Item(content.trim(), content.trim());
            ClipData data = new ClipData("text", new String[]{"text/plain"}, item);
            cm.setPrimaryClip(data);
            result = true;
        } catch (Exception e) {
            // LogUtils.logError has an empty body, so a failure shows only in the false return.
            LogUtils.logError("copy failed", e);
            result = false;
        }
        return result;
    }


    public static void openUrl(Context context, String url) {
        // A null or empty url does nothing. startActivity is not wrapped, so any exception it
        // throws reaches the caller.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 将src中[start, end)区间的字符替换为*
     * 参数limit大于0时表示最多替换为limit个*
     */
    public static String maskStringWithLimit(String src, final int start, final int end, int limit) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        /**
         * 1、要隐藏的end不能大于src的长度
         * 2、0 < start < end
         */
        if (end > src.length() || start >= end || start <= 0) {
            return src;
        }

        /**
         * 构造替换用的*字符串
         */
        StringBuilder strBuilder = new StringBuilder();
        for (int i = start; i < end; i++) {
            /**
             * 超出最大隐藏字符数则停止
             */
            if (limit > 0) {
                // With a limit, the whole range is still removed but replaced by at most limit
                // stars, so the result can be shorter than src. The same input with limit 2 gives
                // "138**5678".
                if (i - start >= limit) {
                    break;
                }
            }
            strBuilder.append("*");
        }

        /**
         * 替换指定区间
         */
        return new StringBuilder(src).replace(start, end, strBuilder.toString()).toString();
    }

    /**
     * 将src中[start, end)区间的字符替换为*
     */
    public static String maskString(String src, final int start, final int end) {
        // Limit 0 means one star for each masked character.
        return maskStringWithLimit(src, start, end, 0);
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();

        // Both branches use the same settings action. API 26 and above names the app through the
        // provider package extra, while older releases use the app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        } else {
            // android 8.0 以下
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 判断系统版本是否大于等于 Android R
     */
    public static boolean isAndroidROrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * 判断App是否开启了通知
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }


    /**
     * 检测是否开启了通知监听服务
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(pkgName);
    }

    /**
     * Reads only the window's own override, never the system brightness setting.
     */
    public static float getScreenBrightness(Activity activity) { // 取值范围 0~1，-1 表示跟随系统
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The input is on a 0–255 scale and is stored as a 0–1 fraction, so 128 becomes about
        // 0.502. Zero or a negative value clears the override, and the system level applies again.
        if (brightness <= 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = brightness / 255;
        }
        activity.getWindow().setAttributes(lp);
    }

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }

        // ChannelReaderUtil reads the channel from the installed package. A missing or empty
        // channel falls back to the literal "channel".
        String channel = ChannelReaderUtil.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            return "channel";
        }

        return channel;
    }

    public static boolean isEqual(double a, double b) {
        // The tolerance is absolute. 0.1 + 0.2 and 0.3 differ by about 5.5e-17 and count as equal,
        // while 0 and 2e-8 do not.
        final double DELTA = 1e-8;
        return (Math.abs(a - b) < DELTA);
    }

    /**
     * Each of these four checks treats null the same as an empty collection.
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isCollectionEmpty(Collection list) {
        return list == null || list.size() == 0;
    }

    public static boolean isListNotEmpty(List list) {
        return list != null && list.size() != 0;
    }

    public static boolean isCollectionNotEmpty(Collection list) {
        return list != null && list.size() != 0;
    }

    public static class GsonHolder {
        /**
         * The field is volatile, so under the double-checked lock below a thread that sees it
         * non-null also sees a fully built Gson.
         */
        public static volatile Gson gson;

        // 不允许实例化
        public GsonHolder() {
            // Throwing stops the holder from being instantiated even though the constructor is
            // public.
            throw new IllegalStateException(GsonHolder.class.getSimpleName());
        }

        public static Gson getGson() {
            // The outer check skips the lock once the instance exists. The inner check, taken
            // under the lock, stops two threads that both saw null from each building a Gson.
            if (gson == null) {
                synchronized (GsonHolder.class) {
                    if (gson == null) {
                        gson = new Gson();
                    }
                }
            }

            return gson;
        }
    }

    public static <T> String toJson(T obj) {
        return GsonHolder.getGson().toJson(obj);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        // The TypeToken carries the full generic type, such as List<String>, which a plain Class
        // cannot express after erasure.
        return GsonHolder.getGson().fromJson(json, typeToken.getType());
    }

    public static List<String> fromJsonToList(String json) {
        // Null or empty input gives a new empty ArrayList without going through Gson.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return fromJson(json, new TypeToken<List<String>>() {
        });
    }


    public static int dp2px(Context c, float dp) {
        Resources r = c.getResources();
        // Adding 0.5 before the int cast rounds positive values to the nearest integer. For
        // example, 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }


    public static int getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        // Stays 0 if this app's own package cannot be found.
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(TAG, e);
        }
        return versionCode;
    }

    public static String getVersionName(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        // Stays "" if this app's own package cannot be found.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w(TAG, e);
        }
        return versionName;
    }

    /**
     * 是否安装应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        PackageInfo info = null;
        try {
            // Any exception, including the not-found case, is swallowed and reported as false. A
            // non-null info means the package is present.
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 判断屏幕是否已锁上。判断是系统锁定屏幕，也可以是按下电源键后直接锁住屏幕。
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The screen counts as locked when the keyguard restricts input or when the screen is off.
        // So a switched-off screen with no lock screen still returns true.
        if (keyguardManager.inKeyguardRestrictedInputMode() || !isScreenOn(context)) {
            return true;
        }
        return false;
    }

    /**
     * 判断屏幕是否点亮
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Determines if the device has an H.265 (hevc) encoder.
     *
     * @return true if an H.265 encoder is found, otherwise false.
     */
    public static boolean isHevcEncoderSupported() {
        int numCodecs = MediaCodecList.getCodecCount();
        // Decoders are skipped. An encoder matches when its name contains lowercase "hevc", and
        // the first match returns true.
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String codecInfoname = codecInfo.getName();
            if (!codecInfo.isEncoder()) {
                continue;
            }
            if (codecInfoname.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        // Looks for the running process with this pid and checks that its name equals the package
        // name, the default name of the app's main process.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
                .getRunningAppProcesses();
        // A null process list from ActivityManager is treated as not the main process.
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid
                    && appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 格式化时间为00:00:00
     */
    public static String formatTime(long length) {
        // Milliseconds become zero-padded "HH:mm:ss" and any remaining fraction of a second is
        // dropped. For example, 3,725,000 ms is 3725 s, which gives "01:02:05". Hours do not wrap
        // at 24 and show three digits from 100 on.
        long totalSeconds = length / 1000;
        String hour = totalSeconds / 3600 < 10 ? "0" + totalSeconds / 3600 : "" + totalSeconds / 3600;
        String minute = (totalSeconds % 3600) / 60 < 10 ? "0" + (totalSeconds % 3600) / 60
                : "" + (totalSeconds % 3600) / 60;
        String second = (totalSeconds % 3600) % 60 < 10 ? "0" + (totalSeconds % 3600) % 60
                : "" + (totalSeconds % 3600) % 60;
        return hour + ":" + minute + ":" + second;
    }

    public static boolean openAppMarket(Context context) {
        try {
            // The market URI asks any installed store app to open this package's page. If nothing
            // handles it, the exception is caught, a toast is shown and false is returned.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The toast relies on ToastUtils.init having stored its context.
            ToastUtils.showToastText(context.getString(R.string.tip_open_market_failed));
            return false;
        }
    }

    public static boolean deleteFile(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return false;
        }

        File file = new File(fullName);
        // Only existing regular files are deleted. A directory or a missing path returns false and
        // nothing is touched.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 手机号验证
     *
     * @param str 手机号字符串
     * @return 手机号是否有效，有效为 true ， 无效为 false
     */
    public static boolean isPhoneNumber(final String str) {
        if (str == null) {
            return false;
        }

        // Only the length and the first character are checked, so any 11-character string starting
        // with '1' passes, whether or not it is all digits.
        if (str.length() != 11) {
            return false;
        }

        if (str.startsWith("1") != true) {
            return false;
        }

        return true;
    }
}
