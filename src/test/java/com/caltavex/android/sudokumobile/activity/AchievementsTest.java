/*
 * Robolectric tests of when achievements unlock and who gets their credits. Each test reaches home
 * past the tutorial, adds finished puzzles with freePuzzle (level, time in ms, hints) and then
 * starts an achievement check, either by resuming a screen or by calling
 * MainActivity.AchievementsChanged. Results are read from the achievement flags, the user's
 * credits, the progress strings and the toast names that watchToasts collects. JUnit builds a new
 * instance for each test, so the toasts list starts empty every time. It must be hooked to a
 * screen before that screen resumes, or the first toasts are missed.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.freePuzzle;
import static com.caltavex.android.sudokumobile.AppTestSupport.launchToMainPastTutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.AchievementToast;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.util.SudokuAchievementsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AchievementsTest {

    /** The first lines (names) of the achievement toasts the screen shows, in order. */
    private final List<String> toasts = new ArrayList<>();

    /**
     * Only AchievementToast views are kept. The prefix is cut from their first text, so the list
     * holds bare names that compare directly with List.of("First solve", ...).
     */
    private void watchToasts(Activity activity) {
        AppTestSupport.watchAddedViews(activity, child -> {
            if (child instanceof AchievementToast)
                toasts.add(AppTestSupport.texts(child).get(0).replace("Achievement unlocked: ", ""));
        });
    }

    /**
     * Ids start at 1 but the list starts at 0, so id 16 reads index 15. This relies on
     * getAchievements() being in id order.
     */
    private static Achievement achievement(int id) {
        return App.getAchievements().get(id - 1);
    }

    @Test
    public void aSolveUnlocksOnceOnResumeAndOnlyARegisteredUserIsCredited() {
        MainActivity main = launchToMainPastTutorial();
        freePuzzle(1, 200000, 0);
        // The screen is built only up to postCreate, so watchToasts can hook its window before
        // resume runs the check.
        ActivityController<MyPuzzlesActivity> screen = Robolectric.buildActivity(MyPuzzlesActivity.class,
                MyPuzzlesActivityTest.myPuzzlesIntent(main)).create().start().postCreate(null);
        watchToasts(screen.get());
        screen.resume().visible();
        // One level-1 solve in 200000 ms (3:20) with no hints unlocks these seven, in this order.
        List<String> unlocked = List.of("First solve", "No help needed", "Clear mind", "Flawless", "Lightning", "Quick thinker", "Steady pace");
        AppTestSupport.waitFor(() -> toasts.size() == 7);
        assertEquals(unlocked, toasts);
        // A second resume with a long idle must add no toast, because each achievement unlocks
        // once.
        screen.pause().resume();
        AppTestSupport.idle(10000);
        assertEquals(7, toasts.size());
        // Seven unlocks leave the balance at 250, since this user is not registered and so is not
        // credited.
        assertEquals(250, App.getUserData().getCredits());

        // Registered, the next check (on resume) credits Member once, also on the server.
        boolean[] registered = new boolean[1];
        // The callback sets a one-element array, because the lambda can only capture an
        // effectively final variable.
        App.registerUser("me@example.com", ok -> registered[0] = ok);
        AppTestSupport.waitFor(() -> registered[0]);
        screen.pause().resume();
        // A blocking call for a puzzle nobody owns: returns once the unlock and refresh queued before it are answered.
        App.getPuzzleXml(-1);
        // The eighth toast is achievement 16, the one that registration unlocks.
        AppTestSupport.waitFor(() -> toasts.size() == 8);
        AppTestSupport.idle(10000);
        // Only the registered unlock adds credits: 250 plus what achievement 16 gives.
        int credits = 250 + achievement(16).getCreditsOnUnlock();
        assertEquals(credits, App.getUserData().getCredits());
        // A fresh launch reloads the user data, so an equal balance shows the credit was kept and
        // was not added twice.
        AppTestSupport.launchToMain();
        assertEquals(credits, App.getUserData().getCredits());
        assertTrue(achievement(16).isAchievedByUser() && achievement(1).isAchievedByUser());
    }

    @Test
    public void theDayCountsTakeOnlyPuzzlesFinishedInTheLast24Hours() throws Exception {
        MainActivity main = launchToMainPastTutorial();
        for (int level = 1; level <= 5; level++)
            freePuzzle(level, 200000, 0);
        // The first finished puzzle in iteration order is moved 25 hours back through reflection.
        // That puts it one hour outside the 24-hour window.
        PuzzleHeader oldest = App.getUserData().getFinishedPuzzlesValues().iterator().next();
        Field date = PuzzleHeader.class.getDeclaredField("lastPlayedDate");
        date.setAccessible(true);
        date.set(oldest, new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // Calling the check directly reruns it without a pause and resume.
        main.AchievementsChanged();
        AppTestSupport.idle(5000);
        assertFalse(achievement(9).isAchievedByUser());
        // Four of the five puzzles are still inside the window, so achievement 9 reads 4/5 and
        // stays locked.
        assertEquals("4/5", new SudokuAchievementsUtil().getAchievementProgress(9, false));

        // A sixth puzzle brings the window back to five, which unlocks 9 but not 10.
        freePuzzle(6, 200000, 0);
        main.AchievementsChanged();
        AppTestSupport.idle(5000);
        assertTrue(achievement(9).isAchievedByUser());
        assertFalse(achievement(10).isAchievedByUser());
    }

    @Test
    public void theLastAchievementComesInTheSamePassAsTheLastOfTheOthers() {
        MainActivity main = launchToMainPastTutorial();
        watchToasts(main);
        // Every achievement except 1 and 24 is marked as achieved on the device.
        for (Achievement a : App.getAchievements())
            a.setAchievedByUser(a.getId() != 1 && a.getId() != 24);
        // With 22 of the other 23 achieved, the check must not unlock 24.
        main.AchievementsChanged();
        AppTestSupport.idle(5000);
        assertFalse(achievement(24).isAchievedByUser());

        // This solve earns 1, and the same pass then completes 24. The toasts come in that order,
        // and 24's progress counts the other 23.
        freePuzzle(1, 200000, 0);
        main.AchievementsChanged();
        AppTestSupport.waitFor(() -> toasts.size() == 2);
        assertEquals(List.of("First solve", "Champion"), toasts);
        assertEquals("23/23", new SudokuAchievementsUtil().getAchievementProgress(24, false));
    }
}
