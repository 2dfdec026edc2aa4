/*
 * Posts a Runnable to the main-thread Handler that formats the current time, hands it to the
 * listener and then re-posts itself one second later. start() and stop() control the cycle by
 * removing any pending tick, so at most one tick is ever queued.
 */
package tracker;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Once-a-second clock for the recording overlay: while started, it hands the current time, as
 * yyyy-MM-dd HH:mm:ss, to its listener on the main thread every second, beginning at once.
 */
public class TimeTicker {

    /**
     * Bound to the main looper, so ticks and listener calls always run on the main thread,
     * whichever thread calls start().
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * SimpleDateFormat is not thread-safe. Here it is only used inside tick, which runs on the
     * main thread.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public OnTimeChangedListener listener;
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time is read at the moment the tick runs, not from a scheduled instant. The
            // listener must be non-null before start().
            listener.onTimeChanged(format.format(new Date()));
            // The next tick is delayed 1000 ms from when this one finishes, so the listener's run
            // time adds to each interval and the shown seconds can now and then skip one.
            handler.postDelayed(this, 1000);
        }
    };

    public TimeTicker(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Starting again while running restarts the ticks instead of adding a second series.
     */
    public void start() {
        // Removing first drops any pending tick. Without it, a second start() would queue a second
        // self-reposting chain, and the clock would fire twice a second.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        // Drops only the pending tick. A tick that is already running still re-posts itself when
        // it finishes.
        handler.removeCallbacks(tick);
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(String currentTime);
    }
}
