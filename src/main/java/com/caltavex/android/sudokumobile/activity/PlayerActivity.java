/*
 * Runs a Sudoku game screen: once the root layout has been measured, it builds a header (timer,
 * menu, back, reset and hint buttons) above a puzzle view. It also routes their events, and saves
 * the puzzle with its elapsed time whenever the activity pauses or the puzzle finishes. On the
 * first run it lays a tutorial overlay over the board. TutorialState walks that overlay through
 * its steps, and a tap advances it. endTutorial removes the overlay and is the point where the
 * timer starts. The timer is paused and restarted around the pause/start lifecycle and the
 * tutorial, with the puzzle view holding the played time in between.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.listener.PlayerHeaderListener;
import com.caltavex.android.apps.listener.PuzzleViewListener;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.IncorrectValuesDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.view.PlayerHeaderView;
import com.caltavex.android.sudokumobile.view.PuzzlePlayerView;
import com.caltavex.android.sudokumobile.view.tutorial.PlayerTutorialBg;
import com.caltavex.android.sudokumobile.view.tutorial.PlayerTutorialView;

public class PlayerActivity extends DrawerActivity {
    /**
     * Created inside the posted layout runnable in onCreate, so it is null until the first layout
     * pass has run; savePuzzle checks for that.
     */
    public PuzzlePlayerView puzzlePlayerView;
    public PlayerHeaderView headerView = null;
    /**
     * Starts at None and only the tutorial code moves it; onBackPressed, onStart and both overlay
     * touch handlers branch on it.
     */
    private TutorialState tutorialState = TutorialState.None;
    private PlayerTutorialBg tutorialBg;
    private PlayerTutorialView tutorialView;

    private String name = "player_activity";
    /**
     * Set by savePuzzle so that onStart can tell a restart after a pause from the first start.
     */
    private boolean isPaused = false;

    @Override
    public void onBackPressed() {
        // Back presses are handled in priority order: the newest open dialog, then the drawer,
        // then a running tutorial, and only then the activity itself.
        if (isDialogOpen()) {
            closeNewestDialog();
        } else if (isDrawerOpen()) {
            closeDrawer();
        } else if (tutorialState != TutorialState.None
                && tutorialState != TutorialState.Finished) {
            skipTutorial();
        } else {
            System.gc();
            // StartActivity.onResume reads this flag, so when the user leaves the game this way,
            // StartActivity also finishes on resume and clears the flag.
            App.isAppClosing = true;
            if (!isDialogOpen())
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Low-profile mode dims the system bars each time the screen comes back, since the flag
        // does not survive other screens.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();

        savePuzzle();
    }

    /**
     * Pauses the header timer and copies its value into the puzzle view before saving, so the
     * stored puzzle carries the exact elapsed time. The header is created before the puzzle view,
     * so a non-null puzzle view means headerView is set too.
     */
    private void savePuzzle() {
        if (puzzlePlayerView != null) {
            isPaused = true;
            headerView.pauseTimer();

            puzzlePlayerView.setTimePlayed(headerView.getTimePlayed());
            puzzlePlayerView.savePuzzle();
        }
    }

    /**
     * Finishes the game screen first, so the completion screen replaces it instead of stacking on
     * top. The extras carry the elapsed time, the puzzle ID under the "difficulty" key, and the
     * hint count.
     */
    public void puzzleCompleted(String puzzleID, int hintsUsed) {
        finish();

        Intent puzzleCompleteIntent = new Intent(this,
                PuzzleCompletedActivity.class);
        puzzleCompleteIntent.putExtra("timervalue",
                headerView.getTimePlayed());
        puzzleCompleteIntent.putExtra("difficulty", puzzleID);
        puzzleCompleteIntent.putExtra("hintsused", hintsUsed);
        startActivity(puzzleCompleteIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        // False on the first start, when PuzzleLoaded or endTutorial starts the timer instead.
        // After a pause the timer resumes from the time copied in savePuzzle, unless the tutorial
        // is still showing: endTutorial starts it then.
        if (isPaused && (tutorialState == TutorialState.None || tutorialState == TutorialState.Finished)) {
            headerView.startTimer(puzzlePlayerView.getTimePlayed());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.setContext(this);
        // checkState comes from the base activity; when it fails, nothing below is built.
        if (!checkState())
            return;

        App.trackScreenName("gameboard-screen");

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        System.gc();

        setContentView(R.layout.generic);
        checkLayout();

        mainView = (RelativeLayout) findViewById(R.id.generic_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Posted so that it runs after the first layout pass. Before that, mainView reports a
        // width and height of 0 and the header and puzzle would be sized to nothing.
        mainView.post(new Runnable() {

            @Override
            public void run() {

                mainView.removeAllViews();

                int screenWidth = mainView.getWidth();
                int screenHeight = mainView.getHeight();

                headerView = new PlayerHeaderView(PlayerActivity.this,
                        screenWidth, 1, -1);
                mainView.addView(headerView);
                // Heights
                int puzzleHeight = screenHeight - headerView.getHeaderHeight();

                headerView.addListener(new HeaderListener() {

                    @Override
                    public void MenuButtonClick() {
                        openDrawer();
                    }

                    @Override
                    public void BackButtonClick() {
                        // Finishes directly instead of going through onBackPressed, so
                        // App.isAppClosing stays unset and a StartActivity left behind is not
                        // finished.
                        finish();
                    }
                });

                headerView.addPlayerHeaderListener(new PlayerHeaderListener() {

                    @Override
                    public void ResetButtonClick() {
                        puzzlePlayerView.resetPuzzle();
                    }

                    @Override
                    public void HintButtonClick() {
                        puzzlePlayerView.hintButtonPressed();
                    }
                });

                puzzlePlayerView = new PuzzlePlayerView(PlayerActivity.this,
                        null);
                LayoutParams puzzleViewLayoutParams = new LayoutParams(
                        screenWidth, puzzleHeight);
                // RELATIVE BELOW anchors to the view whose id is 1; the header is constructed with
                // that same value 1, and the rule has effect only if the header carries that id.
                puzzleViewLayoutParams.addRule(RelativeLayout.BELOW, 1);
                puzzlePlayerView.setLayoutParams(puzzleViewLayoutParams);
                mainView.addView(puzzlePlayerView);

                puzzlePlayerView.setListener(new PuzzleViewListener() {

                    @Override
                    public void PuzzleLoaded() {
                        // When the tutorial will be shown, the timer is left stopped; endTutorial
                        // starts it once the overlay is gone.
                        if (!SudokuSettings.showPlayerTutorial)
                            headerView.startTimer(puzzlePlayerView.getTimePlayed());
                    }

                    @Override
                    public void PuzzleFinished() {
                        // savePuzzle pauses the timer as well, so the clock is stopped before the
                        // final time is stored.
                        headerView.pauseTimer();
                        savePuzzle();
                    }
                });
                puzzlePlayerView.start(PlayerActivity.this);
                if (SudokuSettings.showPlayerTutorial) {
                    initiateTutorial();
                }
            }
        });

    }

    /**
     * Measures the root layout, takes half its width as the grid width (1080 px gives 540), and
     * freezes the clock at its current value so the tutorial time is not counted.
     */
    public void initiateTutorial() {
        RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
        final int width = homeView.getWidth();
        final int height = homeView.getHeight();
        final int gridWidth = width / 2;

        puzzlePlayerView.setTimePlayed(headerView.getTimePlayed());
        headerView.pauseTimer();

        startTutorial(width, height, gridWidth);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showFilledButWrongDialog() {
        IncorrectValuesDialog filledButWrongDialog = new IncorrectValuesDialog(
                puzzlePlayerView.controller);
        mainView.addView(filledButWrongDialog);
    }

    /**
     * Sets the state to Animating at once, so taps are ignored and Back skips the tutorial even
     * before the overlay is attached. The overlay views are built in a post so that they get the
     * measured size.
     */
    public void startTutorial(final int width, final int height,
                              final int gridWidth) {
        tutorialState = TutorialState.Animating;
        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        homeView.post(new Runnable() {
            @Override
            public void run() {
                tutorialBg = new PlayerTutorialBg(PlayerActivity.this, width,
                        height, gridWidth);
                tutorialView = new PlayerTutorialView(PlayerActivity.this,
                        width,
                        height, gridWidth);
                LayoutParams params = new LayoutParams(
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
                // The background is added before the tutorial view, so the tutorial view draws on
                // top of it; both cover the whole root layout.
                tutorialBg.setLayoutParams(params);
                homeView.addView(tutorialBg);

                tutorialView.setLayoutParams(params);
                homeView.addView(tutorialView);

                // Introduction animation
                tutorialView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sumo is outside the view
                        final ImageView sumoView = tutorialView.getSumoView();
                        Point sumoPos = tutorialView
                                .getSumoRightOutsidePos();
                        sumoView.setX(sumoPos.x);
                        sumoView.setY(sumoPos.y);
                        sumoView.setVisibility(View.VISIBLE);
                        // Show intro
                        tutorialView.getContentView().setText(
                                R.string.tutorial_newpuzzle_introduction);

                        // Fade in the background before the first step is
                        // shown
                        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(
                                tutorialBg.getBgLayer(),
                                "alpha", 0.0f, 0.6f);
                        bgAnim.setDuration(1500);
                        bgAnim.addListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The check skips the slide-in when the tutorial was already ended
                                // during the fade. Otherwise the numpad panel drops from y 0 and
                                // the mascot slides in, both over 400 ms, and the state is set to
                                // Numpad. Calling nextTutorialStep right away replaces the intro
                                // text with the number-keys step.
                                if (tutorialState != TutorialState.Finished) {
                                    Point originalSumoPos = tutorialView
                                            .getSumoRightOutsidePos();
                                    Point newSumoPos = tutorialView
                                            .getSumoRightInsidePos();
                                    ImageView sumoView = tutorialView
                                            .getSumoView();

                                    ObjectAnimator tutorialAnimator = ObjectAnimator
                                            .ofFloat(tutorialView,
                                                    "y", 0,
                                                    tutorialView
                                                            .getTutorialNumpadY());
                                    tutorialAnimator.setDuration(400);
                                    tutorialAnimator.start();

                                    ObjectAnimator sumoXAnimator = ObjectAnimator
                                            .ofFloat(sumoView, "x",
                                                    originalSumoPos.x,
                                                    newSumoPos.x);
                                    sumoXAnimator.setDuration(400);
                                    sumoXAnimator.start();

                                    tutorialView.getBalloonView()
                                            .setVisibility(View.VISIBLE);
                                    tutorialView.getBalloonArrowView()
                                            .setVisibility(
                                                    View.VISIBLE);
                                    tutorialState = TutorialState.Numpad;
                                    nextTutorialStep();
                                }
                            }
                        });
                        bgAnim.start();
                    }
                }, 300);

                tutorialView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a finger lift advances the tutorial. Returning true for every event
                        // keeps touches from reaching the board underneath while the overlay is
                        // up.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            } else if (tutorialState != TutorialState.Animating) {
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                // Same handling as the tutorial view, so a tap anywhere on the dimmed background
                // also advances the tutorial.
                tutorialBg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            } else if (tutorialState != TutorialState.Animating) {
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                tutorialView.getSkipView().setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view,
                                                   MotionEvent motionEvent) {
                                // Reacts on touch down, without waiting for the lift. It clears
                                // the setting first, so the tutorial is not offered again.
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    SudokuSettings.showPlayerTutorial = false;
                                    skipTutorial();
                                    return true;
                                }
                                return false;
                            }
                        });
            }
        });
    }

    /**
     * Advances the tutorial one step per call. From Numpad it switches to the number-keys step and
     * ends in Buttons within the same call. From Buttons it starts the 400 ms slide down to the
     * help keys and ends in Finished. Any other state except Animating ends the tutorial.
     */
    private void nextTutorialStep() {
        if (tutorialState == TutorialState.Numpad) {
            tutorialState = TutorialState.Animating;
            // Reveal numpad
            tutorialView.getContentView().setText(
                    R.string.tutorial_player_number_keys);
            tutorialView.getBalloonArrowView().setImageResource(
                    R.drawable.tutorial_arrow2);
            tutorialBg.revealNumpad();
            // The background, then the tutorial view, are brought to the front in that order, so
            // the tutorial view stays above its own background.
            bringViewToFront(tutorialBg);
            bringViewToFront(tutorialView);
            tutorialState = TutorialState.Buttons;
        } else if (tutorialState == TutorialState.Buttons) {
            tutorialState = TutorialState.Animating;

            // Sumo and numpad go down
            ObjectAnimator sumoYAnimator = ObjectAnimator.ofFloat(tutorialView
                            .getSumoView(), "y",
                    tutorialView.getSumoRightInsidePos().y,
                    tutorialView.getSumoBottomRightY());
            sumoYAnimator.setDuration(400);
            sumoYAnimator.start();

            ObjectAnimator numpadAnimator = ObjectAnimator.ofFloat(
                    tutorialView, "y", tutorialView.getTutorialNumpadY(),
                    tutorialView.getTutorialHelpKeysY());
            numpadAnimator.setDuration(400);
            numpadAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The text and the help-key highlight change only once the panel has reached
                    // its new position.
                    tutorialView.setForButtonTutorial();
                    tutorialView.getContentView().setText(
                            R.string.tutorial_player_help_keys);
                    tutorialBg.revealHelpKeys();
                }
            });
            numpadAnimator.start();

            // Finished is set right away, not in the end listener above, so the next tap (even
            // during the 400 ms slide) calls endTutorial.
            tutorialState = TutorialState.Finished;
        } else {
            if (tutorialState != TutorialState.Animating)
                endTutorial();
        }
    }

    @Override
    protected void endTutorial() {
        RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        // Saved before the overlay is removed, so the tutorial is not shown again on later games.
        SudokuSettings.showPlayerTutorial = false;
        SudokuSettings.saveSettings();

        homeView.removeView(tutorialBg);
        homeView.removeView(tutorialView);
        tutorialState = TutorialState.Finished;

        // Resumes from the time stored in the puzzle view, which initiateTutorial set when the
        // tutorial began.
        headerView.startTimer(puzzlePlayerView
                .getTimePlayed());
    }

    private void bringViewToFront(View v) {
        v.bringToFront();
        // bringToFront only changes the child order; requesting layout on the parent makes the new
        // draw order take effect.
        v.getParent().requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void updateTimer() {
    }

    /**
     * The values used here run None → Animating → Numpad → Buttons → Finished, with Animating set
     * whenever an animation must not be interrupted by a tap.
     */
    private enum TutorialState {
        None,
        Animating,
        Numpad,
        ExtendPanel,
        Buttons,
        Finished,
    }

    @Override
    public void openOpinionDialog() {
        // ratingListener comes from the base activity; like the other dialogs here, the dialog is
        // shown by adding it as a child view of mainView.
        OpinionDialog opinionDialog = new OpinionDialog(ratingListener);
        mainView.addView(opinionDialog);
    }

    @Override
    public void openContactDialog() {
        ContactUsDialog contactUsDialog = new ContactUsDialog();
        mainView.addView(contactUsDialog);
    }

    @Override
    public void openRateUsDialog() {
        RateUsDialog rateUsDialog = new RateUsDialog();
        mainView.addView(rateUsDialog);
    }

    public RelativeLayout getMainView() {
        return mainView;
    }

}
