/*
 * Helpers for Robolectric tests that drive the app's screens. settle and waitFor advance the main
 * looper so that posted and delayed work runs. next turns the last intent an activity started into
 * a live activity. The text overloads flatten a view tree into bracketed strings that tests
 * compare exactly or search with contains. dialog finds a shown dialog fragment, and row forces a
 * layout so a RecyclerView has view holders. The class keeps no state of its own; every method
 * works on the single main looper that the whole test shares.
 */
package com.zalredor.drivingrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Test support: runs the main looper, follows started activities and reads what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs everything posted to the main thread, including what is due within the next seconds. */
    public static void settle() {
        // idleFor moves the paused looper's clock forward by two seconds, so messages posted with
        // a delay of up to two seconds also run; anything due later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds (the app's network calls run on other threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, because the condition depends on background threads
        // that looper time does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle() runs only what is due now and leaves the clock where it is; the sleep after
            // it gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final settle lets delayed follow-up work that the condition triggered run before the
        // caller asserts.
        settle();
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the one
        // after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent also fails here; the message then ends in "got null" instead of throwing a
        // NullPointerException.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built from the recorded intent, so its extras reach the new screen just
        // as they would on a device.
        T next = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return next;
    }

    /** The visible texts of a view tree, each in brackets. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // trim drops the space after the last bracket; for example, two TextViews "a" and "b" give
        // "[a] [b]".
        return out.toString().trim();
    }

    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The shown dialog fragment of the given type. */
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A dialog fragment whose getDialog() is null is not currently showing, so an instance
            // still held by the manager after dismissal is skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static String text(DialogFragment dialog) {
        return text(dialog.getDialog().getWindow().getDecorView());
    }

    /** The row view at the position, laid out first (a list in a dialog gets no layout pass here). */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Zero measure specs are UNSPECIFIED; the fixed layout bounds then make the RecyclerView
        // create and bind its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // which makes this line throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void collect(View v, StringBuilder out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so the text of hidden
        // children is never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so their text counts too; an empty text adds
        // nothing, not even empty brackets.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
