/*
 * Robolectric tests that drive the about screen, the web pages, the share sheet and the service
 * dialog by clicking views, starting from the personal centre or the home screen. They read back
 * the toasts, the intents that were started, the clipboard and the URLs the WebView loaded. The
 * upgrade config on TestBackend decides what the about screen offers, and each test resets it
 * afterwards.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalredor.drivingrecorder.activity.AboutUsActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.activity.WebActivity;
import com.zalredor.drivingrecorder.dialog.ServiceSelectDialog;
import com.zalredor.drivingrecorder.dialog.ShareDialog;
import com.zalredor.drivingrecorder.dialog.UpgradeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PreferencesManager;
import backend.BackendServer;

/**
 * About, the web pages, sharing and the service account, reached from the personal centre and
 * home as a user reaches them.
 */
public class AboutWebShareJobsTest extends AppTestCase {
    /**
     * The three policy pages are loaded from this prefix plus "policy.html", "agreement.html" or
     * "help.html".
     */
    private static final String SITE = "https://www.recorder-app.example/common/protocol/driving_recorder_";

    @After
    public void serveCurrentVersionAgain() {
        // Resets the server to version code 225 with no download URL, so the next test sees no
        // newer version. That matches the "V2.2.5" the about screen shows by default.
        TestBackend.get().setUpgradeConfig(upgrade(225, "2.2.5", ""));
    }

    @Test
    public void aboutShowsVersionOffersTheServersNewerOneAndIgnoresIt() {
        // The same personal centre is used to open the about screen twice, before and after the
        // server's version changes.
        UserActivity user = userCentre();
        AboutUsActivity about = openAbout(user);
        assertEquals("V2.2.5", text(about, R.id.about_us_version));
        // With the server at 225, the check row says the app is already up to date.
        assertEquals("已是最新版", text(about, R.id.about_us_check));

        // Code 226 is greater than 225, so upgrade() also sets the download URL, and the row now
        // offers V2.2.6.
        TestBackend.get().setUpgradeConfig(upgrade(226, "2.2.6", "更快的录像；更省电"));
        about = openAbout(user);
        assertEquals("V2.2.6", text(about, R.id.about_us_check));
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_us_upgrade_icon).getVisibility());
        about.findViewById(R.id.about_us_upgrade_layout).performClick();
        Screens.settle();
        UpgradeDialog dialog = Screens.dialog(about, UpgradeDialog.class);
        // The dialog text must hold the version name and both parts of the feature text, each part
        // split at the full-width semicolon into its own bracketed text.
        assertTrue(Screens.text(dialog).matches(".*2\\.2\\.6.*\\[更快的录像] \\[更省电].*"));
        dialog.getDialog().findViewById(R.id.bt_update).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        // The update button starts an activity for the download URL that upgrade() set for code
        // 226.
        assertEquals("https://www.recorder-app.example/download.html", download.getDataString());

        // "Don't remind me of this version", then the row no longer offers it.
        Screens.settle();
        about.findViewById(R.id.about_us_upgrade_layout).performClick();
        Screens.settle();
        dialog = Screens.dialog(about, UpgradeDialog.class);
        ((CheckBox) dialog.getDialog().findViewById(R.id.cb_auto_upgrade)).setChecked(true);
        dialog.getDialog().findViewById(R.id.iv_dismiss).performClick();
        Screens.settle();
        about.findViewById(R.id.about_us_upgrade_layout).performClick();
        Screens.settle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressesShowTheChannelAndTheServer() {
        AboutUsActivity about = openAbout(userCentre());
        // A long press on the logo toasts the build's channel, and a long press on the about row
        // toasts the server base URL that the app is talking to.
        about.findViewById(R.id.about_us_logo).performLongClick();
        assertEquals("channel:channel", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.about_us_aboutus_layout).performLongClick();
        assertEquals(TestBackend.get().baseUrl(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyAgreementAndHelpPagesLoad() {
        AboutUsActivity about = openAbout(userCentre());
        about.findViewById(R.id.about_us_privacy_layout).performClick();
        WebActivity policy = web(about);
        assertEquals(SITE + "policy.html", loaded(policy));
        // a secure page loads no plain-HTTP script or frame
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) policy.findViewById(R.id.wv_common_web_view)).getSettings().getMixedContentMode());
        about.findViewById(R.id.about_us_user_agreement_layout).performClick();
        assertEquals(SITE + "agreement.html", loaded(web(about)));

        // The help page is also reachable from the home screen, through a separate activity that
        // leads to the same URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(R.id.btn_help).performClick();
        assertEquals(SITE + "help.html", loaded(web(main)));
    }

    @Test
    public void configuredPagesAndShareTextAreUsed() {
        // This configuration is stored before any activity is built, so its help, privacy and
        // share values replace the defaults used in the other tests.
        PreferencesManager.getInstance().putValue("app_configuration", "{\"helpUrl\":\"https://help.example/faq\","
                + "\"privacy_policy_url\":\"https://help.example/privacy\",\"shareTitle\":\"T\","
                + "\"shareSummary\":\"S\",\"shareUrl\":\"https://help.example/app\"}");
        UserActivity user = userCentre();
        View help = user.findViewById(R.id.ll_help_center);
        // The help row is checked for visibility before it is tapped, since the row is expected to
        // show once a help URL is configured.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Intent page = shadowOf(user).getNextStartedActivity();
        assertEquals("https://help.example/faq", page.getStringExtra(WebActivity.INPUT_LOAD_URL));
        // Besides the URL, the help page gets a POST body that starts with the app's version name
        // 2.2.5.
        assertTrue(page.getStringExtra(WebActivity.INPUT_POST_ENTRY).startsWith("clientVersion=2.2.5&os="));

        AboutUsActivity about = openAbout(user);
        about.findViewById(R.id.about_us_privacy_layout).performClick();
        assertEquals("https://help.example/privacy", loaded(web(about)));

        Intent send = share(user);
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the summary and the URL joined by a newline. The title goes in the
        // subject.
        assertEquals("S\nhttps://help.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareHandsTheAppLinkToTheShareSheetAndCopiesIt() {
        UserActivity user = userCentre();
        Intent send = share(user);
        String summary = user.getString(R.string.app_default_share_summary);
        assertEquals("安驾记录仪", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without a configuration, the share uses the app name as subject, the default summary
        // string and the download page URL.
        assertEquals(summary + "\nhttps://www.recorder-app.example/download.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        ShareDialog sheet = Screens.dialog(user, ShareDialog.class);
        sheet.getDialog().findViewById(R.id.share_dialog_copy_button).performClick();
        // The copy button puts title, summary and URL on the clipboard, one per line.
        assertEquals("安驾记录仪\n" + summary + "\nhttps://www.recorder-app.example/download.html", clipboard(user));
        sheet.getDialog().findViewById(R.id.dialog_cancel_button).performClick();
        Screens.settle();
        // getDialog() returning null shows that the cancel button dismissed the sheet.
        assertTrue(sheet.getDialog() == null);
    }

    @Test
    public void serviceDialogCopiesTheServiceAccount() {
        UserActivity user = userCentre();
        user.findViewById(R.id.ll_service).performClick();
        Screens.settle();
        Screens.dialog(user, ServiceSelectDialog.class).getDialog()
                .findViewById(R.id.dialog_service_select_wechat).performClick();
        Screens.settle();
        // Picking the WeChat option copies the service account text and tells the user to add it
        // in WeChat.
        assertEquals("YOUR_SERVICE_WECHAT_ACCOUNT", clipboard(user));
        assertEquals("微信号已复制，请到微信中添加", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static UserActivity userCentre() {
        // Called only for its side effect, before the activity is built, because the activity
        // starts requests during setup.
        TestBackend.get();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.settle();
        return user;
    }

    private static AboutUsActivity openAbout(UserActivity user) {
        user.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = Screens.next(user, AboutUsActivity.class);
        // Waits until the check row has text, which is filled once the upgrade config has been
        // fetched, so the assertions do not race the request.
        Screens.waitFor(() -> text(about, R.id.about_us_check).length() > 0);
        return about;
    }

    /** Taps share, then WeChat in the share sheet; returns what reaches Android's share sheet. */
    private static Intent share(UserActivity user) {
        user.findViewById(R.id.ll_share).performClick();
        Screens.settle();
        Screens.dialog(user, ShareDialog.class).getDialog().findViewById(R.id.share_dialog_wechat).performClick();
        // Sharing goes through a chooser, so the intent that was started is ACTION_CHOOSER, and
        // the real send intent is taken out of its EXTRA_INTENT.
        Intent chooser = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static WebActivity web(Activity from) {
        return Screens.next(from, WebActivity.class);
    }

    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.wv_common_web_view)).getLastLoadedUrl();
    }

    private static String clipboard(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which is the last text the app copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BackendServer.UpgradeInfo upgrade(int code, String name, String feature) {
        BackendServer.UpgradeInfo info = new BackendServer.UpgradeInfo();
        // Only versions newer than the installed 225 get a download URL. The reset config at 225
        // has an empty one.
        info.downloadUrl = code > 225 ? "https://www.recorder-app.example/download.html" : "";
        info.isForceUpgrade = false;
        info.forceUpgradeVerCode = 0;
        info.forceUpgradeVerName = "";
        info.newVersionCode = code;
        info.newVersionName = name;
        info.newVersionFeature = feature;
        return info;
    }
}
