/*
 * Runs PlayerActivity under Robolectric, using helpers from SudokuControllerTest to start the
 * player, reach its controller's Sudoku and enter digits, notes and footer actions. The first test
 * solves a first puzzle cell by cell, then checks the extras passed to the end screen, the
 * finished puzzle record, the achievements and the time shown. The second test makes progress and
 * leaves the screen through its lifecycle so the game is saved. It then reopens the game through
 * home's Continue and checks that everything came back, before asking for a reset. App's saved
 * puzzle and user data link the two halves.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.texts;
import static com.caltavex.android.sudokumobile.controller.SudokuControllerTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.model.Sudoku;
import com.caltavex.android.sudokumobile.model.SudokuCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayerActivityTest {

    @Test
    public void firstPuzzleTeachesTheKeysIsSolvedByTouchAndOpensTheEndScreen() {
        PlayerActivity a = play(true).get();
        int id = App.getCurrentItemId();
        Sudoku s = ctl(a).getSudoku();
        AppTestSupport.idle(1000);

        // The tutorial shows the number keys, then the help keys; the clock waits until it ends.
        View overlay = a.getMainView().getChildAt(a.getMainView().getChildCount() - 1);
        assertTrue(texts(a.getMainView()).contains(a.getString(R.string.tutorial_player_number_keys)));
        // While the tutorial runs the header shows only the level; once the tutorial ends the
        // clock appears at "0:00".
        assertEquals(Collections.singletonList("1"), texts(a.headerView));
        AppTestSupport.tap(overlay);
        assertTrue(texts(a.getMainView()).contains(a.getString(R.string.tutorial_player_help_keys)));
        AppTestSupport.tap(overlay);
        assertFalse(SudokuSettings.showPlayerTutorial);
        assertEquals(Arrays.asList("1", "0:00"), texts(a.headerView));

        // The givens fade in until all show; then every open cell gets its number, number by number.
        AppTestSupport.waitFor(() -> {
            // Cell i is at column i % 9 and row i / 9, so i = 10 is cell (1, 1); the wait ends
            // only when none of the 81 cells still hides its value.
            for (int i = 0; i < 81; i++)
                if (s.grid.cellAt(i % 9, i / 9).hideValue)
                    return false;
            return true;
        });
        // Entering the open cells digit by digit, from 1 to 9, fills the whole grid; the last
        // entry solves the puzzle and starts the end screen.
        for (int d = 1; d <= 9; d++)
            for (SudokuCell c : openCells(s))
                if (digit(c) == d)
                    enter(a, c, d);

        Intent next = AppTestSupport.nextStarted(a);
        long time = next.getLongExtra("timervalue", 0);
        assertEquals("1", next.getStringExtra("difficulty"));
        assertEquals(0, next.getIntExtra("hintsused", -1));
        PuzzleHeader header = App.getUserData().getFinishedPuzzles().get(id);
        // The recorded time must be above zero and no more than the timer value passed to the end
        // screen.
        assertTrue(header.isSolved() && header.getTimePlayed() > 0 && header.getTimePlayed() <= time);
        assertEquals("1", header.getLevel());
        AchievementData achieved = App.getUserData().getAchievementData();
        assertEquals(1, achieved.getNrPuzzlesSolved());
        assertTrue(achieved.getLevelsSolved().contains("1"));
        // All four achievements hold because the run used no hints, notes or corrections and took
        // only test time.
        assertTrue(achieved.hasSolvedPuzzleWithoutHints() && achieved.hasSolvedPuzzleWithoutNotes()
                && achieved.hasSolvedWithoutCorrections() && achieved.hasSolvedWithin5Minutes());

        PuzzleCompletedActivity done = AppTestSupport.open(PuzzleCompletedActivity.class, next);
        // The end screen shows the time formatted by Helper.GetTimespanString.
        assertTrue(texts(done.getWindow().getDecorView()).contains(Helper.GetTimespanString(time)));
    }

    @Test
    public void leavingSavesTheGameContinueRestoresItAndResetStartsOver() {
        // The controller is kept so the test can drive pause, stop and destroy on the activity
        // itself.
        ActivityController<PlayerActivity> player = play(false);
        PlayerActivity a = player.get();
        int id = App.getCurrentItemId();
        List<SudokuCell> open = openCells(ctl(a).getSudoku());
        // The three open cells are handled differently: c0 gets its right digit, c1 gets the note
        // 4 through the notes key, and c2 is solved by the hint in footer slot 3.
        SudokuCell c0 = open.get(0), c1 = open.get(1), c2 = open.get(2);
        enter(a, c0, digit(c0));
        tap(a, cell(a, c1));
        tap(a, key(a, 4, true));
        tap(a, cell(a, c2));
        tap(a, footer(a, 3));
        AppTestSupport.tapText(a, a.getString(R.string.dialog_hint_solve_cells));

        // Back leaves the screen; its pause saves the game with its time, and the progress on the user's puzzle.
        AppTestSupport.tap(a.headerView.findViewById(112));
        // The save happens when the activity pauses; the loaded Sudoku and the user's puzzle
        // header must then agree on time and progress.
        player.pause().stop().destroy();
        Sudoku saved = (Sudoku) App.LoadPuzzle(id);
        PuzzleHeader header = App.getUserData().getCurrentPuzzle(id);
        assertTrue(saved.getTimePlayed() > 0);
        assertEquals(saved.getTimePlayed(), header.getTimePlayed());
        assertEquals(saved.GetFilledPercentage(), header.getProgress());
        // The progress is above zero because c0 and c2 were filled.
        assertTrue(header.getProgress() > 0);

        // Started again, home's Continue opens it as it was left.
        MainActivity main = AppTestSupport.launchToMainPastTutorial();
        AppTestSupport.pressText(main, main.getString(R.string._continue));
        PlayerActivity b = AppTestSupport.open(PlayerActivity.class, AppTestSupport.nextStarted(main));
        Sudoku s = ctl(b).getSudoku();
        assertEquals(c0.value, s.grid.cellAt(c0.x, c0.y).filledValue);
        assertEquals(c2.value, s.grid.cellAt(c2.x, c2.y).filledValue);
        assertEquals(Collections.singletonList(4), s.grid.cellAt(c1.x, c1.y).notes);
        assertEquals(saved.getTimePlayed(), s.getTimePlayed());
        // The hint used on c2 was saved with the game.
        assertEquals(1, s.getHintsUsedCount());
        assertEquals(2, texts(b.headerView).size());
        Settings.setShowTimer(false);
        AppTestSupport.idle(1000);
        // With the timer turned off, idling removes the clock from the header and leaves only the
        // level.
        assertEquals(Collections.singletonList("1"), texts(b.headerView));

        // Reset asks first; its OK starts over from the givens and keeps the counters.
        show(b);
        tap(b, footer(b, 2));
        AppTestSupport.tapText(b, b.getString(R.string.dialog_cancel));
        // Cancel leaves the board as it was, so c0 keeps its digit.
        assertEquals(c0.value, s.grid.cellAt(c0.x, c0.y).filledValue);
        tap(b, footer(b, 2));
        AppTestSupport.tapText(b, b.getString(R.string.dialog_reset));
        Sudoku again = ctl(b).getSudoku();
        // After the reset, every cell that was open is empty again and has no notes, while the
        // counters keep the one hint and the one note used before.
        assertEquals(openCells(again).size(), open.size());
        for (SudokuCell c : openCells(again))
            assertTrue(c.filledValue == null && c.notes.isEmpty());
        assertEquals(1, again.getHintsUsedCount());
        assertEquals(1, again.getNotesUsedCount());
    }
}
