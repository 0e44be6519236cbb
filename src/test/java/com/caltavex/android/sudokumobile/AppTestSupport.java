package com.caltavex.android.sudokumobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.activity.MainActivity;
import com.caltavex.android.sudokumobile.activity.StartActivity;
import com.caltavex.android.sudokumobile.model.Sudoku;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
    public static void drainServerCalls() {
        try {
            java.lang.reflect.Field worker = App.class.getDeclaredField("worker");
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

    /** Home after the first start's tutorial has been skipped. */
    public static MainActivity launchToMainPastTutorial() {
        MainActivity main = launchToMain();
        String skip = main.getString(R.string.skip_tutorial);
        waitFor(() -> shows(main, skip));
        tapText(main, skip);
        return main;
    }

    /** The settings the app keeps in its preferences file. */
    public static SharedPreferences savedSettings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("caltavex_settings", Context.MODE_PRIVATE);
    }

    /** Takes the device off the network as the system reports it; the returned task puts it back. */
    public static Runnable goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** A free puzzle of the level; solved in solvedMs with the hints when solvedMs > 0. */
    public static int freePuzzle(int level, long solvedMs, int hints) {
        int id = App.GetItemFromFreeStock(100 + level, "" + level, "");
        if (solvedMs > 0)
            saveProgress(id, level, solvedMs, hints, 100, true);
        return id;
    }

    /** Saves the puzzle's progress as the board does. */
    public static void saveProgress(int id, int level, long ms, int hints, int progress, boolean solved) {
        Sudoku sudoku = new Sudoku();
        sudoku.setId(id);
        sudoku.level = "" + level;
        sudoku.setTimePlayed(ms);
        sudoku.setHintsUsedCount(hints);
        sudoku.setHasUsedHints(hints > 0);
        App.saveProgress(sudoku, progress, solved);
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

    /** The view that shows this text on the activity's screen; fails when none does. */
    private static View viewShowing(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\" among " + texts(activity.getWindow().getDecorView()));
        return view;
    }

    /** Taps the view that shows this text on the activity's screen. */
    public static void tapText(Activity activity, String text) {
        tap(viewShowing(activity, text));
    }

    /** Whether a visible view on the activity's screen shows exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    public static boolean shows(Activity activity, int stringId) {
        return shows(activity, activity.getString(stringId));
    }

    /** A finger on the screen where the view is: the window gives the touch to whatever view lies on top there. */
    public static void press(View view) {
        idle(100); // lets a rebuilt screen be laid out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Presses the view that shows this text on the activity's screen. */
    public static void pressText(Activity activity, String text) {
        press(viewShowing(activity, text));
    }

    /** Hands each view added later to the screen's main layout (a dialog, a toast, an effect) to the consumer. */
    public static void watchAddedViews(Activity activity, Consumer<View> added) {
        ((ViewGroup) activity.findViewById(R.id.generic_main)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                added.accept(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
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
