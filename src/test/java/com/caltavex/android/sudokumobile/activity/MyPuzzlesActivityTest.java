/*
 * Robolectric tests of the My puzzles screen's tabs: the puzzle list, the statistics, the
 * achievements and the first-visit tutorial. Each test reaches home past the tutorial, creates
 * puzzles with freePuzzle (level, time in ms, hints) and opens the screen with the intent home's
 * My puzzles button starts, or with an explicit opentab extra. Checks run on the flattened texts
 * of the window, so order in the list is compared by index. A save made while the screen shows
 * rebuilds the list later, so those checks poll with waitFor.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.freePuzzle;
import static com.caltavex.android.sudokumobile.AppTestSupport.launchToMainPastTutorial;
import static com.caltavex.android.sudokumobile.AppTestSupport.press;
import static com.caltavex.android.sudokumobile.AppTestSupport.pressText;
import static com.caltavex.android.sudokumobile.AppTestSupport.saveProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyPuzzlesActivityTest {

    /**
     * Texts come in layout order, which lets the tests compare rows by their index.
     */
    private static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** Home's My puzzles button, as the next screen's intent. */
    static Intent myPuzzlesIntent(MainActivity main) {
        // The helper is package-visible, and AchievementsTest opens this screen through it too.
        pressText(main, main.getString(R.string.my_apptitle));
        return AppTestSupport.nextStarted(main);
    }

    @Test
    public void puzzlesTabListsPuzzlesShowsResultsAndOpensACurrentOne() {
        MainActivity main = launchToMainPastTutorial();
        // With a time of 0 the puzzle stays current (0%, 0:00). The one at 200000 ms with 1 hint
        // is finished, and its result shows as 3:20 with Hints 1.
        int current = freePuzzle(1, 0, 0);
        freePuzzle(2, 200000, 1);
        MyPuzzlesActivity my = AppTestSupport.open(MyPuzzlesActivity.class, myPuzzlesIntent(main));
        List<String> texts = texts(my);
        assertTrue(texts.toString(), texts.containsAll(List.of("Current puzzles", "Progress: 0% · Time: 0:00", "Finished puzzles", "Tap to see the result")));
        // Level 1 is listed above Level 2.
        assertTrue(texts.indexOf("Level 1") < texts.indexOf("Level 2"));

        // A save while the list shows rebuilds it (UserItemsChanged).
        saveProgress(current, 1, 65000, 0, 40, false);
        AppTestSupport.waitFor(() -> texts(my).contains("Progress: 40% · Time: 1:05"));

        pressText(my, "Tap to see the result");
        assertTrue(texts(my).toString(), texts(my).contains("Time: 3:20 · Hints: 1"));
        // Tapping a current row opens the player and makes that puzzle the current item.
        pressText(my, "Level 1");
        assertEquals(PlayerActivity.class.getName(), AppTestSupport.nextStarted(my).getComponent().getClassName());
        assertEquals(current, App.getCurrentItemId());
    }

    @Test
    public void deleteAsksFirstThenRebuildsTheListUntilItIsEmpty() {
        MainActivity main = launchToMainPastTutorial();
        freePuzzle(1, 0, 0);
        freePuzzle(2, 0, 0);
        MyPuzzlesActivity my = AppTestSupport.open(MyPuzzlesActivity.class, myPuzzlesIntent(main));
        String empty = my.getString(R.string.you_dont_have_any_puzzle_to_show_to_play_a_new_game_go_to_the_new_puzzle_screen_and_open_a_new_puzzl);
        for (String level : new String[] {"Level 2", "Level 1"}) {
            // The row is the parent of the level text, and its last child is the delete button.
            ViewGroup row = (ViewGroup) AppTestSupport.findText(my.getWindow().getDecorView(), level).getParent();
            press(row.getChildAt(row.getChildCount() - 1));
            assertTrue(texts(my).contains("Delete this puzzle?"));
            // Cancel keeps the row, and the second press then deletes it.
            pressText(my, my.getString(R.string.dialog_cancel));
            assertTrue(texts(my).contains(level));
            press(row.getChildAt(row.getChildCount() - 1));
            pressText(my, my.getString(R.string.dialog_delete));
            assertFalse(texts(my).contains(level));
        }
        // With both rows gone, no current puzzle is left and the empty message shows.
        assertTrue(App.getCurrentPuzzlesByRecency().isEmpty());
        assertTrue(texts(my).contains(empty));

        // A new puzzle's save rebuilds the list, and the message goes.
        saveProgress(freePuzzle(3, 0, 0), 3, 1000, 0, 10, false);
        AppTestSupport.waitFor(() -> texts(my).contains("Level 3"));
        assertFalse(texts(my).contains(empty));
    }

    @Test
    public void statisticsTabShowsRangesBesideTheGlobalAverages() {
        // Resetting the server leaves only these two puzzles in the averages of all players.
        GameServer.reset();
        launchToMainPastTutorial();
        freePuzzle(1, 120000, 0);
        // Times of 120000 and 240000 ms average to 3:00, and 0 and 2 hints average to 1.0, over 2
        // puzzles. Every range therefore shows the same row.
        freePuzzle(1, 240000, 2);
        // The averages of all players are fetched at start.
        MainActivity main = AppTestSupport.launchToMain();
        AppTestSupport.waitFor(() -> App.getGlobalAverageValues().containsKey("1"));
        MyPuzzlesActivity my = AppTestSupport.open(MyPuzzlesActivity.class,
                new Intent(main, MyPuzzlesActivity.class).putExtra("opentab", "statistics"));
        List<String> texts = texts(my);
        List<String> row = List.of("2", "3:00", "1.0");
        // Each range label is followed by its three cells: count, average time and average hints.
        for (String range : new String[] {"Last 10", "Last 100", "All", "All players"}) {
            int at = texts.indexOf(range);
            assertEquals(texts.toString(), row, texts.subList(at + 1, at + 4));
        }
        // The opentab extra opens the statistics tab directly, so the puzzle list is not shown.
        assertFalse(texts.contains("Current puzzles"));
    }

    @Test
    public void achievementsTabShowsAllWithProgressAndMarksAchievedOnes() {
        MainActivity main = launchToMainPastTutorial();
        freePuzzle(1, 200000, 0);
        MyPuzzlesActivity my = AppTestSupport.open(MyPuzzlesActivity.class, myPuzzlesIntent(main));
        pressText(my, my.getString(R.string.achievements));
        List<String> texts = texts(my);
        // All 24 achievements show a progress fraction.
        assertEquals(24, texts.stream().filter(t -> t.matches("\\d+/\\d+")).count());
        // One fast, hint-free solve marks seven as achieved with a check mark.
        assertEquals(7, Collections.frequency(texts, "\u2713"));
        // Each row reads check mark, name, description and progress, and a locked row has no check
        // mark.
        assertEquals(List.of("\u2713", "First solve", "Solve your first puzzle.", "1/1", "Getting started", "Solve 10 puzzles.", "1/10"),
                texts.subList(texts.indexOf("First solve") - 1, texts.indexOf("First solve") + 6));
        // The last progress is that of the final achievement, which counts the others: 7 of 23.
        assertEquals("7/23", texts.get(texts.size() - 1));
    }

    @Test
    public void firstVisitTutorialWalksTheTabsAndOffersRegistration() {
        MainActivity main = launchToMainPastTutorial();
        // Skipping home's tutorial skipped them all; this user has not seen this one.
        SudokuSettings.showMyPuzzleTutorial = true;
        // The flag is saved so the screen reads it when it opens.
        SudokuSettings.saveSettings();
        MyPuzzlesActivity my = AppTestSupport.open(MyPuzzlesActivity.class, myPuzzlesIntent(main));
        String[] steps = {my.getString(R.string.tutorial_mypuzzles_tab), my.getString(R.string.tutorial_statistics_tab),
                my.getString(R.string.tutorial_achievements_tab), my.getString(R.string.tutorial_my_puzzles_create_account_body)};
        AppTestSupport.waitFor(() -> texts(my).contains(steps[0]));
        for (int i = 1; i < steps.length; i++) {
            // Tapping each bubble moves on to the next step.
            pressText(my, steps[i - 1]);
            assertTrue(texts(my).contains(steps[i]));
        }
        // The last step's button opens the register dialog.
        pressText(my, my.getString(R.string.tutorial_my_puzzles_create_account_button));
        assertTrue(texts(my).contains(my.getString(R.string.dialog_register_title)));
        pressText(my, my.getString(R.string.dialog_cancel));
        pressText(my, my.getString(R.string.credits)); // a tap beside the button ends the tutorial
        assertFalse(texts(my).contains(steps[3]) || SudokuSettings.showMyPuzzleTutorial);
    }
}
