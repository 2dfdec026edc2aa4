/*
 * Base for Robolectric tests that resets the app's process-wide singletons after every test. Each
 * class in SINGLETONS is loaded by name and its static instance field is set to null, so the next
 * test's MyApplication builds them again.
 */
package com.zalredor.drivingrecorder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new MyApplication for
 * every test, but the app's singletons are set up once per process; they are dropped after each
 * test so the next test's MyApplication sets them up afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final String[] SINGLETONS = {
            "app.util.ToastUtils", "app.prefs.PreferencesManager", "app.prefs.PrivacyManager",
            "app.core.AccountManager", "app.core.StorageHelper", "app.core.GuideDialogManager",
            "app.core.AdManager", "app.core.RecordingService", "app.core.DeviceInfo",
            "core.NotificationHelper", "com.zalredor.drivingrecorder.MyApplication",
            "com.umeng.socialize.UMShareAPI", "com.tencent.map.geolocation.TencentLocationManager",
    };

    /** The app's API client is built once per process, so the backend's URL must be set first. */
    @BeforeClass
    public static void backend() {
        // Runs before any test in a subclass, ahead of the first request that could build the API
        // client.
        TestBackend.get();
    }

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            // Class.forName also initializes the class if no test touched it yet.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // Null receiver because the field is static.
            field.set(null, null);
        }
    }
}
