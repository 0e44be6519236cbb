/*
 * Robolectric tests of the home screen: its buttons, the side bar toggles and account, the
 * messages box, the page curl, the first-start tutorial and the order in which back closes things.
 * Most tests reach home the way a launch does: startApp, the intent StartActivity starts, then
 * home(intent), which skips the tutorial when it shows. Taps go through touch, which presses a
 * view and then draws frames, because the drawer only moves while it is drawn. Results are checked
 * through the next started intent, the texts on screen, Settings and App state. The home field
 * holds the controller of the home screen built last, so pause().resume() acts on that screen.
 */
package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Predicate;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tutorial's first bubble. Tests use its presence to tell whether the tutorial is running.
     */
    private static final String WELCOME = "Welcome! I will show you how this app works.";
    private ActivityController<MainActivity> home;

    /** Home after start, with the first-start tutorial skipped when it shows. */
    private MainActivity home(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle lets the
        // screen finish loading before the tutorial check.
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(1000);
        // The skip happens only when the tutorial shows, since a run that already skipped it
        // starts without one.
        if (shows(home.get(), "Skip tutorial"))
            touch(home.get(), "Skip tutorial");
        return home.get();
    }

    private MainActivity home() {
        return home(nextStarted(startApp()));
    }

    /** A finger on the screen at the view's centre (the window dispatches it to whatever lies on top), then frames. */
    private static void touch(Activity a, View v) {
        press(v);
        frames(a);
    }

    private static void touch(Activity a, String text) {
        pressText(a, text);
        frames(a);
    }

    /** Draws a few frames, as the display does: the drawer slides (computeScroll) only while drawn. */
    private static void frames(Activity a) {
        // Each frame is drawn onto a bitmap the size of the decor view, 300 ms apart, so the slide
        // animation can advance between draws.
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            idle(300);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idle(100);
    }

    private static void openSideBar(DrawerActivity main) {
        touch(main, main.findViewById(111)); // the header's menu button
        assertTrue(main.isDrawerOpen());
    }

    /** The first visible view on the screen that passes the test. */
    private static View find(View v, Predicate<View> test) {
        // An invisible view returns null without searching its children, so hidden subtrees never
        // match. A visible view that passes is returned before its children are checked.
        if (v.getVisibility() != View.VISIBLE || test.test(v))
            return v.getVisibility() == View.VISIBLE ? v : null;
        // Children are searched depth-first in index order, so the first match in layout order
        // wins. A view that is not a ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void buttonsOpenTheirScreensAndPlayTurnsIntoContinue() {
        // With no current puzzle, both New puzzle and Play open NewPuzzleActivity.
        MainActivity main = home();
        String[] labels = {"New puzzle", "Play", "My puzzles", "Credits"};
        Class<?>[] screens = {NewPuzzleActivity.class, NewPuzzleActivity.class, MyPuzzlesActivity.class, BuyCreditsActivity.class};
        for (int i = 0; i < labels.length; i++) {
            touch(main, labels[i]);
            // nextStarted takes the intent each tap started, so the following check sees only its
            // own screen.
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        // Once a puzzle is taken from free stock, the resume turns Play into Continue.
        App.GetItemFromFreeStock(101, "1", "");
        home.pause().resume();
        // A newer puzzle is the one Continue opens (this call also waits out the resume's refresh).
        int newest = App.GetItemFromFreeStock(101, "1", "");
        assertFalse(shows(main, "Play"));
        touch(main, "Continue");
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Continue opens the newest current puzzle and makes it the current item.
        assertEquals(newest, App.getCurrentItemId());
    }

    @Test
    public void sideBarTogglesAreSavedAndKeptAfterRestart() {
        MainActivity main = home();
        openSideBar(main);
        for (String toggle : new String[] {"Sound", "Timer", "Confirm purchases", "Input mode"})
            touch(main, toggle);
        // Sound, Timer and Confirm purchases switch to Off. Input mode shows "Number first"
        // instead of a switch.
        assertEquals(3, texts(main.getWindow().getDecorView()).stream().filter("Off"::equals).count());
        // Info closes the drawer and shows the version text.
        touch(main, "Info");
        assertFalse(main.isDrawerOpen());
        assertTrue(shows(main, "Version 3.2.3(56)"));

        // A second home() starts the app again and reads the saved settings, so all four toggles
        // must stay off.
        MainActivity again = home();
        assertFalse(Settings.isSoundEnabled() || Settings.getShowTimer() || Settings.getConfirmPurchases() || SudokuSettings.useDefaultInput);
        openSideBar(again);
        assertTrue(shows(again, "Number first"));
        touch(again, "How to play");
        assertTrue(shows(again, R.string.game_explaination_main_text));
    }

    @Test
    public void accountRegistersAnEmailAndNeedsAConnection() {
        MainActivity main = home();
        openSideBar(main);
        touch(main, "Account");
        touch(main, "Register");
        assertTrue(shows(main, "Please enter your email address."));
        ((EditText) find(main.getWindow().getDecorView(), v -> v instanceof EditText)).setText("me@example.com");
        touch(main, "Register");
        // The dialog closes only after the server answers, hence the wait.
        waitFor(() -> !shows(main, "Create an account"));
        assertEquals("me@example.com", App.getUserData().getEmail());
        // The balance is set to 0 so that a positive one after resume proves the server refresh
        // happened.
        App.getUserData().setCredits(0);
        home.pause().resume();
        waitFor(() -> App.getUserData().getCredits() > 0); // the user data is refreshed on resume
        // Registering unlocks achievement 16 during that refresh.
        assertTrue(App.getAchievements().stream().anyMatch(a -> a.getId() == 16 && a.isAchievedByUser()));
        openSideBar(main);
        touch(main, "Account");
        assertTrue(shows(main, "Registered as me@example.com"));
        touch(main, "Close");

        // With the connection cut, Account shows the no-internet text instead of the account
        // dialog.
        goOffline();
        openSideBar(main);
        touch(main, "Account");
        assertTrue(shows(main, R.string.dialog_sidebar_no_internet_text));
    }

    @Test
    public void messagesOpenWhatTheyNameAndAreDeletedAfterAsking() {
        Intent intent = nextStarted(startApp());
        // The message is added after start but before home builds, so home shows two unread: the
        // intro and this one.
        App.getUserData().getUserMessages().add(new NotificationMessage("message_icon_credit", "", "Get credits", "OpenCreditsScreen", "", 0, false));
        MainActivity main = home(intent);
        touch(main, "2"); // the unread count on the notification button
        assertTrue(shows(main, "Get credits") && shows(main, "Welcome to Sudoku! News and tips will appear here."));
        // Opening the box clears the unread count.
        assertFalse(shows(main, "2"));
        touch(main, find(main.getWindow().getDecorView(), v -> "delete".equals(v.getTag()))); // the newest, the intro message
        // Deleting is confirmed in a dialog before the intro message goes.
        touch(main, "Delete");
        assertFalse(shows(main, "Welcome to Sudoku! News and tips will appear here."));
        // A message whose action names the credits screen opens BuyCreditsActivity and closes the
        // box.
        touch(main, "Get credits");
        assertEquals(BuyCreditsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(shows(main, "Messages"));

        // The user data loaded from storage holds only the message left, so the delete was saved.
        List<NotificationMessage> saved = new HDDClient(main).loadUserData().getUserMessages();
        assertEquals(1, saved.size());
        assertEquals("Get credits", saved.get(0).GetBody());
    }

    @Test
    public void pageCurlShowsThePromotionsAndOpensTheirLinks() {
        MainActivity main = home();
        touch(main, "More games");
        // The promotions appear only after some time, so the test waits for them before tapping.
        waitFor(() -> shows(main, "Follow us"));
        touch(main, "Follow us");
        // The promotion's link arrives as the data of the next started intent.
        assertEquals("https://example.com/social", nextStarted(main).getDataString());
        touch(main, "Close");
        assertFalse(shows(main, "Follow us"));
    }

    @Test
    public void tutorialRaisesEachButtonInTurnAndIsNotShownAgain() {
        // launchToMain does not skip the tutorial, so this test walks it step by step.
        MainActivity main = launchToMain();
        ViewGroup screen = main.findViewById(R.id.generic_main);
        String[] raised = {"Credits", "Play", "My puzzles", "New puzzle"};
        int[] steps = {R.string.you_can_buy_credits_here_with_these_you_can_buy_new_puzzles, R.string.continue_your_last_played_game_here,
                R.string.in_your_archive_you_will_find_your_puzzles, R.string.choose_your_new_puzzle_here_press_this_button_to_start};
        // Tapping the welcome bubble starts the steps.
        touch(main, WELCOME);
        for (int i = 0; i < steps.length; i++) {
            assertTrue(shows(main, main.getString(steps[i])));
            // The raised button's parent is the last child of the screen, so it is drawn above
            // everything else.
            assertSame(screen.getChildAt(screen.getChildCount() - 1), findText(screen, raised[i]).getParent());
            // The first three steps advance on a tap of their bubble. The last one needs the New
            // puzzle button itself, which opens NewPuzzleActivity.
            touch(main, i < 3 ? main.getString(steps[i]) : "New puzzle");
        }
        assertEquals(NewPuzzleActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(shows(main, "Skip tutorial"));
        // A fresh launch shows no tutorial either.
        assertFalse(shows(launchToMain(), "Skip tutorial"));

        // The side bar's tutorial starts it again through the start screen, also after a puzzle was left with back;
        // Skip ends it for good.
        MainActivity again = home();
        App.GetItemFromFreeStock(101, "1", "");
        touch(again, "Play");
        PlayerActivity player = open(PlayerActivity.class, nextStarted(again));
        // The first back skips the board's tutorial and the second one leaves the player.
        player.onBackPressed(); // skips the board's first-visit tutorial
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // While home stays hidden, the solved screen's side bar restarts it too.
        Intent solved = new Intent(player, PuzzleCompletedActivity.class).putExtra("timervalue", 60000L).putExtra("difficulty", "1");
        PuzzleCompletedActivity done = open(PuzzleCompletedActivity.class, solved);
        openSideBar(done);
        touch(done, "Tutorial");
        // Pending server calls are answered first, so the restarted screens load completely.
        drainServerCalls();
        // The Tutorial entry goes through StartActivity to a new MainActivity, which shows the
        // welcome bubble.
        assertTrue(shows(open(MainActivity.class, nextStarted(open(StartActivity.class, nextStarted(done)))), WELCOME));
        home.pause().resume();
        openSideBar(again);
        touch(again, "Tutorial");
        // From home, the Tutorial entry finishes home itself before the restart through
        // StartActivity.
        assertTrue(again.isFinishing());
        drainServerCalls();
        MainActivity restarted = open(MainActivity.class, nextStarted(open(StartActivity.class, nextStarted(again))));
        assertTrue(shows(restarted, WELCOME));
        touch(restarted, "Skip tutorial");
        assertFalse(shows(restarted, WELCOME));
        // Reloading the saved settings shows that Skip stored the tutorial as seen.
        SudokuSettings.loadSettings(); // as the next start does
        assertFalse(SudokuSettings.showMainTutorial);
    }

    @Test
    public void backClosesMessageBoxDialogAndDrawerInTurnThenLeaves() {
        GameServer.ensureStarted();
        drainServerCalls();
        // StartActivity is built here directly, so the test holds its controller and can resume it
        // later.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = open(MainActivity.class, nextStarted(start.get()));
        main.onBackPressed(); // during the tutorial, back skips it
        assertFalse(shows(main, WELCOME) || main.isFinishing());
        // Only the intro message is unread, so the count reads 1.
        touch(main, "1");
        touch(main, find(main.getWindow().getDecorView(), v -> "delete".equals(v.getTag())));
        // The drawer is opened under the message box and its dialog; frames lets it slide fully
        // open.
        main.openDrawer();
        frames(main);

        // Each back closes one layer: first the message box, leaving its confirm dialog, then the
        // dialog, then the drawer, and only the fourth finishes home.
        main.onBackPressed();
        assertFalse(shows(main, "Messages"));
        assertTrue(shows(main, "Delete this message?"));
        main.onBackPressed();
        assertFalse(shows(main, "Delete this message?"));
        assertTrue(main.isDrawerOpen());
        main.onBackPressed();
        frames(main);
        assertFalse(main.isDrawerOpen() || main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The start screen below then closes too, as the system resumes it.
        start.pause().resume();
        assertTrue(start.get().isFinishing());
        // Leaving this way must not mark the app as closing.
        assertFalse(App.isAppClosing);
    }
}
