/*
 * A process-wide singleton holding the application context and the NotificationManager: init
 * creates it and its channel once, then getInstance hands it out. Foreground notifications are
 * returned ongoing for the caller to post. The tip is posted here under one fixed id, so a new tip
 * replaces the old one and cancel removes it.
 */
package core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalredor.drivingrecorder.receiver.PowerConnectionReceiver;

/**
 * Builds the foreground-service notifications and shows the auto-start tip. Swiping the tip away
 * sends action_cancel_auto_start to the app's receivers.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "driving_recorder";
    private static final int TIP_ID = 1001;
    private static NotificationHelper instance;

    private final Context appContext;
    private final NotificationManager manager;

    private NotificationHelper(Context context) {
        // The application context is kept so the singleton does not hold an activity alive.
        appContext = context.getApplicationContext();
        manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, where every notification needs one; the app label is
        // the name users see in settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Must run once, from the application, before getInstance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static NotificationHelper getInstance() {
        return instance;
    }

    public Notification buildNotification(String title, String content) {
        return new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .build();
    }

    public void showTip(String title, String content) {
        // setPackage makes the broadcast explicit, so only receivers in this app get it.
        Intent cancel = new Intent(PowerConnectionReceiver.ACTION_CANCEL_AUTO_START).setPackage(appContext.getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and request
        // code 0 with the same intent reuses one PendingIntent.
        PendingIntent onSwipe = PendingIntent.getBroadcast(appContext, 0, cancel, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(TIP_ID, new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setDeleteIntent(onSwipe)
                .build());
    }

    public void cancel() {
        manager.cancel(TIP_ID);
    }
}
