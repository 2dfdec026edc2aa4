/*
 * Runs the app's launch flow under Robolectric and checks the screens a user sees. The first test
 * walks consent dialog, guide pager and home with its tap-target tour, printing each screen's
 * text. The second completes that flow once, then starts SplashActivity again in the same test and
 * expects it to go directly to MainActivity. Screens.settle is called after every action so queued
 * work runs before the next lookup.
 */
package com.zalredor.drivingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.zalredor.drivingrecorder.activity.GuideActivity;
import com.zalredor.drivingrecorder.activity.MainActivity;
import com.zalredor.drivingrecorder.activity.SplashActivity;
import com.zalredor.drivingrecorder.dialog.CustomDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start as Android does it: MyApplication from the manifest, then the launcher SplashActivity.
 * Prints what each screen shows (README: the start command).
 */
public class AppStartTest extends AppTestCase {
    @BeforeClass
    public static void startBackend() {
        TestBackend.get();
    }

    @Test
    public void firstStartAsksConsentThenShowsGuideThenHome() {
        // Each test starts with fresh app state, so this is a first start and the consent dialog
        // appears.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle();
        CustomDialog consent = Screens.dialog(splash, CustomDialog.class);
        System.out.println("Consent dialog: " + Screens.text(consent));
        assertTrue(Screens.text(consent).contains("用户协议与隐私保护"));

        // Even the negative button leads on to the guide, as the next lines expect.
        consent.getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.settle();
        GuideActivity guide = Screens.next(splash, GuideActivity.class);
        System.out.println("Guide: " + Screens.text(guide));
        ViewPager pager = guide.findViewById(R.id.vp_pager);
        // Jumps to the last page, the only one where the start button is expected to be visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.settle();
        View start = guide.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        MainActivity main = Screens.next(guide, MainActivity.class);
        String home = Screens.text(main);
        System.out.println("Home: " + home);
        // The home screen's text must include the portrait orientation label.
        assertTrue(home.contains(main.getString(R.string.orientation_portrait)));
        // The tour view is attached to the window, so the search starts at the decor view rather
        // than the content view.
        TapTargetView tour = find((ViewGroup) main.getWindow().getDecorView(), TapTargetView.class);
        System.out.println("Tour: " + (tour == null ? "none" : "shown over " + main.getClass().getSimpleName()));
        assertTrue(tour != null);
    }

    @Test
    public void laterStartGoesStraightHome() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle();
        Screens.dialog(first, CustomDialog.class).getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        Screens.settle();
        // Pressing start finishes the first run, which is what lets the second splash skip consent
        // and guide.
        Screens.next(first, GuideActivity.class).findViewById(R.id.btn_start).performClick();

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle();
        // Fails unless the second splash goes straight to MainActivity.
        Screens.next(again, MainActivity.class);
    }

    /**
     * Depth-first search in child order; a child is tested before its own children, and null comes
     * back when nothing matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
