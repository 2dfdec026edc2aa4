/*
 * Exercises the journey history list and the single-journey map against TestBackend. The data is
 * seeded through the app's own ApiService calls, not through screens. Each test logs in a fresh
 * account with newUser(), uploads points with journeys() or route(), may buy VIP with becomeVip(),
 * and reaches HisJourneyActivity the way a user does through openJourneys(). Server answers arrive
 * asynchronously, so every step that depends on them waits with Screens.waitFor on something
 * visible, such as the page counter, the marker count or a toast.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.zalredor.drivingrecorder.activity.HisJourneyActivity;
import com.zalredor.drivingrecorder.activity.JourneyDetailActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.RecorderSettingsActivity;
import com.zalredor.drivingrecorder.adapter.HisJourneyAdapter;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.PermissionDialog;
import com.zalredor.drivingrecorder.dialog.ProbationInvalidDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiClient;
import app.core.AccountManager;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import io.reactivex.disposables.Disposable;

/**
 * Journeys: the history list (HisJourneyActivity) and one journey on the map (JourneyDetailActivity),
 * against the backend stand-in holding GPS points uploaded with the app's own GPSRecord call.
 */
public class JourneyJobsTest extends AppTestCase {
    /**
     * Static, so it keeps counting across the tests of the class and each test gets its own
     * account with only its own journeys. Since the counter has three digits, the number built in
     * newUser stays eleven digits long.
     */
    private static int nextPhone = 100;

    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    private static void newUser() {
        Accounts.logInWithSms("1391111" + (nextPhone++) + "0");
    }

    /** Journeys of two points five minutes apart, one hour between journeys. */
    private static void journeys(int count) {
        for (int k = 0; k < count; k++) {
            // The first 24 journeys fall on one day at hours 0 to 23; from k = 24 on they move to
            // the next day. With 25 journeys, journey 24 sits at 00:00 of the second day, so the
            // list has two day groups.
            String day = k < 24 ? "2024-05-01 " : "2024-05-02 ";
            // Each journey also starts 0.01 degrees further north; for example k = 3 is at
            // latitude 39.93. The start and end of one journey differ only in longitude and time.
            upload(day + String.format("%02d:00:00", k % 24), 39.9 + k * 0.01, 116.3, "start " + k);
            upload(day + String.format("%02d:05:00", k % 24), 39.9 + k * 0.01, 116.31, "end " + k);
        }
    }

    /** One journey of points ten seconds apart, heading north-east. */
    private static void route(int points) {
        for (int i = 0; i < points; i++) {
            // Minutes are i / 6 and seconds are i % 6 * 10. So i = 10 gives 10:01:40, and the last
            // of 45 points, i = 44, gives 10:07:20, which is the 10:00 ~ 10:07 span the detail
            // test reads.
            upload(String.format("2024-05-03 10:%02d:%02d", i / 6, i % 6 * 10),
                    39.9 + i * 0.001, 116.4 + i * 0.001, "point " + i);
        }
    }

    /** Uploads one GPS point with the app's own call, as PositionReporter does, and waits for the answer. */
    private static void upload(String time, double lat, double lng, String address) {
        AtomicInteger done = new AtomicInteger();
        // Sent with the logged-in user's token. The 25 here is the value the detail test finds as
        // the accuracy circle's radius; the other numeric arguments are passed as they stand.
        ApiClient.getApiService().uploadGpsRecord(PreferencesManager.getInstance().getLoginToken(),
                0, 1, time, lat, lng, address, 10, 25, 1)
                .subscribe(new ResultCallback<BaseObjectBean<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onResult(BaseObjectBean<Object> bean) {
                        // The callback may run off the test thread, so the counter is atomic; the
                        // wait below returns once this one answer has arrived.
                        done.incrementAndGet();
                    }
                });
        Screens.waitFor(() -> done.get() == 1);
    }

    /** Orders VIP as the QR payment does, has the server mark it paid, and fetches the user info again. */
    private static void becomeVip() {
        String token = PreferencesManager.getInstance().getLoginToken();
        // Filled with the order number once the chain of product list, first product and QR order
        // has answered.
        AtomicReference<String> trade = new AtomicReference<>();
        ApiClient.getApiService().getProductInfo()
                .flatMap(products -> ApiClient.getApiService().createQrCode(token, products.data.get(0).getProductId()))
                .subscribe(order -> trade.set(order.data.getOutTradeNo()));
        Screens.waitFor(() -> trade.get() != null);
        // markPaid must find the order, or the test fails here. The client only reports VIP after
        // the user info has been fetched again.
        assertTrue(TestBackend.get().markPaid(trade.get()));
        MyApplication.getInstance().fetchUserInfo();
        Screens.waitFor(() -> AccountManager.getInstance().hasVip());
    }

    /** Home, settings, the track row: the way a user reaches the journey list. */
    private static HisJourneyActivity openJourneys() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        main.findViewById(R.id.btn_settings).performClick();
        RecorderSettingsActivity settings = Screens.next(main, RecorderSettingsActivity.class);
        settings.findViewById(R.id.layout_locus).performClick();
        HisJourneyActivity his = Screens.next(settings, HisJourneyActivity.class);
        // page counts up with each page loaded. page > 1 therefore means the first page of up to
        // 20 journeys has arrived; with 25 journeys it reaches 3 after one load more.
        Screens.waitFor(() -> his.page > 1);
        return his;
    }

    private static int journeysListed(HisJourneyActivity his) {
        int n = 0;
        // Header sections that group the rows are skipped, so the count is of journeys, not of
        // list rows.
        for (HisJourneyAdapter.JourneySection s : his.adapter.getData()) {
            if (!s.isHeader) {
                n++;
            }
        }
        return n;
    }

    /** Taps the first journey and waits until its route is on the map. */
    private static JourneyDetailActivity openFirstJourney(HisJourneyActivity his) {
        // Position 1 is the first journey, because position 0 is a header section. The route's
        // polyline only appears once the points are fetched, hence the wait.
        his.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        JourneyDetailActivity detail = Screens.next(his, JourneyDetailActivity.class);
        Screens.waitFor(() -> !map(detail).getPolylines().isEmpty());
        return detail;
    }

    private static TencentMap map(JourneyDetailActivity detail) {
        return ((MapView) detail.findViewById(R.id.mapView)).getMap();
    }

    private static int visibleMarkers(TencentMap map) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            if (m.isVisible()) {
                n++;
            }
        }
        return n;
    }

    private static View popup() {
        Screens.settle();
        // Settles first, so this is the popup opened by the click just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The view added last over the activity's content, where a tour goes. */
    private static View shownOnTop(HisJourneyActivity his) {
        ViewGroup decor = (ViewGroup) his.getWindow().getDecorView();
        // The last child of the decor view, because a tour is added on top of the activity's
        // content.
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void journeyListPagesOnPullUpAndStartsOverOnPullDown() {
        newUser();
        // Of the 25 journeys, the first page shows 20, newest first, so journey 24 is already
        // listed. One load more brings the other 5, and after that autoLoadMore returns false
        // because no page is left.
        journeys(25);
        HisJourneyActivity his = openJourneys();
        assertEquals(20, journeysListed(his));
        assertTrue(Screens.text(his).contains("start 24"));

        assertTrue(his.refreshLayout.autoLoadMore());
        Screens.waitFor(() -> his.page == 3);
        assertEquals(25, journeysListed(his));
        assertFalse("no more pages", his.refreshLayout.autoLoadMore());

        // Pulling down starts over from page 1, which drops the list back to 20 journeys and page
        // to 2; loading more works again afterwards.
        assertTrue(his.refreshLayout.autoRefresh());
        Screens.waitFor(() -> his.page == 2);
        assertEquals(20, journeysListed(his));
        assertTrue("more again after a refresh", his.refreshLayout.autoLoadMore());
        Screens.waitFor(() -> his.page == 3);
        assertEquals(25, journeysListed(his));
    }

    @Test
    public void loggedOutPullsFinishAtOnce() {
        HisJourneyActivity his = Robolectric.buildActivity(HisJourneyActivity.class).setup().get();
        Screens.settle();
        assertTrue(Screens.text(his).contains("登录账号后查看历史行程~"));
        // With no login both pulls must end at once, leaving the layout in RefreshState.None
        // rather than stuck refreshing or loading.
        assertTrue(his.refreshLayout.autoRefresh());
        Screens.settle();
        assertEquals(RefreshState.None, his.refreshLayout.getState());
        assertTrue(his.refreshLayout.autoLoadMore());
        Screens.settle();
        assertEquals(RefreshState.None, his.refreshLayout.getState());
    }

    @Test
    public void vipUserTurnsJourneyRecordingOffAndOn() {
        newUser();
        becomeVip();
        // Location permission is granted so that only VIP status matters; a VIP account finds
        // recording already on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HisJourneyActivity his = openJourneys();
        assertTrue(his.recordSwitch.isChecked());

        // Each click flips both the switch and the stored preference, and shows a toast for the
        // new state.
        his.recordSwitch.performClick();
        Screens.settle();
        assertEquals("已关闭，将不再记录您的位置信息", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesManager.getInstance().isRecordJourneyEnabled());
        his.recordSwitch.performClick();
        Screens.settle();
        assertEquals("已开启，将在录像过程中自动记录位置信息", ShadowToast.getTextOfLatestToast());
        assertTrue(his.recordSwitch.isChecked());
        assertTrue(PreferencesManager.getInstance().isRecordJourneyEnabled());
    }

    @Test
    public void recordingSwitchNeedsVipThenLocationPermission() {
        newUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HisJourneyActivity notVip = openJourneys();
        // Without VIP the switch starts off. A click shows ProbationInvalidDialog and leaves the
        // switch off.
        assertFalse(notVip.recordSwitch.isChecked());
        notVip.recordSwitch.performClick();
        Screens.settle();
        Screens.dialog(notVip, ProbationInvalidDialog.class);
        assertFalse(notVip.recordSwitch.isChecked());

        becomeVip();
        // Now VIP but with fine location denied, a click shows PermissionDialog instead, and
        // neither the switch nor the preference changes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HisJourneyActivity noPermission = openJourneys();
        assertFalse(noPermission.recordSwitch.isChecked());
        noPermission.recordSwitch.performClick();
        Screens.settle();
        Screens.dialog(noPermission, PermissionDialog.class);
        assertFalse(noPermission.recordSwitch.isChecked());
        assertFalse(PreferencesManager.getInstance().isRecordJourneyEnabled());
    }

    @Test
    public void longPressDeleteAsksFirstThenRemovesTheJourney() {
        newUser();
        journeys(2);
        HisJourneyActivity his = openJourneys();
        // Row 1 is journey 1, the newer of the two, so after the delete only journey 0 is left.
        his.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        popup().findViewById(R.id.delete_button).performClick();
        Screens.settle();
        CustomDialog confirm = Screens.dialog(his, CustomDialog.class);
        assertTrue(Screens.text(confirm).contains("确认删除该行程记录吗？"));
        // In this dialog dlg_btn_negative is the button that goes ahead with the delete.
        confirm.getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.waitFor(() -> journeysListed(his) == 1);
        assertFalse(Screens.text(his).contains("start 1"));
        assertTrue(Screens.text(his).contains("start 0"));

        // A refresh reloads from the server, so a row that had only been removed locally would
        // come back.
        his.refreshLayout.autoRefresh();
        Screens.waitFor(() -> his.page == 2);
        assertEquals("gone on the server too", 1, journeysListed(his));
    }

    @Test
    public void tourShowsOnFirstVisitUntilItsTargetIsTapped() {
        newUser();
        HisJourneyActivity first = openJourneys();
        View tour = shownOnTop(first);
        assertTrue(tour instanceof TapTargetView);
        int[] at = new int[2];
        first.recordSwitch.getLocationInWindow(at);
        // The centre of the record switch in window coordinates, which the tour view shares
        // because it is added to the same decor view.
        float x = at[0] + first.recordSwitch.getWidth() / 2f;
        float y = at[1] + first.recordSwitch.getHeight() / 2f;
        // Down then up on the target is expected to end the tour. The next visit must not show it
        // again, so this state outlives the activity.
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();

        HisJourneyActivity again = openJourneys();
        assertFalse(shownOnTop(again) instanceof TapTargetView);
    }

    @Test
    public void journeyDetailDrawsEveryPageAsOneRoute() {
        newUser();
        // The 45 points load in pages of 20, 20 and 5. Every point must become exactly one marker
        // and one polyline vertex, with none repeated or missing.
        route(45);
        JourneyDetailActivity detail = openFirstJourney(openJourneys());
        assertTrue(Screens.text(detail).contains("10:00 ~ 10:07"));
        TencentMap map = map(detail);
        List<Marker> markers = map.getMarkers();
        assertEquals("three pages of 20, each once", 45, markers.size());
        assertEquals(45, map.getPolylines().get(0).getPoints().size());
        // Each marker's snippet carries its point's data as JSON; the first and last points carry
        // different pointType values.
        assertTrue(markers.get(0).getSnippet().contains("\"address\":\"point 0\""));
        assertTrue(markers.get(0).getSnippet().contains("\"pointType\":4"));
        assertTrue(markers.get(44).getSnippet().contains("\"address\":\"point 44\""));
        assertTrue(markers.get(44).getSnippet().contains("\"pointType\":1"));
        // Only the start and end markers are visible; the other 43 stay hidden until tapped.
        assertEquals("start and end only", 2, visibleMarkers(map));

        // Marker 10 is point 10, uploaded at 10:01:40, and the info window shows that time under
        // its address.
        map.clickMarker(markers.get(10));
        Screens.settle();
        assertTrue("a hidden track point shows when tapped", markers.get(10).isVisible());
        assertTrue(Screens.text(detail.findViewById(R.id.mapView)).contains("point 10\n2024-05-03 10:01:40"));
        assertEquals("accuracy circle", 25.0, map.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void trackPointSwitchShowsThemNowAndOnTheNextVisit() {
        newUser();
        route(5);
        HisJourneyActivity his = openJourneys();
        JourneyDetailActivity detail = openFirstJourney(his);
        assertEquals(2, visibleMarkers(map(detail)));
        // The locate button opens a popup menu whose checkbox shows all 5 track points at once.
        // Opening the journey again from the same list shows all 5 again, so the choice is stored.
        detail.findViewById(R.id.imgBtn_locate).performClick();
        popup().findViewById(R.id.checkBox).performClick();
        assertEquals(5, visibleMarkers(map(detail)));

        assertEquals(5, visibleMarkers(map(openFirstJourney(his))));
    }

    @Test
    public void conversionSwitchDrawsRawGpsOrMapCoordinates() {
        newUser();
        route(5);
        JourneyDetailActivity detail = openFirstJourney(openJourneys());
        // After the default conversion, the first marker's latitude must differ from the uploaded
        // 39.9 by more than 1e-4.
        double converted = map(detail).getMarkers().get(0).getPosition().latitude;
        assertNotEquals("GPS shifted for the map", 39.9, converted, 1e-4);

        detail.findViewById(R.id.imgBtn_locate).performClick();
        // This entry turns conversion off, and the markers are redrawn at the raw 39.9. A second
        // tap restores the converted value, which can be compared exactly because the same
        // conversion runs on the same input.
        popup().findViewById(R.id.txtView_transformCoord).performClick();
        Screens.waitFor(() -> map(detail).getMarkers().size() == 5
                && map(detail).getMarkers().get(0).getPosition().latitude == 39.9);
        detail.findViewById(R.id.imgBtn_locate).performClick();
        popup().findViewById(R.id.txtView_transformCoord).performClick();
        Screens.waitFor(() -> map(detail).getMarkers().size() == 5
                && map(detail).getMarkers().get(0).getPosition().latitude == converted);
    }
}
