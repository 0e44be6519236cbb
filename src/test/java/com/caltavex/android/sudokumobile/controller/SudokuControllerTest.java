package com.caltavex.android.sudokumobile.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.activity.MainActivity;
import com.caltavex.android.sudokumobile.activity.PlayerActivity;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.model.Sudoku;
import com.caltavex.android.sudokumobile.model.SudokuCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SudokuControllerTest {

    /** Starts the app, takes a free level-1 puzzle as New puzzle does and opens it; shows the board once built. */
    public static ActivityController<PlayerActivity> play(boolean tutorial) {
        MainActivity main = AppTestSupport.launchToMain();
        App.setCurrentItemId(App.GetItemFromFreeStock(101, "1", ""));
        SudokuSettings.showPlayerTutorial = tutorial;
        ActivityController<PlayerActivity> player =
                Robolectric.buildActivity(PlayerActivity.class, new Intent(main, PlayerActivity.class)).setup();
        AppTestSupport.waitFor(() -> player.get().puzzlePlayerView != null && ctl(player.get()) != null);
        show(player.get());
        return player;
    }

    public static SudokuController ctl(PlayerActivity a) {
        return a.puzzlePlayerView.controller;
    }

    private static View panel(PlayerActivity a) {
        return a.puzzlePlayerView.getChildAt(0);
    }

    /** Draws the board as the screen would (Robolectric does not), which lays out its grid and keys. */
    public static void show(PlayerActivity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(panel(a).getWidth(), panel(a).getHeight(), Bitmap.Config.ARGB_8888));
        panel(a).draw(canvas);
    }

    /** A finger on the board: down on the first point, moving over the others, up on the last after ms. */
    public static void touch(PlayerActivity a, long ms, float[]... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++)
            panel(a).dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    points[i][0], points[i][1], 0));
        float[] last = points[points.length - 1];
        panel(a).dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, last[0], last[1], 0));
        AppTestSupport.idle(100);
    }

    public static void tap(PlayerActivity a, float[] point) {
        touch(a, 50, point);
    }

    public static float[] cell(PlayerActivity a, SudokuCell c) {
        RectF grid = ctl(a).gridRect;
        return new float[] {grid.left + (c.x + 0.5f) * ctl(a).cellSize, grid.top + (c.y + 0.5f) * ctl(a).cellSize};
    }

    /** Number key d, or note key d (after the notes icon), sized as the controller sizes them. */
    public static float[] key(PlayerActivity a, int d, boolean note) {
        int w = panel(a).getWidth(), gap = Math.round(w * 0.0111f), size = note ? (w - gap * 9) / 10 : (w - gap * 8) / 9;
        return new float[] {(note ? d : d - 1) * (size + gap) + size / 2f, (note ? ctl(a).notepadY : ctl(a).numpadY) + size / 2f};
    }

    /** Footer key k: 1 undo, 2 reset, 3 hint, 4 erase. */
    public static float[] footer(PlayerActivity a, int k) {
        int h = ctl(a).footerPanelHeight, size = Math.round(h * 0.7f), gap = (panel(a).getWidth() - size * 4) / 5;
        return new float[] {k * gap + (k - 1) * size + size / 2f, ctl(a).footerY + h / 2f};
    }

    /** Selects the cell and taps the number, once a finished number's highlight is over (it swallows input). */
    public static void enter(PlayerActivity a, SudokuCell c, int d) {
        SudokuController ctl = ctl(a);
        AppTestSupport.waitFor(() -> !ctl.isNumberAnimationRunning || ctl.isHighlightfinished);
        tap(a, cell(a, c));
        tap(a, key(a, d, false));
    }

    public static int digit(SudokuCell c) {
        return Integer.parseInt(c.value);
    }

    /** The cells that are not givens, row by row. */
    public static List<SudokuCell> openCells(Sudoku s) {
        List<SudokuCell> cells = new ArrayList<>();
        for (int i = 0; i < 81; i++)
            if (!s.grid.cellAt(i % 9, i / 9).isFixed)
                cells.add(s.grid.cellAt(i % 9, i / 9));
        return cells;
    }

    @Test
    public void inputInBothModesWithNotesEraseAndUndo() {
        PlayerActivity a = play(false).get();
        Sudoku s = ctl(a).getSudoku();
        List<SudokuCell> open = openCells(s);
        SudokuCell c0 = open.get(0), c1 = open.get(1), c2 = open.get(2);

        // Cell first: the number fills the selected cell; the same number again takes it out, a correction.
        enter(a, c0, digit(c0));
        assertEquals(c0.value, c0.filledValue);
        assertFalse(s.hasUsedCorrections());
        tap(a, key(a, digit(c0), false));
        assertNull(c0.filledValue);
        assertTrue(s.hasUsedCorrections());

        // A drag selects several cells; a note key toggles its note in all of them.
        touch(a, 100, cell(a, c0), cell(a, c1), cell(a, c2));
        assertEquals(Arrays.asList(c0, c1, c2), s.selectedCells);
        tap(a, key(a, 4, true));
        for (SudokuCell c : Arrays.asList(c0, c1, c2))
            assertEquals(Collections.singletonList(4), c.notes);
        assertEquals(3, s.getNotesUsedCount());
        tap(a, key(a, 4, true));
        assertTrue(c1.notes.isEmpty());
        tap(a, key(a, 4, true));

        // Erase takes out the values of the selection first, then its notes; undo brings back one step at a time.
        enter(a, c0, digit(c0));
        touch(a, 100, cell(a, c0), cell(a, c1));
        tap(a, footer(a, 4));
        assertNull(c0.filledValue);
        assertEquals(Collections.singletonList(4), c1.notes);
        tap(a, footer(a, 4));
        assertTrue(c0.notes.isEmpty() && c1.notes.isEmpty());
        tap(a, footer(a, 1));
        assertEquals(Collections.singletonList(4), c1.notes);
        tap(a, footer(a, 1));
        assertEquals(c0.value, c0.filledValue);

        // Number first, as the side bar's input mode sets it: a number key, then the cells it goes into.
        SudokuSettings.useDefaultInput = false;
        tap(a, key(a, digit(c2), false));
        tap(a, cell(a, c2));
        assertEquals(c2.value, c2.filledValue);
        tap(a, cell(a, c2));
        assertNull(c2.filledValue);
        tap(a, key(a, 7, true));
        tap(a, cell(a, c2));
        assertTrue(c2.notes.contains(7));
    }

    @Test
    public void theNinthCopyDisablesItsKeyAndALongPressHighlightsANumber() {
        PlayerActivity a = play(false).get();
        SudokuController ctl = ctl(a);
        Sudoku s = ctl.getSudoku();
        int d = digit(openCells(s).get(0));
        List<SudokuCell> missing = new ArrayList<>();
        for (SudokuCell c : openCells(s))
            if (digit(c) == d)
                missing.add(c);
        for (SudokuCell c : missing) {
            assertFalse(s.numpad.getKeys().get(d - 1).isDisabled);
            enter(a, c, d);
        }
        assertTrue(s.numpad.getKeys().get(d - 1).isDisabled);
        assertTrue(missing.get(0).isNumCompleteAnimating);
        // Undo of the ninth copy enables the key again.
        AppTestSupport.waitFor(() -> ctl.isHighlightfinished);
        tap(a, footer(a, 1));
        assertNull(missing.get(missing.size() - 1).filledValue);
        assertFalse(s.numpad.getKeys().get(d - 1).isDisabled);

        // Holding a given highlights the cells that show its number (those of d keep their flag).
        SudokuCell given = s.grid.cellAt(0, 0);
        for (int i = 1; !given.isFixed || digit(given) == d; i++)
            given = s.grid.cellAt(i % 9, i / 9);
        touch(a, 600, cell(a, given));
        for (int i = 0; i < 81; i++) {
            SudokuCell c = s.grid.cellAt(i % 9, i / 9);
            if (c.filledValue != null && digit(c) != d)
                assertEquals(given.value.equals(c.filledValue), c.isNumCompleteAnimating);
        }
    }

    @Test
    public void hintChoicesAndAFullGridWithAWrongValue() {
        PlayerActivity a = play(false).get();
        Sudoku s = ctl(a).getSudoku();
        List<SudokuCell> open = openCells(s);

        // Without a selection the hint offers no cell solving.
        tap(a, footer(a, 3));
        List<String> texts = AppTestSupport.texts(a.getWindow().getDecorView());
        assertTrue(texts.contains(a.getString(R.string.dialog_solve_puzzle)));
        assertFalse(texts.contains(a.getString(R.string.dialog_hint_solve_cells)));
        AppTestSupport.tapText(a, a.getString(R.string.dialog_cancel));

        // Solving the selected cells counts a hint for each.
        touch(a, 100, cell(a, open.get(0)), cell(a, open.get(1)));
        tap(a, footer(a, 3));
        AppTestSupport.tapText(a, a.getString(R.string.dialog_hint_solve_cells));
        assertEquals(open.get(1).value, open.get(1).filledValue);
        assertEquals(2, s.getHintsUsedCount());

        // The grid filled with one wrong number asks what to do.
        for (SudokuCell c : open.subList(2, open.size() - 1))
            c.filledValue = c.value;
        SudokuCell last = open.get(open.size() - 1);
        int wrong = digit(last) % 9 + 1;
        enter(a, last, wrong);
        AppTestSupport.tapText(a, a.getString(R.string.dialog_show_incorrect));
        assertEquals(Collections.singletonList(last), s.selectedCells);
        tap(a, footer(a, 3));
        AppTestSupport.tapText(a, a.getString(R.string.dialog_clear_incorrect));
        assertNull(last.filledValue);
        enter(a, last, wrong);
        AppTestSupport.tapText(a, a.getString(R.string.dialog_solve_puzzle));
        assertEquals(3, AppTestSupport.nextStarted(a).getIntExtra("hintsused", -1));
        assertEquals(3, App.getUserData().getFinishedPuzzles().get(App.getCurrentItemId()).getHintsUsed());
    }
}
