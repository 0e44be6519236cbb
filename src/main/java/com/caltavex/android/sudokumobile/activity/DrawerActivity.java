/*
 * Base for the app's drawer screens: it fills a right-side drawer with a SudokuSideBar, shows its
 * dialogs as child views of the generic_main layout, and awards achievements. onCreate sets
 * AndroidS.context, the volume stream and the locale. onPostCreate waits for layout, then sizes
 * the drawer and builds the sidebar. onResume registers the screen with App as context and
 * listener and runs checkAchievements, which marks newly met achievements, saves them, and queues
 * one toast per award. The dimming helpers tint ImageViews with a white filter and record the
 * dimmed view in a field that unDim clears.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.AchievementToast;
import com.caltavex.android.apps.view.dialog.GameExplanationDialog;
import com.caltavex.android.apps.view.dialog.IRatingDialogTarget;
import com.caltavex.android.apps.view.dialog.IRegisterTarget;
import com.caltavex.android.apps.view.dialog.InfoDialog;
import com.caltavex.android.apps.view.dialog.RegisterUserDialog;
import com.caltavex.android.apps.view.dialog.RegisteredUserDialog;
import com.caltavex.android.apps.view.dialog.SideBarNoInternetDialog;
import com.caltavex.android.sudokumobile.BuildConfig;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.util.SudokuAchievementsUtil;
import com.caltavex.android.sudokumobile.view.SudokuSideBar;

import framework.androidonly.AndroidS;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class DrawerActivity extends com.caltavex.android.apps.activity.DrawerActivity implements AppListener, IRegisterTarget, IRatingDialogTarget
{
    /**
     * Set by dimView to the view just dimmed and reset to null by unDim, whether or not that view
     * got a filter.
     */
    private View dimmedView = null;

    /**
     * Both fields refer to this activity, which implements the register and rating dialog
     * callbacks itself.
     */
    IRegisterTarget registerListener = this;
    IRatingDialogTarget ratingListener = this;

    /**
     * Uses alpha 60 on the 0–255 scale, which gives a white tint about 24% opaque.
     */
    protected void dimView(View viewToDim) {
        dimView(viewToDim, 60);
    }
    /**
     * For a RelativeLayout, only its direct ImageView children are tinted and nested images are
     * left alone. For any other view that is not an ImageView, no filter is set, but the view is
     * still recorded in dimmedView. For example, alpha 120 gives Color.argb(120,255,255,255),
     * roughly half-opaque white over each image.
     */
    protected void dimView(View viewToDim, int alpha) {
        dimmedView = viewToDim;
        if (viewToDim instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) viewToDim;
            for (int i = 0; i < rl.getChildCount(); i++) {
                View v = rl.getChildAt(i);
                if (v instanceof ImageView) {
                    ((ImageView) v).setColorFilter(Color.argb(alpha, 255, 255, 255));
                }
            }
        }
        else if (viewToDim instanceof ImageView) {
            ((ImageView)viewToDim).setColorFilter(Color.argb(alpha, 255, 255, 255));
        }
    }
    /**
     * With animate set, the reset runs 500 ms later on the view's own queue. A dimView call made
     * within those 500 ms is wiped when the delayed unDim runs.
     */
    protected void unDimView(final View v, boolean animate) {
        if (!animate) {
            unDim(v);
        }
        else {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unDim(v);
                }
            }, 500);
        }
    }
    /**
     * Clears filters on the same set of views that dimView tints: the view itself if it is an
     * ImageView, or the direct ImageView children of a RelativeLayout.
     */
    private void unDim(View v) {
        dimmedView = null;
        if (v instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) v;
            for (int i = 0; i < rl.getChildCount(); i++) {
                View vv = rl.getChildAt(i);
                if (vv instanceof ImageView) {
                    ((ImageView) vv).setColorFilter(null);
                }
            }
        } else if (v instanceof ImageView) {
            ((ImageView) v).setColorFilter(null);
        }
    }

    public void onStart() {
        super.onStart();

        // A request to the runtime only; the VM may ignore it.
        System.gc();
    }
    private void playButtonSound() {
        App.playSound(R.raw.button);
    }

    /**
     * Like the other open methods, this needs a RelativeLayout with id generic_main in the current
     * layout. findViewById returns null otherwise, and addView would then throw.
     */
    public void openNoInternetDialog() {
        SideBarNoInternetDialog dialog = new SideBarNoInternetDialog();
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
        rl.addView(dialog);
    }
    public void openRegisterDialog()
    {
        // A user counts as registered when the email is non-null and non-empty, which is the same
        // test achievement 16 uses below.
        if (App.getUserData().getEmail() != null && App.getUserData().getEmail().length() > 0) {
            RegisteredUserDialog dialog = new RegisteredUserDialog();
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
            rl.addView(dialog);
        }
        else {
            RegisterUserDialog dialog = new RegisterUserDialog();
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
            rl.addView(dialog);
        }
    }
    public void openExplanationDialog()
    {
        GameExplanationDialog dialog = new GameExplanationDialog(R.string.game_explaination_main_text, R.drawable.example_image);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
        rl.addView(dialog);
    }

    /**
     * The target is chosen from App.context(), the screen most recently registered in onResume or
     * onRestart, not from this instance. A matching screen starts its own tutorial in place; any
     * other screen restarts the app at StartActivity. Settings are saved first on every path.
     */
    public void triggerTutorial()
    {
        SudokuSettings.saveSettings();
        App.trackAction("help", "start");
        if (App.context() instanceof NewPuzzleActivity) {
            ((NewPuzzleActivity) App.context()).initiateTutorial();
        }
        else if (App.context() instanceof PlayerActivity) {
            ((PlayerActivity) App.context()).initiateTutorial();
        }
        else if (App.context() instanceof MyPuzzlesActivity) {
            ((MyPuzzlesActivity) App.context()).initiateTutorial();
        }
        else if (App.context() instanceof BuyCreditsActivity) {
            ((BuyCreditsActivity) App.context()).initiateTutorial();
        }
        else {
            // The flag is set and saved before the task is cleared, so the restart begins with the
            // main tutorial enabled.
            SudokuSettings.showMainTutorial = true;
            SudokuSettings.saveSettings();
            // A restart the user asked for is no closing, even if a puzzle was left with back.
            App.isAppClosing = false;
            Intent intent = new Intent(this, StartActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, leaving
            // StartActivity as the only one. finish then ends this instance as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    public void openInfoDialog()
    {
        // The dialog receives the version as "name(code)", with no space before the parenthesis.
        InfoDialog dialog = new InfoDialog(BuildConfig.VERSION_NAME+"("+BuildConfig.VERSION_CODE+")");
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
        rl.addView(dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on each resume so that the screen coming to the front becomes the current context
        // for AndroidS and App.
        AndroidS.context = this;

        // Runs before App.setContext and reads App.getUserData() without a null check, so user
        // data must already be loaded by the time a screen resumes.
        checkAchievements();

        App.setContext(this);
        // Routes App callbacks such as AchievementsChanged to this screen while it is in front.
        App.setAppListener(this);
        App.refreshUserData();
    }
    protected void onCreate(Bundle savedInstanceState){
        // Assigned before super.onCreate runs, so AndroidS.context already points to this activity
        // during base-class creation.
        AndroidS.context = this;
        super.onCreate(savedInstanceState);

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The locale is only applied once user data exists; without it, the system configuration
        // is left as is.
        if (App.getUserData() != null) { setLocale(); }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The work is posted to the view's queue so it runs after layout, when getWidth returns
        // the measured width rather than 0.
        final RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);
        homeView.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout mDrawerLayout = (RelativeLayout)findViewById(R.id.left_drawer);
                int width = homeView.getWidth();
                // The first width comes from the home view. The inner runnable then replaces it
                // with the full display width in pixels, so the display width is the one that
                // remains.
                mDrawerLayout.getLayoutParams().width = width;
                mDrawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);
                        // The inherited sidebar field stays null until this inner runnable runs.
                        // openDrawer polls on that field.
                        sidebar = new SudokuSideBar(DrawerActivity.this);
                        // Clearing the container first keeps a single sidebar child if this code
                        // runs more than once.
                        mDrawerLayout.removeAllViews();
                        mDrawerLayout.addView(sidebar);
                        int width = getResources().getDisplayMetrics().widthPixels;
                        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)mDrawerLayout.getLayoutParams();
                        params.width = width;
                        mDrawerLayout.setLayoutParams(params);
                    }
                });
                DrawerLayout mDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);

                // Runs in the outer runnable, before the posted inner runnable has created the
                // sidebar.
                setDrawer(mDrawer);
            }
        });
    }
    private void setLocale() {
        Locale locale = Settings.getLocale();
        // Only language codes are compared. A country-only difference, such as en_US against
        // en_GB, leaves the configuration unchanged.
        if (!getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage()))
        {
            // Changes the JVM-wide default locale as well as the resources of the base context.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers the context when the screen returns from stopped. onResume then repeats
        // this and also sets the listener.
        App.setContext(this);
    }
    protected boolean checkState() {
        // Without user data, the task is cleared and the app restarts at StartActivity. A caller
        // that gets false should stop its own setup, since this activity is finishing.
        boolean hasState = (App.getUserData() != null);
        if (!hasState) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return hasState;
    }
    public void onStop() {
        super.onStop();
    }
    @Override
    public void openDrawer() {
        // super.openDrawer runs on every call, including each retry.
        super.openDrawer();

        if (sidebar != null) {
            // Opens only the right-hand drawer, and only if it is not already open, so repeated
            // calls do nothing extra.
            if (!isDrawerOpen()) { ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT); }
        }
        else {
            // Sidebar is not created yet; retry shortly
            Handler h = new Handler();
            // Polls every 100 ms until the sidebar exists or this screen is destroyed. Each retry
            // calls super.openDrawer again.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without this check, retries would keep going after the screen is gone. The
                    // Handler is bound to the looper of the thread that created it, which is the
                    // UI thread here.
                    if (!isDestroyed())
                        openDrawer();
                }
            }, 100);
        }
    }
    @Override
    public void closeDrawer() {
        // closeDrawers closes every drawer in the DrawerLayout, not just the right one.
        super.closeDrawer();

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
    }
    public boolean isDrawerOpen() {
        // Only the drawer on Gravity.RIGHT counts, which is an absolute side, not START or END.
        return ((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT);
    }

    /* ACHIEVEMENTS  */
    protected void checkAchievements() {
        // Each achievement that is not yet achieved is tested by its id against AchievementData or
        // UserData. A met condition flips the flag on the shared App object and adds the
        // achievement to this list. Ids without a branch are skipped, and id 24 is decided after
        // the loop.
        final ArrayList<Achievement> newAchievements = new ArrayList<Achievement>();
        // The streak checks read the entry at size minus N. They count on this list having the
        // most recent finishes last.
        ArrayList<PuzzleHeader> finishedPuzzles = new ArrayList<PuzzleHeader>(App.getUserData().getFinishedPuzzlesValues());
        Date now = new Date();
        long twentyFourHoursInMillis = TimeUnit.DAYS.toMillis(1);
        AchievementData achievementData = App.getUserData().getAchievementData();
        Achievement creditsAchievement = null;
        for (Achievement a : App.getAchievements()) {
            if (!a.isAchievedByUser()) {
                if (a.getId() == 1) { //Solve at least 1 puzzle
                    if (achievementData.getNrPuzzlesSolved() > 0) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 2) { //Solve at least 10 puzzles
                    if (achievementData.getNrPuzzlesSolved() >= 10) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 3) { //Solve at least 20 puzzles
                    if (achievementData.getNrPuzzlesSolved() >= 20) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 4) { //Solve at least 50 puzzles
                    if (achievementData.getNrPuzzlesSolved() >= 50) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 5) { //Solve at least 100 puzzles
                    if (achievementData.getNrPuzzlesSolved() >= 100) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 6) { //Solve one of each difficulty
                    // Compares the number of levels solved with the number of store items, so the
                    // threshold follows whatever App.getStoreItems currently holds.
                    if (achievementData.getLevelsSolved().size() >= App.getStoreItems().size()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 7) { //Solve a puzzle without hints
                    if (achievementData.hasSolvedPuzzleWithoutHints()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 8) { //Solve a puzzle without notes
                    if (achievementData.hasSolvedPuzzleWithoutNotes()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 9) { //Finish 5 puzzles within the last 24 hours
                    if (finishedPuzzles.size() >= 5) {
                        // Example: with 7 finished puzzles, index 2 is the fifth from the end. If
                        // it was last played 3 hours ago, 10,800,000 ms is below 86,400,000 ms and
                        // the achievement is met. An entry exactly 24 hours old does not count,
                        // because the test is strictly less.
                        if ((now.getTime() - finishedPuzzles.get(finishedPuzzles.size() - 5).getLastPlayedDate().getTime()) < twentyFourHoursInMillis) {
                            a.setAchievedByUser(true);
                            newAchievements.add(a);
                        }
                    }
                }
                else if (a.getId() == 10) { //Finish 10 puzzles within the last 24 hours
                    if (finishedPuzzles.size() >= 10) {
                        if ((now.getTime() - finishedPuzzles.get(finishedPuzzles.size() - 10).getLastPlayedDate().getTime()) < twentyFourHoursInMillis) {
                            a.setAchievedByUser(true);
                            newAchievements.add(a);
                        }
                    }
                }
                else if (a.getId() == 11) { //Finish 20 puzzles within the last 24 hours
                    if (finishedPuzzles.size() >= 20) {
                        if ((now.getTime() - finishedPuzzles.get(finishedPuzzles.size() - 20).getLastPlayedDate().getTime()) < twentyFourHoursInMillis) {
                            a.setAchievedByUser(true);
                            newAchievements.add(a);
                        }
                    }
                }
                else if (a.getId() == 12) { //Find the hidden achievement
                    if (achievementData.isHiddedAchievementFound()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 13) { //Buy credits
                    if (achievementData.hasPurchasedCredits()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 14) { //Solve a puzzle without corrections
                    if (achievementData.hasSolvedWithoutCorrections()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 15) { //Share a result
                    if (achievementData.hasSharedResult()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 16) { //Register
                    if (App.getUserData().getEmail() != null && App.getUserData().getEmail().length() > 0) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 17) { //Start the app more than twice
                    // The count must be above 2, so the third start is the first one that
                    // qualifies.
                    if (achievementData.getTimesAppStarted() > 2) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 18) { //Purchase a twelve star puzzle
                    if (achievementData.hasPurchasedTwelveStarPuzzle()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 19) { //Purchase at least 10 puzzles
                    if (achievementData.getPuzzlesPurchased() >= 10) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 20) { //Purchase at least 20 puzzles
                    if (achievementData.getPuzzlesPurchased() >= 20) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 21) { //Solve a puzzle within 5 minutes
                    if (achievementData.hasSolvedWithin5Minutes()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 22) { //Solve a puzzle within 10 minutes
                    if (achievementData.hasSolvedWithin10Minutes()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 23) { //Solve a puzzle within 15 minutes
                    if (achievementData.hasSolvedWithin15Minutes()) {
                        a.setAchievedByUser(true);
                        newAchievements.add(a);
                    }
                }
                else if (a.getId() == 24) { //Keep achievement #24; it is unlocked once all others are achieved
                    // Kept only while #24 is still locked, because the enclosing check skips it
                    // once it is achieved.
                    creditsAchievement = a;
                }
            }
        }
        if (creditsAchievement != null && !creditsAchievement.isAchievedByUser()) {
            boolean achievedAll = true;
            // The second pass sees flags set earlier in this call. #24 can therefore unlock in the
            // same call as the last of the other achievements, and it is queued after them.
            for (Achievement a : App.getAchievements()) {
                if (!a.isAchievedByUser() && a.getId() != 24) {
                    achievedAll = false;
                    break;
                }
            }
            if (achievedAll) {
                creditsAchievement.setAchievedByUser(true);
                newAchievements.add(creditsAchievement);
            }
        }
        // Everything is saved once, before any toast. The toasts start 500 ms later on the home
        // view's queue.
        if (newAchievements.size() > 0) {
            App.saveAchievements();
            final RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);
            homeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processNewAchievements(homeView, newAchievements);
                }
            }, 500);
        }
    }
    /**
     * Shows awards one at a time. It takes the head of the shared list, credits it, adds its toast
     * and plays the gong, and on the animation end it removes the toast and calls itself with what
     * remains. The chain stops once the list is empty.
     */
    private void processNewAchievements(final RelativeLayout homeView, final ArrayList<Achievement> newAchievements) {
        if (newAchievements.size() > 0) {
            final Achievement achievement = newAchievements.get(0);
            newAchievements.remove(0);
            if (Helper.isUserRegistered()) {
                // Only registered users receive credits. For example, 5 credits on unlock with a
                // balance of 20 sets the balance to 25.
                int creditsOnUnlock = achievement.getCreditsOnUnlock();
                int currentCredits = App.getUserData().getCredits();
                int newCredits = creditsOnUnlock + currentCredits;
                App.getUserData().setCredits(newCredits);
            }
            final AchievementToast toast = new AchievementToast(this, achievement, new SudokuAchievementsUtil());
            homeView.addView(toast);
            playAchievementSound();
            toast.setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    toast.bringToFront();
                    homeView.removeView(toast);
                    processNewAchievements(homeView, newAchievements);
                }
            });
            toast.start();
        }
    }
    private void playAchievementSound() {
        App.playSound(R.raw.achievement_gong);
    }
    @Override
    public void AchievementsChanged() {
        // App's change notification reruns the full check, so only achievements still locked can
        // be added.
        checkAchievements();
    }

    /* APPLISTENER */
    public void UserDataReceived() {}
    /**
     * These AppListener callbacks are empty here; a subclass can override the ones it reacts to.
     */
    public void NewStockItemTypeReceived() {}
    public void CreditStoreItemsReceived(CreditStoreItem[] items) {}
    public void FreeStockReceived() {}
    public void CreditRewardItemsReceived(CreditRewardItem[] items) {}
    public void DeviceKeyReceived() {}
    public void StockReceived() {}
    public void ActionFailed() {}
    public void StoreItemsReceived() {}
    public void WeeklyPuzzleReceived() {}
    public void AchievementsReceived() {}
    public void UserItemsChanged() {}

    protected void skipTutorial() {
        // Clears all four tutorial flags and saves them, then calls the endTutorial hook.
        SudokuSettings.showMainTutorial = false;
        SudokuSettings.showMyPuzzleTutorial = false;
        SudokuSettings.showCreditsTutorial = false;
        SudokuSettings.showNewPuzzleTutorial = false;
        SudokuSettings.saveSettings();
        endTutorial();
    }

    /**
     * Empty by default; a subclass can override it to tear down its own tutorial views.
     */
    protected void endTutorial() { }
}
