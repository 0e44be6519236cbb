package com.caltavex.android.sudokumobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavex.android.sudokumobile.activity.MainActivity;
import com.caltavex.android.sudokumobile.activity.StartActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Drives the app under Robolectric as the launcher and a finger would; shared by the tests and the start run. */
public class AppTestSupport {

    /** Lets posted work, animations and server callbacks run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given simulated time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the activity has started another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the server stand-in and StartActivity as the launcher would. */
    public static StartActivity startApp() {
        GameServer.ensureStarted();
        drainServerCalls();
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Lets server calls still running from an earlier test end and deliver their callbacks before the next start, so
     * a late answer cannot reach the new start screen. App runs them on one worker thread.
     */
    private static void drainServerCalls() {
        try {
            java.lang.reflect.Field worker = com.caltavex.android.apps.App.class.getDeclaredField("worker");
            worker.setAccessible(true);
            ((java.util.concurrent.ExecutorService) worker.get(null)).submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle(100);
    }

    /** Opens the screen the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getName() + " but got " + intent.getComponent());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    /** Starts the app and opens the home screen as StartActivity asks. */
    public static MainActivity launchToMain() {
        return open(MainActivity.class, nextStarted(startApp()));
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    /** The first visible view under root that shows exactly this text. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A finger's tap on the view: down and up at its centre, then the looper runs. */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Taps the view that shows this text on the activity's screen. */
    public static void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\" among " + texts(activity.getWindow().getDecorView()));
        tap(view);
    }

    /** Draws the activity's window into a PNG under target/. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
