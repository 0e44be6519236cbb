/*
 * Shows the player's puzzle list, statistics and achievements as three tabs under a header, with a
 * credit footer, and can overlay a first-use tutorial. onCreate waits for the container to be laid
 * out, then builds the header, button bar, footer and scroll view in that order. Each of these
 * takes its height out of fillerHeight. Each show method swaps the single content view held by the
 * shared ScrollView and records tabMode, which setButtonBar reads to highlight one button. The
 * tutorial is a small state machine stepped forward by taps on its overlay, and taps are ignored
 * while the state is Animating.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;
import com.caltavex.android.apps.view.mypuzzles.MyAchievementsView;
import com.caltavex.android.apps.view.mypuzzles.MyPuzzlesView;
import com.caltavex.android.apps.view.mypuzzles.MyStatisticsView;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.util.SudokuAchievementsUtil;
import com.caltavex.android.sudokumobile.view.CreditFooterView;
import com.caltavex.android.sudokumobile.view.HeaderView;
import com.caltavex.android.sudokumobile.view.tutorial.MyPuzzleTutorialView;
import com.caltavex.android.sudokumobile.view.tutorial.TutorialBg;

import java.util.ArrayList;

public class MyPuzzlesActivity extends DrawerActivity implements IConfirmDeleteDialogTarget
{
	/**
	 * None means no tutorial has started and Finished means the next tap ends it. Animating
	 * ignores taps. Each other value names the step that the next tap will show.
	 */
	private enum TutorialState {None, Animating, MyPuzzles, Statistics, Achievements, Account, Finished};
	/**
	 * None is the starting value, so the first call to any show method passes its "already on this
	 * tab" check.
	 */
	private enum TabMode{None, Puzzles, Achievements, Statistics};

	/**
	 * Holds the tab name from the "opentab" extra, and empty means none was given. Only
	 * "statistics", compared without case, changes behaviour: here, in onResume and in
	 * onBackPressed.
	 */
	private String initTab = "";
	private int screenWidth;
	private int screenHeight;
	/**
	 * One percent of the container width in pixels. Button and layout sizes are given as
	 * percentages of width, not height.
	 */
	private float onePct;
	
	// Animation
	private static final int DURATION = 400;

	// Sub view sizes
	private int fillerHeight;
	private int iconSize;
	
	/**
	 * Group sizes handed to MyStatisticsView: 10, 20, 50 and 100, then the size of the
	 * finished-puzzles list as the last entry.
	 */
	private ArrayList<Integer> puzzleRanges = new ArrayList<Integer>();
	/**
	 * Holds one content view at a time, namely scrollContentView. A tab switch removes the old
	 * view before adding the new one.
	 */
	private ScrollView scrollView;

	HeaderView headerView = null;
	/**
	 * Stays null until the first tab has been built, so onResume uses it to tell whether the
	 * layout exists yet.
	 */
	RelativeLayout scrollContentView = null;
	private CreditFooterView footerView;
	
	ImageView leftButtonBarView = null;
	TextView leftButtonBarTextView = null;
	ImageView middleButtonBarView = null;
	TextView middleButtonBarTextView = null;
	ImageView rightButtonBarView = null;
	TextView rightButtonBarTextView = null;

	/**
	 * Shared by every tab content view, and sized to match the scroll view.
	 */
	private FrameLayout.LayoutParams sViewParams;

	/**
	 * Created the first time the puzzle list is empty and added to mainView, not the scroll view.
	 * After that it is only shown or hidden.
	 */
	TextView noPuzzleText = null;
	
	// TUTORIAL
	private TutorialBg tutorialBg;
	private MyPuzzleTutorialView tutorialView;
	private TutorialState tutorialState = TutorialState.None;
	/**
	 * Set by the back key so that a fade-in still running does not advance the tutorial by itself
	 * when it ends.
	 */
	private Boolean tutorialStopper = false;
	
	TabMode tabMode = TabMode.None;

    @Override
	public void onNewIntent(Intent intent){
        if (intent.hasExtra("opentab"))
        	initTab = intent.getExtras().getString("opentab");
        if (initTab.equalsIgnoreCase("statistics"))
        	showStatistics();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forcing the rebuild reloads the list even when the puzzles tab is already active, so
		// changes made on another screen appear on return. Any tab chosen by hand is replaced by
		// puzzles here unless a tab was requested.
		if (scrollContentView != null && initTab.equalsIgnoreCase(""))
			showPuzzles(true);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		App.setContext(this);
		// When checkState fails, nothing else is set up for this screen.
		if (!checkState())
		{	return;
		}

		App.trackScreenName("my-puzzles-screen");

		// Allow volume key to be used for game sounds
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.generic);
		
		checkLayout();
		// Runs only once per creation, because the ranges list is appended to and never cleared.
		SetStatisticsRanges();
		
		// Set the tab that is passed
		initTab = "";
		if (this.getIntent().hasExtra("opentab"))
			initTab = this.getIntent().getExtras().getString("opentab");
		
		// Prepare for screen size and layout
		mainView = (RelativeLayout) findViewById(R.id.generic_main);
		// Posting defers the build until after the first layout pass, so getWidth and getHeight
		// return measured sizes instead of zero.
		mainView.post(new Runnable()
		{
			public void run() 
			{
				// Clears whatever the generic layout inflated, so mainView holds only the views
				// built below.
				mainView.removeAllViews();

				// Get the size of the view container
				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();
				
				// Determine size of 1%
				onePct = screenWidth / 100.0f;

				// Height of main elements
				fillerHeight = screenHeight;
				
				// fillerHeight starts at the full height, and the header, button bar and footer
				// each subtract what they take. addScrollView must come after them because it uses
				// the remaining height.
				addHeader();
				addButtonBar();
				addCreditFooter();
	
				addScrollView();
				
				if (initTab.equalsIgnoreCase("statistics"))
					showStatistics();
				else
					showPuzzles(false);

				// Starts after the tabs are built, so the overlay views are added last and sit
				// above them.
				if (SudokuSettings.showMyPuzzleTutorial)
					initiateTutorial();
			}
		});
	}

	private void SetStatisticsRanges()
	{
		puzzleRanges.add(10);
		puzzleRanges.add(20);
		puzzleRanges.add(50);
		puzzleRanges.add(100);
		// Called before the finished-puzzle count is read for the last range.
		App.getUserData().GetStatisticsData();
		puzzleRanges.add(App.getFinishedPuzzlesByRecency().size()); 
	}

	private void addHeader()
	{
		headerView = new HeaderView(this, screenWidth, 1, Helper.GetResourceStringID(App.context(), "my_puzzles"));
		mainView.addView(headerView);
		fillerHeight -= headerView.getHeaderHeight();

		// Set listener
		headerView.addListener(new HeaderListener()
		{
			public void MenuButtonClick()
			{
				App.trackCategory("menu-click");
				openDrawer();
			}

			public void BackButtonClick()
			{
				// Finishes directly, without the dialog, drawer, tutorial and statistics handling
				// that onBackPressed does.
				MyPuzzlesActivity.this.finish();
			}
		});
	}

	private void addButtonBar()
	{
		// With a width of 1080px, onePct is 10.8. Buttons are then round(326.74)=327 wide and 140
		// high, with a margin of 25. The three buttons land at x = 25, 377 and 729, leaving 24px
		// to the right of the last one.
		int buttonWidth = Math.round(onePct * 30.253334f);
		int buttonHeight = Math.round(onePct * 12.96f);
		int margin = Math.round(onePct * 2.31f);
		int headerHeight = headerView.getHeaderHeight();
		float btnFontsize = onePct * 4.85f;
		
		RelativeLayout buttonBarLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(screenWidth,buttonHeight+2*margin);
		buttonBarLayout.setBackgroundColor(Color.BLACK);
		buttonBarLayout.setLayoutParams(mainLayoutParams);
		// The bar starts right under the header, and its height is one button plus a margin above
		// and below.
		buttonBarLayout.setY(headerHeight);
		mainView.addView(buttonBarLayout);
		fillerHeight -= 2 * margin;
		fillerHeight -= buttonHeight;

		// Button i sits at x = margin*(i+1) + buttonWidth*i, all on one row at y = margin inside
		// the bar.
		AddMyPuzzlesButton(buttonWidth, buttonHeight, margin, margin, buttonBarLayout, btnFontsize);
		AddStatisticsButton(buttonWidth, buttonHeight, margin * 2 + buttonWidth, margin, buttonBarLayout, btnFontsize);
		AddAchievementsButton(buttonWidth, buttonHeight, margin * 3 + buttonWidth * 2, margin, buttonBarLayout, btnFontsize);
	}

	private void AddMyPuzzlesButton(int buttonWidth, int buttonHeight, int x,
			int y, RelativeLayout buttonBarLayout, float btnFontsize)
	{
		// The click listener is set on the image. The label is added afterwards at the same
		// position and size, so it is drawn on top of the image.
		leftButtonBarView = getButtonBarImg(buttonWidth, buttonHeight, x, y, 
				"button_mypuzzles_deselected");
		buttonBarLayout.addView(leftButtonBarView);
		leftButtonBarView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				playButtonSound();
				showPuzzles(false);
			}
		});
		leftButtonBarTextView = getButtonBarBtnText(buttonWidth, buttonHeight, x, y);
		leftButtonBarTextView.setText(Helper.GetResourceString(App.context(), "my_puzzles"));
		buttonBarLayout.addView(leftButtonBarTextView);
	}

	private void AddStatisticsButton(int buttonWidth, int buttonHeight, int x,
			int y, RelativeLayout buttonBarLayout, float btnFontsize)
	{
		middleButtonBarView = getButtonBarImg(buttonWidth, buttonHeight, x, y, 
				"button_statistics_deselected");
		buttonBarLayout.addView(middleButtonBarView);
		middleButtonBarView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				playButtonSound();
				showStatistics();
			}
		});
		middleButtonBarTextView = getButtonBarBtnText(buttonWidth, buttonHeight, x, y);
		middleButtonBarTextView.setText(Helper.GetResourceString(App.context(), "button_title_statistics"));
		buttonBarLayout.addView(middleButtonBarTextView);
	}

	private void AddAchievementsButton(int buttonWidth, int buttonHeight,
			int x, int y, RelativeLayout buttonBarLayout, float btnFontsize)
	{
		rightButtonBarView = getButtonBarImg(buttonWidth, buttonHeight, x, y, 
				"button_achievements_deselected");
		buttonBarLayout.addView(rightButtonBarView);
		rightButtonBarView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				playButtonSound();
				showAchievements();
			}
		});
		rightButtonBarTextView = getButtonBarBtnText(buttonWidth, buttonHeight, x, y);
		rightButtonBarTextView.setText(Helper.GetResourceString(App.context(), "achievements"));
		buttonBarLayout.addView(rightButtonBarTextView);
	}

	private ImageView getButtonBarImg(int buttonWidth, int buttonHeight, int x, int y, String btnImage)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
		ImageView view = new ImageView(this);
		view.setX(x);
		view.setY(y);
		view.setLayoutParams(layoutParams);
		view.setImageResource(Helper.GetResourceDrawableID(App.context(), btnImage));
		// FIT_XY stretches the drawable to exactly the computed button size, whatever its aspect
		// ratio.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		return view;
	}

	private FontFitTextView getButtonBarBtnText(int buttonWidth, int buttonHeight, int x, int y)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
		FontFitTextView view = new FontFitTextView(this);
		// The label sits centred at the bottom edge of its button image. Its size comes from
		// Helper.getFontSize, not from the btnFontsize argument.
		view.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		view.setLayoutParams(layoutParams);
		view.setTypeface(CaltavexResourceManager.getDefaultFont());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.N4));
		view.setX(x);
		view.setY(y);
		view.setTextColor(SudokuApp.TextColor);
		return view;
	}

	/**
	 * Every button is first reset to its deselected image with white text, and then only the one
	 * matching tabMode is highlighted. With TabMode.None all three stay deselected.
	 */
	private void setButtonBar()
	{
		leftButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_mypuzzles_deselected"));
		leftButtonBarTextView.setTextColor(Color.WHITE);
		middleButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_statistics_deselected"));
		middleButtonBarTextView.setTextColor(Color.WHITE);
		rightButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_achievements_deselected"));
		rightButtonBarTextView.setTextColor(Color.WHITE);
		
		if (tabMode==TabMode.Puzzles){
			leftButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_mypuzzles_selected"));
			leftButtonBarTextView.setTextColor(Helper.getColor("6cb615"));
		}
		else if (tabMode==TabMode.Statistics){
			middleButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_statistics_selected"));
			middleButtonBarTextView.setTextColor(Helper.getColor("6cb615"));
		}
		else if (tabMode==TabMode.Achievements){
			rightButtonBarView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_achievements_selected"));
			rightButtonBarTextView.setTextColor(Helper.getColor("6cb615"));
		}
	}

	private void addCreditFooter()
	{
		// Footer
		footerView = new CreditFooterView(this, screenWidth, 4, 3);
		mainView.addView(footerView);

		// Update filler
		fillerHeight -= footerView.getFooterHeight();
		// Pins the footer to the bottom of the container. Its height has already been taken out of
		// fillerHeight.
		footerView.setY(screenHeight - footerView.getFooterHeight());
	}

	private void addScrollView()
	{
		// Add scroll view
		scrollView = new ScrollView(this);
		// The top edge is a fraction of the width, not the header plus bar height. With a width of
		// 1080px that gives y = 325.
		float positionTop = onePct * 30.09f;
		int scrollHeight = fillerHeight;
		int scrollWidth = screenWidth;
		scrollView.setY(positionTop);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(scrollWidth, scrollHeight);
		scrollView.setLayoutParams(scrollParams);
		scrollView.setId(3);
		mainView.addView(scrollView);

		sViewParams = new FrameLayout.LayoutParams(scrollWidth, scrollHeight);
	}

	/**
	 * Follows the same order as the other tabs: return if already active, remove the old content,
	 * set tabMode before setButtonBar so the highlight matches, then add the new view and hide the
	 * empty-list message.
	 */
	private void showAchievements()
	{
		if (tabMode==TabMode.Achievements)
			return;
		App.trackCategory("achievements");
		scrollView.removeView(scrollContentView);
		tabMode = TabMode.Achievements;
		setButtonBar();
		MyAchievementsView newScrollView = new MyAchievementsView(sViewParams, new SudokuAchievementsUtil());
		scrollContentView = newScrollView;
		scrollView.addView(newScrollView);
		if (noPuzzleText != null)
			noPuzzleText.setVisibility(View.INVISIBLE);
	}

	public void showStatistics()
	{
		if (tabMode==TabMode.Statistics)
			return;
		App.trackCategory("statistics");
		scrollView.removeView(scrollContentView);
		tabMode = TabMode.Statistics;
		setButtonBar();
		// The statistics view gets the remaining height and the group sizes computed in
		// SetStatisticsRanges.
		MyStatisticsView newScrollView = new MyStatisticsView(sViewParams, fillerHeight, puzzleRanges);
		scrollContentView = newScrollView;
		scrollView.addView(newScrollView);
		if (noPuzzleText != null)
			noPuzzleText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showPuzzles(boolean force)
	{
		// force=true rebuilds the list even when the puzzles tab is already showing. onResume and
		// UserItemsChanged use this to reload after changes.
		if (tabMode==TabMode.Puzzles && !force)
			return;
		App.trackCategory("my-puzzles");
		scrollView.removeView(scrollContentView);
		tabMode = TabMode.Puzzles;
		setButtonBar();
		MyPuzzlesView newScrollView = new MyPuzzlesView(sViewParams, PlayerActivity.class, this);
		scrollContentView = newScrollView;
		scrollView.addView(newScrollView);

		// The empty-list message only appears when the freshly built list has no items. Otherwise
		// an existing message is hidden.
		if (newScrollView.GetItemCount() < 1)
		{
			if (noPuzzleText == null)
			{
				noPuzzleText = new TextView(App.context());
				
				// The width leaves a gap of one header height on each side, matching the x offset
				// below, so the box is horizontally centred.
				RelativeLayout.LayoutParams textBoxParams = new RelativeLayout.LayoutParams(screenWidth - (headerView.getHeaderHeight()*2), fillerHeight);
				noPuzzleText.setLayoutParams(textBoxParams);
				
				noPuzzleText.setGravity(Gravity.CENTER);
				
				// This repeats the button bar height. With onePct 10.8 it is 140 + 25*2 = 190, so
				// the text box starts right under the bar.
				int textBoxY = Math.round(onePct * 12.96f) + Math.round(onePct * 2.31f) * 2;
				noPuzzleText.setY(headerView.getHeaderHeight() + textBoxY);
				noPuzzleText.setX(headerView.getHeaderHeight());
				
				noPuzzleText.setText(Helper.GetResourceString(App.context(), "you_dont_have_any_puzzle_to_show_to_play_a_new_game_go_to_the_new_puzzle_screen_and_open_a_new_puzzl"));
				noPuzzleText.setTextColor(Color.WHITE);
				noPuzzleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B6));
				noPuzzleText.setTypeface(CaltavexResourceManager.getBoldFont());
				mainView.addView(noPuzzleText);
			} else
			{
				noPuzzleText.setVisibility(View.VISIBLE);
			}
		}
		else if (noPuzzleText != null)
			noPuzzleText.setVisibility(View.INVISIBLE);
	}

	private void playButtonSound()
	{
		App.playSound(R.raw.button);
	}

	/**
	 * When the own puzzles list is made, it asks for a reload of a puzzle
	 */
	@Override
	public void UserItemsChanged()
	{
		if (tabMode==TabMode.Puzzles)
			runOnUiThread(new Runnable()
			{
				public void run(){
					showPuzzles(true);
				}
			});
	}

	@Override
	public void onBackPressed()
	{
		// Checks run in order: an open dialog first, then the drawer, then a running tutorial.
		// Only when none applies does the screen close.
		if (isDialogOpen()){
			closeNewestDialog();
		}
		else if (isDrawerOpen()){
			closeDrawer();
		}
		else if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished)
		{
			// Setting the stopper before skipping keeps a still-running fade-in from stepping the
			// tutorial on when it ends.
			tutorialStopper = true;
			skipTutorial();
			return;
		} else
		{
			// When opened on statistics, MainActivity is brought back with CLEAR_TOP as this
			// screen is left.
			if (initTab.equalsIgnoreCase("statistics")){
				Intent intent = new Intent(App.context(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			System.gc();
			if (!isDialogOpen())
			{	finish();
			}
		}
	}

	@Override
	protected void endTutorial()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);

		// Clears and saves the flag so the tutorial is not started again on later visits.
		SudokuSettings.showMyPuzzleTutorial = false;
		SudokuSettings.saveSettings();

		rl.removeView(tutorialBg);
		rl.removeView(tutorialView);

		// Finished makes onBackPressed go back to normal handling.
		tutorialState = TutorialState.Finished;
	}

	public void initiateTutorial()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.generic_main);
		int width = rl.getWidth();
		int height = rl.getHeight();
		// The balloon height is what is left after a square of the width. On a 1080x1920 container
		// that is 840.
		int tutorialBalloonHeight = height - width;
		startTutorial(width, height, tutorialBalloonHeight);
	}
	
	public void startTutorial(final int width, final int height, final int tutorialBalloonHeight)
	{
		// Set before the views exist, so taps are ignored until the fade-in ends and moves the
		// state to MyPuzzles.
		tutorialState = TutorialState.Animating;

		final RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);
		homeView.post(new Runnable()
		{
			public void run()
			{
				tutorialBg = new TutorialBg(MyPuzzlesActivity.this, width, height, tutorialBalloonHeight);
				tutorialView = new MyPuzzleTutorialView(MyPuzzlesActivity.this, width, height);

				RelativeLayout.LayoutParams matchParentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				tutorialBg.setLayoutParams(matchParentLayout);
				homeView.addView(tutorialBg);

				tutorialView.setLayoutParams(matchParentLayout);
				homeView.addView(tutorialView);

				// After 300 ms the mascot is placed just outside the right edge and both action
				// buttons just outside the left edge. The background layer then fades from alpha 0
				// to 0.6 over 1500 ms.
				tutorialView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ImageView mascotteView = tutorialView.getMascotteView();
						Point mascottPos = tutorialView.getMascotteRightOutsidePos();
						mascotteView.setX(mascottPos.x);
						mascotteView.setY(mascottPos.y);
						mascotteView.setVisibility(View.VISIBLE);
						
						// Set the actions buttons
						Point actionButtonPos = tutorialView.getButtonLeftOutsidePos();
						ImageView freeButton = tutorialView.getFreeButton();
						freeButton.setX(actionButtonPos.x);
						freeButton.setY(actionButtonPos.y);
						freeButton.setVisibility(View.VISIBLE);
						ImageView buyButton = tutorialView.getBuyButton();
						buyButton.setX(actionButtonPos.x);
						buyButton.setY(actionButtonPos.y);
						buyButton.setVisibility(View.VISIBLE);
				
						
						ObjectAnimator fadeInBg = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", new float[] { 0f, 0.6f });
						fadeInBg.setDuration(1500);
						fadeInBg.addListener(new AnimationEndListener()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								Point outsidePoint = tutorialView.getMascotteRightOutsidePos();
								Point insidePos = tutorialView.getMascotteRightInsidePos();
								ObjectAnimator moveMascotteFromRightToTop = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "x", new float[] { outsidePoint.x, insidePos.x });
								moveMascotteFromRightToTop.setDuration(DURATION);
								moveMascotteFromRightToTop.start();

								tutorialView.getBalloonView().setVisibility(View.VISIBLE);
								tutorialView.getBalloonArrowView().setVisibility(View.VISIBLE);

								tutorialState = TutorialState.MyPuzzles;
								if (!MyPuzzlesActivity.this.tutorialStopper)
									nextTutorialStep();
							}
						});
						fadeInBg.start();
					}
				}, 300);

				// Acts on ACTION_UP. Returning true consumes every touch, so the screen underneath
				// cannot be used while the overlay is shown. tutorialBg below uses the same logic.
				tutorialView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP)
						{
							if (tutorialState == TutorialState.Finished)
								endTutorial();
							else if (tutorialState == TutorialState.Animating)
							{
							} else
								nextTutorialStep();
						}
						return true;
					}
				});

				tutorialBg.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP)
						{
							if (tutorialState == TutorialState.Finished)
								endTutorial();
							else if (tutorialState == TutorialState.Animating)
							{
							} else
								nextTutorialStep();
						}
						return true;
					}
				});

				// Skip reacts on ACTION_DOWN. Other actions return false and are not consumed by
				// this listener.
				tutorialView.getSkipView().setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN)
						{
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
	 * Each branch first sets Animating, then sets the state for the next tap before returning. The
	 * steps run MyPuzzles, Statistics, Achievements, Account, Finished. The arrow positions step
	 * through 33.34, 66.67 and 100, one per tab. Any other state, including Finished, ends the
	 * tutorial.
	 */
	private void nextTutorialStep()
	{
		if (tutorialState == TutorialState.MyPuzzles)
		{
			// Animating tabs
			tutorialState = TutorialState.Animating;

			// Bring the tutorial to top
			bringViewToFront(tutorialBg);
			// Raises both overlay views above anything added to the main layout after them.
			bringViewToFront(tutorialView);
			
			// Change the mascot image
			ImageView mascotteView = tutorialView.getMascotteView();
			mascotteView.setImageResource(R.drawable.new_puzzle_tutorial_sumo_l);

			// Change the arrow
			tutorialView.getBalloonArrowView().setImageResource(R.drawable.tutorial_arrow1);
			
			// Set content
			tutorialView.getContentView().setText(R.string.tutorial_mypuzzles_tab);

			// Set layout differences
			tutorialView.setBalloonViewTop(40.1f);
			tutorialView.setArrowToPosition(33.34f, true);

			// Move mascot in from the right
			Point posA = tutorialView.getMascotteRightOutsidePos();
			Point posB = tutorialView.getMascotteRightInsidePos();
			ObjectAnimator animateMascotMoveToRight = ObjectAnimator.ofFloat(mascotteView, "x", new float[] { posA.x, posB.x });
			animateMascotMoveToRight.setDuration(DURATION);
			animateMascotMoveToRight.start();
			// The mascot's x is animated from outside to inside on the right, while
			// moveMascotteWithBalloon repositions it with the balloon.
			tutorialView.moveMascotteWithBalloon();

			tutorialView.setMascotteFacingRight(false);

			tutorialState = TutorialState.Statistics;
		} else if (tutorialState == TutorialState.Statistics)
		{
			// Animating tabs
			tutorialState = TutorialState.Animating;
	
			// Move mascot
			tutorialView.moveMascotteWithBalloon();

			// Set content
			tutorialView.getContentView().setText(R.string.tutorial_statistics_tab);

			// Set layout differences
			tutorialView.setArrowToPosition(66.67f, true);

			tutorialState = TutorialState.Achievements;
		} else if (tutorialState == TutorialState.Achievements)
		{
			// Animating tabs
			tutorialState = TutorialState.Animating;
	
			// Move mascot
			tutorialView.moveMascotteWithBalloon();

			// Set content
			tutorialView.getContentView().setText(R.string.tutorial_achievements_tab);

			// Set layout differences
			tutorialView.setArrowToPosition(100f, true);

			tutorialState = TutorialState.Account;
		} else if (tutorialState == TutorialState.Account)
		{
			// Animating tabs
			tutorialState = TutorialState.Animating;
	
			// Move mascot
			tutorialView.moveMascotteWithBalloon();

			// Set content
			tutorialView.getContentView().setText(R.string.tutorial_my_puzzles_create_account_body);

			// Set layout differences
			tutorialView.setArrowToPosition(100f, true);

			// This local shadows the field of the same name and holds the same value, one percent
			// of the width.
			float onePct = screenWidth / 100f;
			
			// Does the user have an account log in ?
			if (App.getUserData().getEmail() == null || App.getUserData().getEmail().length() <= 0)
			{
				// Shown only when no account email is stored. With onePct 10.8 the button is
				// round(865.94)=866 by 130 at x = 107, leaving 107px on each side. It sits halfway
				// down the balloon.
				ImageView view = new ImageView(App.context());
				int width = Math.round(onePct * 80.18f);
				int height = Math.round(onePct * 12f);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
				view.setLayoutParams(layoutParams);
				view.setImageResource(R.drawable.hint_topbar);
				view.setY(tutorialView.getBalloonView().getHeight()/2);
				view.setX(Math.round(onePct*9.91f));
				tutorialView.getBalloonView().addView(view);
				view.setBackgroundColor(Color.RED);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				bringViewToFront(view);
				// The click opens the register dialog while the tutorial stays up.
				view.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						openRegisterDialog();
					}
				});

				// The label reuses the image's layout params and position, so it is drawn over the
				// image as the button's text.
				TextView txtView = new TextView(App.context());
				txtView.setLayoutParams(layoutParams);
				txtView.setY(tutorialView.getBalloonView().getHeight()/2);
				txtView.setX(Math.round(onePct*9.91f));
				txtView.setText(R.string.tutorial_my_puzzles_create_account_button);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B6));
				txtView.setTextColor(Color.WHITE);
				txtView.setTypeface(CaltavexResourceManager.getBoldFont());
				tutorialView.getBalloonView().addView(txtView);
				bringViewToFront(txtView);
			}
			
			// The next tap on the overlay now calls endTutorial.
			tutorialState = TutorialState.Finished;
		}
		else if (tutorialState == TutorialState.Animating)
		{
			// Do nothing
		}
		else
		{
			endTutorial();
		}
	}
	
	/**
	 * Does nothing for a null or detached view. requestLayout on the parent makes the new drawing
	 * order take effect.
	 */
	private void bringViewToFront(View view)
	{
		if (view != null && view.getParent() != null)
		{
			view.bringToFront();
			view.getParent().requestLayout();
			return;
		}
	}

	@Override
	public void openContactDialog()
	{
	}

	@Override
	public void openOpinionDialog()
	{
	}

	@Override
	public void openRateUsDialog()
	{
	}
}
