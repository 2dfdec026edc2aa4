/*
 * Robolectric tests of VIP purchase and the free-month and trial paths, run against a
 * BackendServer started once per class through TestBackend.get. An order is paid only when the
 * test calls markPaid with the out_trade_no it reads by decoding the QR bitmap with ZXing. WeChat
 * answers are sent through MMessageActV2 and handled by WXPayEntryActivity. Network calls finish
 * on other threads, so tests wait with Screens.waitFor or settleUntil. settleUntil advances the
 * looper clock two seconds per pass, which lets the app's polling timers and delayed dialogs fire.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalredor.drivingrecorder.activity.AutoStartSettingsActivity;
import com.zalredor.drivingrecorder.activity.BuyVipActivity;
import com.zalredor.drivingrecorder.activity.GoodReputationActivity;
import com.zalredor.drivingrecorder.activity.UserActivity;
import com.zalredor.drivingrecorder.bean.AliOrderBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.dialog.GradeFavorDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;
import com.zalredor.drivingrecorder.dialog.QRCodePayDialog;
import com.zalredor.drivingrecorder.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import app.core.AccountManager;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import io.reactivex.schedulers.Schedulers;

/**
 * VIP purchase (Alipay app, WeChat, Alipay QR code), the free month for a good review and the
 * trial-expired dialog, against the backend stand-in. Nothing pays but the test's markPaid call.
 */
public class VipJobsTest extends AppTestCase {
    @BeforeClass
    public static void startBackend() {
        // The backend must be running and api.base.url set before any activity makes its first
        // request.
        TestBackend.get();
    }

    @Test
    public void buyVipWithAlipayQrCodeFromThePersonalCentre() throws Exception {
        Accounts.logInWithSms("13800000011");
        ActivityController<UserActivity> userScreen = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = userScreen.get();
        // The membership text arrives from the server, so the test waits for it instead of
        // asserting right away.
        Screens.waitFor(() -> Screens.text(user).contains("解锁"));
        user.findViewById(R.id.btn_buy_vip).performClick();
        Intent open = shadowOf(user).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BuyVipActivity> buyScreen = Robolectric.buildActivity(BuyVipActivity.class, open).setup();
        BuyVipActivity buy = buyScreen.get();
        // productAdapter stays null until the product list has loaded, so the text read below
        // would otherwise be empty.
        Screens.waitFor(() -> buy.productAdapter != null);
        // Worked check for the quarterly item: 40 x 0.9 = 36, and 36 over three months is the
        // "12元/月" shown.
        String products = Screens.text(buy.findViewById(R.id.buy_vip_product_list));
        // pay price = price x discount (15 x 1, 40 x 0.9, 128 x 0.75); only the last is the best deal
        assertEquals("[月度会员] [¥] [15] [季度会员] [¥] [36] [12元/月] [年度会员] [超值推荐] [¥] [96] [7.89元/月]",
                products);

        ((RecyclerView) buy.findViewById(R.id.buy_vip_product_list)).getChildAt(2).performClick();
        // The third row was tapped, so the price bar shows its pay price of 96.
        assertEquals("¥96", buy.priceText.getText().toString());
        QRCodePayDialog qr = showQrCode(buy);
        String order = scan(((BitmapDrawable) qr.qrCodeImage.getDrawable()).getBitmap());
        System.out.println("QR code: " + order);
        assertTrue(order.contains("total_amount=96.00"));
        // The regex keeps the digits after out_trade_no; if that key were missing, replaceAll
        // would return the whole string unchanged.
        String outTradeNo = order.replaceAll(".*out_trade_no=(\\d+).*", "$1");

        // Three settles move looper time forward six seconds, so any payment polling has run while
        // the order is still unpaid.
        for (int i = 0; i < 3; i++) {
            Screens.settle();
        }
        assertTrue("unpaid: still waiting for the scan", qr.getDialog() != null && qr.getDialog().isShowing());
        assertTrue(TestBackend.get().markPaid(outTradeNo));
        // After markPaid, looper time keeps advancing until the rating dialog has been added under
        // its tag.
        settleUntil(() -> buy.getSupportFragmentManager().findFragmentByTag("GradeFavorDialog") != null);
        // getDialog() is null once the QR dialog is dismissed; shown also counts dialogs that were
        // shown before and have since closed.
        assertTrue(qr.getDialog() == null && shown("支付成功"));
        GradeFavorDialog rating = Screens.dialog(buy, GradeFavorDialog.class);
        // Cancelling the rating dialog finishes the purchase screen.
        rating.getDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(buy.isFinishing());
        buyScreen.pause().stop().destroy();

        // restart and resume bring the personal centre back to the front, and the test then waits
        // for it to show the new membership.
        userScreen.pause().stop().restart().resume();
        Screens.waitFor(() -> Screens.text(user).contains("会员已开通"));
        assertTrue(AccountManager.getInstance().hasVip());
    }

    /** The paid notice closes itself on time, also when the app went to the background meanwhile. */
    @Test
    public void paidNoticeClosesWhileTheAppIsInTheBackground() throws Exception {
        Accounts.logInWithSms("13800000015");
        ActivityController<BuyVipActivity> buyScreen = Robolectric.buildActivity(BuyVipActivity.class).setup();
        BuyVipActivity buy = buyScreen.get();
        Screens.waitFor(() -> buy.productAdapter != null);
        QRCodePayDialog qr = showQrCode(buy);
        String order = scan(((BitmapDrawable) qr.qrCodeImage.getDrawable()).getBitmap());
        assertTrue(TestBackend.get().markPaid(order.replaceAll(".*out_trade_no=(\\d+).*", "$1")));

        // This loop uses 100 ms steps instead of settle's two seconds, so it stops as soon as
        // ConfirmDialog appears and before its timed close can run.
        long end = System.currentTimeMillis() + 15000;
        while (buy.getSupportFragmentManager().findFragmentByTag("ConfirmDialog") == null) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // With the screen stopped, settle advances two seconds while the app is in the background.
        buyScreen.pause().stop();
        Screens.settle();
        buyScreen.restart().resume();
        Screens.settle();
        // After resume the notice is gone, so its timed close took effect even though it fell due
        // in the background.
        assertNull(buy.getSupportFragmentManager().findFragmentByTag("ConfirmDialog"));
        buyScreen.pause().stop().destroy();
    }

    @Test
    public void alipayAppAndWeChatPaymentsShowTheirUnpaidAnswers() {
        Accounts.logInWithSms("13800000012");
        ActivityController<BuyVipActivity> buyScreen = Robolectric.buildActivity(BuyVipActivity.class).setup();
        BuyVipActivity buy = buyScreen.get();
        Screens.waitFor(() -> buy.productAdapter != null);

        // Alipay app, the default: the SDK cannot reach Alipay here and answers 4000 with a memo
        ShadowToast.reset();
        // No pay type was tapped, so this pays through the Alipay app.
        buy.findViewById(R.id.buy_vip_pay_button).performClick();
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // alipayAnswer makes a separate order and asks the SDK directly, so its memo can be
        // compared with the toast.
        Map<String, String> answer = alipayAnswer(buy);
        assertEquals("4000", answer.get("resultStatus"));
        assertEquals(answer.get("memo"), ShadowToast.getTextOfLatestToast());

        // WeChat: the order is made; WeChat's answer reaches the pay screen while it is behind
        buy.findViewById(R.id.buy_vip_pay_type_weixin).performClick();
        buy.findViewById(R.id.buy_vip_pay_button).performClick();
        Screens.settle();
        // Pausing leaves the pay screen behind WXPayEntryActivity, as when the WeChat app is in
        // front.
        buyScreen.pause();
        weChatAnswers(buy, -2);
        // While paused, no cancel toast is shown; it only appears once the screen resumes.
        assertNotEquals("支付取消", ShadowToast.getTextOfLatestToast());
        buyScreen.resume();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // With the screen resumed, errCode -1 shows the failure toast right away.
        weChatAnswers(buy, -1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        assertFalse(shown("支付成功"));
        buyScreen.pause().stop().destroy();
    }

    @Test
    public void payTypeHidesPayMethodsAndPayingNeedsLogin() {
        // Each case gives a payType value and the pay options expected to be visible, listed in
        // the order weixin, ali, qr.
        String[][] cases = {{"0", "ali,qr"}, {"1", "weixin,qr"}, {"2", "weixin,ali,qr"}};
        for (String[] c : cases) {
            // The configuration JSON is committed before each build because the screen reads it
            // when it is created.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                    .putString("app_configuration", "{\"payType\":\"" + c[0] + "\"}").commit();
            ActivityController<BuyVipActivity> buyScreen = Robolectric.buildActivity(BuyVipActivity.class).setup();
            BuyVipActivity buy = buyScreen.get();
            String visible = (buy.weixinPayView.getVisibility() == View.VISIBLE ? "weixin," : "")
                    + (buy.aliPayView.getVisibility() == View.VISIBLE ? "ali," : "")
                    + (buy.aliQrPayView.getVisibility() == View.VISIBLE ? "qr" : "");
            assertEquals("payType " + c[0], c[1], visible);
            buyScreen.pause().stop().destroy();
        }
        // The last configuration is still saved, and no one is logged in, so paying must bring up
        // the login sheet.
        ActivityController<BuyVipActivity> buyScreen = Robolectric.buildActivity(BuyVipActivity.class).setup();
        Screens.waitFor(() -> buyScreen.get().productAdapter != null);
        buyScreen.get().findViewById(R.id.buy_vip_pay_button).performClick();
        Screens.settle();
        Screens.dialog(buyScreen.get(), LoginOrRegDialog.class);
        buyScreen.pause().stop().destroy();
    }

    @Test
    public void goodReviewScreenshotGetsAFreeMonth() {
        UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
        centre.findViewById(R.id.ll_reputation).performClick();
        GoodReputationActivity review = Screens.next(centre, GoodReputationActivity.class);
        review.findViewById(R.id.btn_commit).performClick();
        Screens.settle();
        // Logged out, committing only shows the login sheet.
        Screens.dialog(review, LoginOrRegDialog.class);

        Accounts.logInWithSms("13800000013");
        review.findViewById(R.id.btn_commit).performClick();
        assertEquals("请先上传好评评论截图", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.btn_upload_image).performClick();
        // The upload button starts ACTION_PICK for a result; receiveResult then hands back a
        // content URI as if an image had been picked.
        Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        review.findViewById(R.id.btn_commit).performClick();
        // The first commit after the upload only reports that the review is waiting for approval.
        settleUntil(() -> "好评审核中，审核通过后赠送会员".equals(ShadowToast.getTextOfLatestToast()));

        // Only after approveReview does the same commit grant the month.
        assertTrue(TestBackend.get().approveReview("13800000013"));
        review.findViewById(R.id.btn_commit).performClick();
        settleUntil(() -> "已赠送一个月会员，请返回个人中心页面查看".equals(ShadowToast.getTextOfLatestToast()));

        // A new personal-centre screen loads the account again and shows the granted membership.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Screens.waitFor(() -> Screens.text(user).contains("会员已开通"));
    }

    @Test
    public void trialCheckAsksLoginThenOffersVip() {
        AutoStartSettingsActivity settings = Robolectric.buildActivity(AutoStartSettingsActivity.class).setup().get();
        CompoundButton trigger = settings.findViewById(R.id.switch_on_power_limit);
        trigger.setChecked(true);
        Screens.settle();
        Screens.dialog(settings, LoginOrRegDialog.class);
        // While logged out, the switch is turned back off after the login sheet appears.
        assertFalse(trigger.isChecked());

        Accounts.logInWithSms("13800000014");
        trigger.setChecked(true);
        Screens.settle();
        // Logged in without VIP, the switch is turned back off again and the trial-expired dialog
        // is shown instead.
        assertFalse(trigger.isChecked());
        ProbationInvalidDialog expired = Screens.dialog(settings, ProbationInvalidDialog.class);
        assertEquals(View.GONE, expired.shareButton.getVisibility());
        // The buy image in the dialog opens BuyVipActivity from the settings screen.
        expired.getDialog().findViewById(R.id.dialog_cancelation_buy_pic).performClick();
        assertEquals(BuyVipActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the Alipay SDK answers to one of the server's orders, asked off the main thread as the app asks. */
    private static Map<String, String> alipayAnswer(Activity payScreen) {
        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        // A real order for vip_month is made with the saved login token; the reply is moved to a
        // new thread, where PayTask runs.
        ApiClient.getApiService().createPayOrder(PreferencesManager.getInstance().getLoginToken(), "vip_month", null, null)
                .observeOn(Schedulers.newThread())
                .subscribe(new ResultCallback<BaseObjectBean<AliOrderBean>>() {
                    @Override
                    public void onResult(BaseObjectBean<AliOrderBean> bean) {
                        // The answer is set on that background thread; the AtomicReference makes
                        // it visible to the main-thread wait below.
                        answer.set(new PayTask(payScreen).payV2(bean.data.getSignature(), false));
                    }
                });
        settleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** WeChat's answer to a pay request, sent the way WeChat sends it, to WXPayEntryActivity. */
    private static void weChatAnswers(Activity payScreen, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, including errCode, into the bundle that WeChat
        // would send.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = payScreen.getPackageName();
        args.targetClassName = payScreen.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send starts an activity through the application, and Robolectric records it as the next
        // started intent.
        assertTrue(MMessageActV2.send(payScreen.getApplication(), args));
        Intent answer = shadowOf(payScreen.getApplication()).getNextStartedActivity();
        // WXPayEntryActivity finishes itself once it has passed the answer on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        Screens.settle();
    }

    /** Pays with the Alipay QR code: taps pay and waits until the code shows. */
    private static QRCodePayDialog showQrCode(BuyVipActivity buy) {
        buy.findViewById(R.id.buy_vip_pay_type_ali_qrcode).performClick();
        buy.findViewById(R.id.buy_vip_pay_button).performClick();
        Screens.waitFor(() -> buy.getSupportFragmentManager().findFragmentByTag("QRCodePayDialog") != null);
        QRCodePayDialog qr = Screens.dialog(buy, QRCodePayDialog.class);
        Screens.waitFor(() -> qr.qrCodeImage.getDrawable() != null);
        return qr;
    }

    /** What a phone scanning the QR code reads. */
    private static String scan(Bitmap code) throws Exception {
        // getPixels fills the array row by row in ARGB, with a stride equal to the width.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The UTF-8 hint lets non-ASCII text in the order string decode correctly.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8"))
                .getText();
    }

    /** Whether a dialog showing the text was shown. */
    private static boolean shown(String text) {
        // getShownDialogs also keeps dialogs that have since been dismissed, so this answers "was
        // shown", not "is showing".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (Screens.text(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper's time run (polls, delayed dialogs) until the condition holds. */
    private static void settleUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall time; each pass moves the looper two seconds, so
        // looper time runs far ahead of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Screens.settle();
        }
    }
}
