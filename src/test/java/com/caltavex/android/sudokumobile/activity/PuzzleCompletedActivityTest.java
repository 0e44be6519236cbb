/*
 * Opens PuzzleCompletedActivity with the timer, level and hint extras that the player passes on a
 * solve, then checks the screen's texts, images, animation and vibration, and where its buttons
 * lead. One test covers sharing: offline it shows an error, online it opens a share page and
 * records an achievement. Another test records finished puzzles and walks the rating prompt
 * through its saved states, leading to either a mail to support or the store page. Settings,
 * including the static ratingState, carry between screens opened in one test.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.press;
import static com.caltavex.android.sudokumobile.AppTestSupport.pressText;
import static com.caltavex.android.sudokumobile.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * No qualifiers are set here, so these tests use Robolectric's default device.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleCompletedActivityTest {

    /** Opens the solved screen with the extras PlayerActivity.puzzleCompleted passes; the rating check runs meanwhile. */
    private static PuzzleCompletedActivity openSolved(Activity from, long timePlayed, String level, int hints) {
        // The extras use the keys the activity reads: timervalue in milliseconds, difficulty as
        // the level text, and hintsused as a count.
        Intent intent = new Intent(from, PuzzleCompletedActivity.class);
        intent.putExtra("timervalue", timePlayed);
        intent.putExtra("difficulty", level);
        intent.putExtra("hintsused", hints);
        return AppTestSupport.open(PuzzleCompletedActivity.class, intent);
    }

    /** The image view showing the drawable (as image, or as background when background is set). */
    private static ImageView image(View view, int drawableId, boolean background) {
        // A match compares the resource id the drawable was created from, read through its
        // Robolectric shadow; the search goes depth-first and returns null when nothing matches.
        if (view instanceof ImageView) {
            Drawable d = background ? view.getBackground() : ((ImageView) view).getDrawable();
            if (d != null && shadowOf(d).getCreatedFromResId() == drawableId)
                return (ImageView) view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = image(((ViewGroup) view).getChildAt(i), drawableId, background);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void showsTheResultsAndItsButtonsLeadOn() {
        MainActivity main = AppTestSupport.launchToMain();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so the screen shows "1:02:05".
        PuzzleCompletedActivity done = openSolved(main, 3725000, "4", 2);
        assertTrue(AppTestSupport.texts(done.getWindow().getDecorView()).containsAll(Arrays.asList(
                done.getString(R.string.endscreen_congratulations), done.getString(R.string.You_solved_the_puzzle),
                "4", "1:02:05", "2", done.getString(R.string.shared_crosspromo_homescreen_cta))));
        assertNotNull(image(done.getWindow().getDecorView(), R.drawable.gameover_star_level, false));
        AnimationDrawable sumo = (AnimationDrawable) image(done.getWindow().getDecorView(), R.drawable.sumo, true).getBackground();
        Vibrator vibrator = done.getSystemService(Vibrator.class);
        assertTrue(sumo.isRunning());
        // While the screen shows, the sumo animation runs and the device vibrates; leaving through
        // Home stops both.
        assertTrue(shadowOf(vibrator).isVibrating());

        pressText(done, done.getString(R.string.home));
        assertFalse(sumo.isRunning());
        assertFalse(shadowOf(vibrator).isVibrating());
        AppTestSupport.open(MainActivity.class, AppTestSupport.nextStarted(done));
        assertTrue(done.isFinishing());

        // Sound off: no vibration.
        Settings.setSoundEnabled(false);
        // 125000 ms is 125 s, which is shown as "2:05"; with sound off, the screen doesn't
        // vibrate.
        done = openSolved(main, 125000, "4", 0);
        assertTrue(AppTestSupport.texts(done.getWindow().getDecorView()).contains("2:05"));
        assertFalse(shadowOf(vibrator).isVibrating());
        pressText(done, done.getString(R.string.new_puzzle));
        AppTestSupport.open(NewPuzzleActivity.class, AppTestSupport.nextStarted(done));

        done = openSolved(main, 125000, "4", 0);
        pressText(done, done.getString(R.string.button_title_statistics));
        Intent stats = AppTestSupport.nextStarted(done);
        // Statistics opens the puzzles screen with the extra that selects its statistics tab.
        assertEquals("statistics", stats.getStringExtra("opentab"));
        AppTestSupport.open(MyPuzzlesActivity.class, stats);

        // Back goes home.
        done = openSolved(main, 125000, "4", 0);
        // Back finishes the screen, just as the Home button does.
        done.onBackPressed();
        assertTrue(done.isFinishing());
    }

    @Test
    public void sharingOpensTheNetworksSharePageAndCountsAsShared() {
        MainActivity main = AppTestSupport.launchToMain();
        PuzzleCompletedActivity done = openSolved(main, 125000, "4", 0);
        View decor = done.getWindow().getDecorView();

        // Offline: the internet error, the screen stays, Back closes the error only.
        Runnable backOnline = AppTestSupport.goOffline();
        // goOffline cuts the connection and returns a Runnable that restores it.
        press(image(decor, R.drawable.button_facebook, false));
        assertTrue(shows(done, R.string.dialog_no_internet_title));
        assertNull(shadowOf(done).getNextStartedActivity());
        done.onBackPressed();
        assertFalse(shows(done, R.string.dialog_no_internet_title));
        // Back closes only the error dialog, and no share is recorded.
        assertFalse(done.isFinishing());
        assertFalse(App.getUserData().getAchievementData().hasSharedResult());

        backOnline.run();
        press(image(decor, R.drawable.button_facebook, false));
        Uri page = AppTestSupport.nextStarted(done).getData();
        assertEquals("www.facebook.com", page.getHost());
        // The share page carries a message with the level and the formatted time in its query
        // parameter.
        assertEquals("I solved a level 4 Sudoku in 2:05!", page.getQueryParameter("quote"));
        assertTrue(done.isFinishing());
        assertTrue(App.getUserData().getAchievementData().hasSharedResult());

        done = openSolved(main, 125000, "4", 0);
        // The second network's page uses a different host and parameter, and its message puts a
        // hashtag on the game's name.
        press(image(done.getWindow().getDecorView(), R.drawable.button_twitter, false));
        page = AppTestSupport.nextStarted(done).getData();
        assertEquals("twitter.com", page.getHost());
        assertEquals("I solved a level 4 #Sudoku in 2:05!", page.getQueryParameter("text"));

        // The share is kept and unlocks achievement 15 on the next start.
        AppTestSupport.launchToMain();
        // The saved share is checked on the next launch, and index 14 is the fifteenth
        // achievement.
        assertTrue(App.getAchievements().get(14).isAchievedByUser());
    }

    /** Records finished puzzles as the board does when one is solved, two of each level from 1 on. */
    private static void finishPuzzles(int count) {
        // The level is half the finished count plus one, so counts 0 and 1 give level 1 and counts
        // 2 and 3 give level 2: two puzzles per level.
        for (int i = 0; i < count; i++)
            AppTestSupport.freePuzzle(App.getUserData().getFinishedPuzzles().size() / 2 + 1, 60000, 0);
    }

    private static int savedRatingState() {
        // The value is -1 when the rating state has never been saved.
        return AppTestSupport.savedSettings().getInt("ratingstate", -1);
    }

    @Test
    public void ratingPromptEveryThirdPuzzleLeadsToMailOrStore() {
        MainActivity main = AppTestSupport.launchToMain();
        finishPuzzles(3);
        // Offline: no prompt.
        Runnable backOnline = AppTestSupport.goOffline();
        // Three puzzles are finished, but offline the prompt is held back and the state stays at
        // 0.
        PuzzleCompletedActivity done = openSolved(main, 60000, "2", 0);
        assertFalse(shows(done, R.string.dialog_opinion_title));
        assertEquals(0, Settings.ratingState);

        // Third puzzle: do you like it? No leads to a mail to support.
        backOnline.run();
        done = openSolved(main, 60000, "2", 0);
        assertTrue(shows(done, R.string.dialog_opinion_title));
        // Online, the same count brings up the opinion question and saves state 1.
        assertEquals(1, savedRatingState());
        AppTestSupport.tapText(done, done.getString(R.string.dialog_no));
        AppTestSupport.tapText(done, done.getString(R.string.dialog_contact_button));
        Intent mail = AppTestSupport.nextStarted(done);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals(1, savedRatingState());
        // With state 1 saved after the mail, the next solve doesn't ask again.
        assertFalse(shows(openSolved(main, 60000, "2", 0), R.string.dialog_opinion_title));

        // As on a fresh install: yes leads to the rating, later re-arms the prompt.
        Settings.ratingState = 0;
        // Setting the static state back to 0 makes the next solve ask again, as on a fresh
        // install.
        done = openSolved(main, 60000, "2", 0);
        AppTestSupport.tapText(done, done.getString(R.string.dialog_yes));
        AppTestSupport.tapText(done, done.getString(R.string.dialog_later));
        assertEquals(2, savedRatingState());
        finishPuzzles(1);
        done = openSolved(main, 60000, "2", 0);
        assertFalse(shows(done, R.string.dialog_rate_title));
        // Later saves state 2; one more finished puzzle (four in all) shows no rating dialog and
        // brings the state back to 0, so the prompt can return.
        assertEquals(0, savedRatingState());

        // Sixth puzzle: straight to the rating, which opens the store page.
        finishPuzzles(2);
        done = openSolved(main, 60000, "3", 0);
        assertFalse(shows(done, R.string.dialog_opinion_title));
        // At six finished puzzles the prompt goes straight to the rating, with no opinion
        // question, and saves state 1 again.
        assertEquals(1, savedRatingState());
        AppTestSupport.tapText(done, done.getString(R.string.dialog_rate_now));
        Intent store = AppTestSupport.nextStarted(done);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate now opens the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + done.getPackageName(), store.getDataString());
    }
}
