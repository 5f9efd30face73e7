/*
 * Drives the app under Robolectric the way a launch from the home screen would, and gives the
 * tests shared helpers. start() builds MainActivity from the package's launch Intent, then builds
 * each activity that was started, in turn. Between those steps it advances the paused main looper
 * so that delayed work comes due. idle moves the looper clock, and waitFor alternates real sleeps
 * with looper time so that work posted from other threads gets delivered. next builds the activity
 * that an Intent was sent to, and screen flattens the visible view tree into text for assertions.
 */
package com.zenvonia.BaseESNApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app from its launcher as Android would, and reads what a screen shows. */
public class AppRunner {
    /**
     * All three are set by start() in launch order, and a second start() replaces them with fresh
     * activities.
     */
    public MainActivity main;
    public StartupActivity splash;
    public CamListActivity list;

    /** The launcher Intent's activity, splash, startInit after 50 ms, the list under the splash, the splash gone after 3 s. */
    public AppRunner start() {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // getNextStartedActivity removes the Intent it returns from the queue, so each later read
        // returns the following Intent.
        splash = Robolectric.buildActivity(StartupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Gives the splash 50 ms of looper time; the list's Intent is then read from main's queue,
        // not from the splash's.
        idle(50);
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        list = Robolectric.buildActivity(CamListActivity.class, listIntent).setup().get();
        // After these 3 s the splash is expected to be finishing, which AppStartTest asserts.
        idle(3000);
        return this;
    }

    /**
     * Runs every main-looper task due within ms; idle(0) runs only tasks that are already due.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the UI thread while the stand-in's thread answers, until the condition holds (5 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Runs at most 250 rounds of 20 ms real sleep plus 10 ms looper time, about 5 s of wall
        // clock and 2.5 s of looper time. The sleep lets other threads post their results, and the
        // idle delivers them.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the final check below still decides the
                // result.
                break;
            }
            idle(10);
        }
        // Checked once more so that a condition met during the last idle counts.
        return condition.getAsBoolean();
    }

    /**
     * Returns null when nothing was started or when the next started Intent targets another class;
     * in either case that Intent has already been taken from the queue.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || !intent.getComponent().getClassName().equals(cls.getName())
                ? null : Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The visible texts of a screen, list rows included, one per line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), sb, "  ");
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            // Rows are taken from the adapter rather than from child views, so every row is dumped
            // even if none has been laid out; the measure and layout give the list fixed bounds
            // first.
            av.measure(0, 0);
            av.layout(0, 0, 1080, 1920);
            for (int i = 0; i < av.getCount(); i++) {
                // A null convert view makes a fresh row on each call, and its texts are indented
                // under a label such as "row 0:".
                View row = av.getAdapter().getView(i, null, av);
                sb.append(indent).append("row ").append(i).append(":\n");
                dump(row, sb, indent + "  ");
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb, indent);
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Buttons and edit fields are TextViews, so their texts appear too; empty texts leave
            // no line.
            sb.append(indent).append(((TextView) v).getText()).append('\n');
        }
    }
}
