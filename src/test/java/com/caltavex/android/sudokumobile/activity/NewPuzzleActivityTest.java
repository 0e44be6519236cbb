/*
 * Drives the new-puzzle screen the way a user reaches it: each test writes the tutorial flags to
 * saved settings, launches to the home screen, taps New puzzle and builds the NewPuzzleActivity
 * from the intent that tap started. Level buttons are then tapped, and the tests check the dialogs
 * shown, the activity started next, and the stock, credits and current puzzles held by App. App's
 * stock and credits stay in place between screens opened in one test, so later steps depend on
 * what earlier taps took or bought. Some tests open the screen again after Back to see what a
 * fresh visit shows.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.model.ParticleEffect;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.sudokumobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every test runs on one fixed screen size and density, which sets the widths that the
 * label-fitting check measures against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewPuzzleActivityTest {

    /** Starts the app with the home tutorial seen, and the new-puzzle tutorial seen unless asked for. */
    private static MainActivity launch(boolean tutorial) {
        // commit() writes the flags before returning, so the launched screens already read them;
        // passing true makes the new-puzzle tutorial run on the first visit.
        savedSettings().edit().putBoolean("showmaintutorial", false).putBoolean("shownewpuzzletutorial", tutorial).commit();
        return launchToMain();
    }

    /** Taps home's New puzzle button and opens the screen it starts. */
    private static NewPuzzleActivity openScreen(MainActivity main) {
        pressText(main, main.getString(R.string.new_puzzle));
        // nextStarted gives the intent that the home tap started, and open builds the new-puzzle
        // activity from it.
        return open(NewPuzzleActivity.class, nextStarted(main));
    }

    /**
     * A level's button is the view group with id 200 plus the level, so level 12 is id 212; child
     * 0 takes the tap and child 1 is the price label that the stock test reads.
     */
    private static ViewGroup button(NewPuzzleActivity screen, int level) {
        return (ViewGroup) screen.findViewById(200 + level);
    }

    private static void tapLevel(NewPuzzleActivity screen, int level) {
        tap(button(screen, level).getChildAt(0));
    }

    /**
     * Sold-out levels and levels the user can't afford are refused with this same message.
     */
    private static String denied(Activity a) {
        return a.getString(R.string.you_dont_have_enough_credits_to_buy_this_item_you_can_buy_new_credits_in_the_buy_credits_screen);
    }

    @Test
    public void aLevelWithFreeStockHandsOutAFreePuzzleAndOpensThePlayer() {
        NewPuzzleActivity screen = openScreen(launch(false));
        assertFalse(screen.isDialogOpen());
        // At the start level 3 still has two free puzzles, and the footer shows the starting 250
        // credits.
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("2 free left", "70 credits", "120 credits", "250")));

        tapLevel(screen, 3);
        assertEquals(PlayerActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Taking the free level-3 puzzle leaves one of the two, and the credits stay at 250
        // because nothing was charged.
        assertEquals(1, App.getFreeStock().getStockCountForItemType(103));
        PuzzleHeader puzzle = App.getCurrentPuzzlesByRecency().get(0);
        assertEquals("3", puzzle.getLevel());
        assertEquals(puzzle.getPuzzleId(), App.getCurrentItemId());
        assertEquals(250, App.getUserData().getCredits());
    }

    @Test
    public void buyingChargesThePriceCountsTheFooterDownAndOpensThePlayer() {
        NewPuzzleActivity screen = openScreen(launch(false));
        // The footer is found by its starting text "250", and the watcher records every text it
        // shows, so the values it passes through while counting down can be checked.
        TextView footerCredits = (TextView) findText(screen.getWindow().getDecorView(), "250");
        List<String> shown = new ArrayList<>();
        footerCredits.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // Cancel releases the screen: the next tap asks again.
        tapLevel(screen, 12);
        // Level 12 costs 120 credits, so the first tap only asks for confirmation before anything
        // is charged.
        assertTrue(shows(screen, R.string.dialog_buy_confirm_title));
        tapText(screen, screen.getString(R.string.dialog_cancel));
        assertFalse(screen.isDialogOpen());
        tapLevel(screen, 12);
        // A one-element array lets the lambda set the flag when a ParticleEffect view is added
        // during the purchase.
        boolean[] coins = new boolean[1];
        watchAddedViews(screen, child -> coins[0] |= child instanceof ParticleEffect);
        tapText(screen, screen.getString(R.string.dialog_buy));

        // The charge is made at once: 250 − 120 = 130. The footer only reaches 130 later, which is
        // why the test waits for it.
        assertEquals(130, App.getUserData().getCredits());
        assertTrue(coins[0]);
        waitFor(() -> "130".equals(footerCredits.getText().toString()));
        // At least one value strictly between 250 and 130 must have been shown, which proves the
        // footer counted down instead of jumping straight to 130.
        assertTrue(shown.stream().anyMatch(s -> Integer.parseInt(s) > 130 && Integer.parseInt(s) < 250));
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.views_level, "12")));

        // The bought puzzle is the newest current puzzle and becomes the current item that the
        // player opens.
        assertEquals(PlayerActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        PuzzleHeader puzzle = App.getCurrentPuzzlesByRecency().get(0);
        assertEquals("12", puzzle.getLevel());
        assertEquals(puzzle.getPuzzleId(), App.getCurrentItemId());
        AchievementData data = App.getUserData().getAchievementData();
        assertTrue(data.hasPurchasedTwelveStarPuzzle());
        assertEquals(1, data.getPuzzlesPurchased());
    }

    @Test
    public void aSoldOutLevelOrTooFewCreditsIsDeniedAndLowCreditsAreRemindedOnce() {
        MainActivity main = launch(false);
        // Level 12 sold out: a tap on its (grey) button is denied.
        App.getStock().setStockCountForItemType(112, 0);
        // The stock is emptied before the screen opens, so the level-12 button is built from the
        // sold-out count.
        NewPuzzleActivity screen = openScreen(main);
        tapLevel(screen, 12);
        assertTrue(shows(screen, denied(screen)));
        tapText(screen, screen.getString(R.string.dialog_ok));
        // Back closes this screen, so the next openScreen builds a new one that reads the reduced
        // credits.
        screen.onBackPressed();

        // 40 credits left: the reminder shows once, then a 70-credit level is denied without a charge.
        App.GetItemFromStock(111, "11", "");
        // Taking levels 11 and 10 from the paid stock charges both, bringing 250 down to the 40
        // credits checked below.
        App.GetItemFromStock(110, "10", "");
        screen = openScreen(main);
        assertTrue(shows(screen, R.string.dialog_remind_credits_title));
        // Showing the reminder clears its saved flag, which is why the later visit opens with no
        // dialog.
        assertFalse(savedSettings().getBoolean("showlowcreditswarning", true));
        tapText(screen, screen.getString(R.string.dialog_later));
        tapLevel(screen, 7);
        assertTrue(shows(screen, denied(screen)));
        assertEquals(40, App.getUserData().getCredits());
        // A refused tap starts no activity and leaves the 40 credits as they were.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed();
        screen = openScreen(main);
        assertFalse(screen.isDialogOpen());
    }

    @Test
    public void anUnfinishedPuzzleOfTheLevelIsOfferedToContinueOrANewOneIsTaken() {
        MainActivity main = launch(false);
        // A free level-1 puzzle is taken outside the screen so that an unfinished one of that
        // level exists; old keeps its id.
        int old = App.GetItemFromFreeStock(101, "1", "");
        NewPuzzleActivity screen = openScreen(main);
        tapLevel(screen, 1);
        assertTrue(shows(screen, R.string.dialog_remind_puzzle_title));
        tapText(screen, screen.getString(R.string.dialog_continue));
        assertEquals(PlayerActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(old, App.getCurrentItemId());
        // Continue reopens the existing puzzle and adds no new current puzzle.
        assertEquals(1, App.getUserData().getCurrentPuzzlesSize());

        screen = openScreen(main);
        tapLevel(screen, 1);
        tapText(screen, screen.getString(R.string.dialog_new_puzzle));
        assertEquals(PlayerActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // New puzzle adds a second current puzzle and takes the last free level-1 puzzle, so two
        // takes bring the free stock from 2 to 0.
        assertEquals(2, App.getUserData().getCurrentPuzzlesSize());
        assertEquals(0, App.getFreeStock().getStockCountForItemType(101));
        assertTrue(App.getCurrentItemId() != old);
    }

    @Test
    public void stockChangesRelabelTheButtonsAndLabelsShrinkToFit() {
        NewPuzzleActivity screen = openScreen(launch(false));
        TextView label = (TextView) button(screen, 1).getChildAt(1);
        App.GetItemFromFreeStock(101, "1", "");
        // Idling lets the screen pick up the stock change and relabel the button; with one free
        // puzzle left it reads "1 free left".
        idle(100);
        assertEquals("1 free left", label.getText().toString());
        App.GetItemFromFreeStock(101, "1", "");
        idle(100);
        // Once the free stock is gone, the label falls back to the level's price.
        assertEquals("10 credits", label.getText().toString());

        // A text too long for the level bar shrinks until it fits.
        TextView bar = screen.findViewById(11);
        // The starting text size is kept so the test can show that the long text made it smaller.
        float size = bar.getTextSize();
        bar.setText("Choose the difficulty of your next puzzle from the twelve levels below");
        idle(100);
        assertTrue(bar.getTextSize() < size);
        // The text fits when its measured width is no wider than the view's width minus its left
        // and right padding.
        assertTrue(bar.getPaint().measureText(bar.getText().toString()) <= bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    /** The view showing this text, shown or not (the drawer shows its side bar only once drawn open). */
    private static View withText(View view, String text) {
        // The search goes depth-first from the given view and returns the first TextView whose
        // text matches, shown or hidden; it returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theTutorialRunsOnTheFirstVisitAndFromTheSideBarAndIsSavedAsSeen() {
        NewPuzzleActivity screen = openScreen(launch(true));
        // Because the flag was set to true, the introduction shows on this first visit; the
        // two-second idle lets it settle before the first tap.
        waitFor(() -> shows(screen, R.string.tutorial_newpuzzle_introduction));
        idle(2000);
        // Each tap moves on one step; the tap after the last text ends it.
        View main = screen.findViewById(R.id.generic_main);
        // These three texts follow the introduction in this order, and each tap on the main view
        // must show the next one.
        for (int text : new int[] {R.string.tutorial_newpuzzle_free_puzzels, R.string.tutorial_newpuzzle_credits_needed,
                R.string.tutorial_newpuzzle_credits_remaining}) {
            tap(main);
            waitFor(() -> shows(screen, text));
        }
        // A fourth tap ends the tutorial: the skip button goes and the flag is saved as false.
        tap(main);
        assertFalse(shows(screen, R.string.skip_tutorial));
        assertFalse(savedSettings().getBoolean("shownewpuzzletutorial", true));

        tap(screen.findViewById(111));
        // The view with id 111 is tapped first; then the tap goes to the parent of the side bar's
        // tutorial text, because the parent row takes the click.
        tap((View) withText(screen.findViewById(R.id.left_drawer), screen.getString(R.string.views_sidebar_tutorial)).getParent());
        waitFor(() -> shows(screen, R.string.tutorial_newpuzzle_introduction));
        // Skipping saves it as seen again.
        savedSettings().edit().putBoolean("shownewpuzzletutorial", true).commit();
        // The flag was set back to true just before this, so the test proves that skipping saves
        // it as false.
        tapText(screen, screen.getString(R.string.skip_tutorial));
        assertFalse(shows(screen, R.string.skip_tutorial));
        assertFalse(savedSettings().getBoolean("shownewpuzzletutorial", true));
    }
}
