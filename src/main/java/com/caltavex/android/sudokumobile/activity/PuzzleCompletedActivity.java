/*
 * Builds the screen shown after a puzzle is solved. onCreate reads the solve time, difficulty and
 * hint count from the intent, then waits for mainView's first layout with post(). Only then does
 * it size every view from the screen width and add the views in drawing order. Three large buttons
 * lead to home, statistics or a new puzzle, and two social buttons share a text holding the
 * difficulty and time. A delayed check may open a rating dialog. cancelThings stops the sumo
 * animation and vibration started by ShowSumo before the screen is left.
 */
package com.caltavex.android.sudokumobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.view.HeaderView;

/**
 * Extends DrawerActivity, from which it takes mainView, checkState, the drawer and dialog helpers
 * and the dim feedback. The views built here are placed only by pixel margins inside mainView.
 */
public class PuzzleCompletedActivity extends DrawerActivity {
	/**
	 * Pixel size of mainView, read once its first layout is done. Nearly every size below is a
	 * fraction of screenWidth, so the layout scales with width.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Starts as screenHeight and then loses the header height, leaving the height of the
	 * background layout below the header.
	 */
	private int fillerHeight;
	private int blueColor;
	/**
	 * Layout metrics in pixels, set by calculateSizes. They stay zero until it runs, so no add
	 * method may be called before it.
	 */
	private int panelWidth;
	private int panelHeight;
	private int panelTopMargin;
	private int panelRowHeight;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonLeftMargin;
	private int buttonBuffer;
	private int buttonTopMargin;
	private int buttonTextTopMargin;
	private int buttonTextHeight;
	private int buttonFontSize;
	private int socialBtnSize;
	private int socialBtnTopMargin;
	/**
	 * Solve time in milliseconds from the "timervalue" extra; it stays 0 when the intent carries
	 * no extras.
	 */
	private long timePlayed = 0;
	/**
	 * Shown inside the level star and inserted into both share texts; it stays empty when no
	 * extras arrive.
	 */
	private String difficulty = "";
	private int hintsUsed = 0;
	/**
	 * Filled by addResultValues, which runs in the same layout runnable before the share buttons
	 * are added, so it is set before any share tap.
	 */
	private String solveTimeString;

	private HeaderView headerView = null;
	private RelativeLayout headerLayout = null;
	/**
	 * Both this and vibrator stay null until ShowSumo runs, and the vibrator also stays null when
	 * sound is off; this is why cancelThings checks each for null.
	 */
	AnimationDrawable sumoAnim;
	Vibrator vibrator = null;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private enum RatingState {none, start, contact, like}
	private RatingState ratingState = RatingState.none;
	private int maxPuzzlesToAskRating = 10;
	/**
	 * checkRating only asks on a finished-puzzle count that is a multiple of this, for example at
	 * 3, 6 and 9.
	 */
	private int puzzleIntervalToAskRating = 3;



	/*
    ==============================================================
    			Activity Events
    ==============================================================
    */

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.setContext(this);

		// checkState comes from the base class. When it returns false, onCreate stops before any
		// view or SDK setup, and the check is repeated after the SDK startup.
		if (!checkState())
			return;

		doSocialMediaAndAnalyticsStartup();

		if (!checkState())
			return;
		
    	setContentView(R.layout.generic);


		// Check if device layout needs adjustment
    	checkLayout();

    	// Get data from previous activity
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stay in place: 0 ms, an empty difficulty and 0 hints.
        if (extras != null) {
            timePlayed = extras.getLong("timervalue");
            difficulty = extras.getString("difficulty");
            hintsUsed = extras.getInt("hintsused");
        }

    	mainView = (RelativeLayout)findViewById(R.id.generic_main);
		// mainView completed drawing run this code
		mainView.post(new Runnable() {
			public void run() {
				// Clears the children the generic layout brought, so only the views built below
				// remain; their add order is also their drawing order.
				mainView.removeAllViews();

				// Determine sizes (screen width and height)
				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();
				fillerHeight = screenHeight;

				// Calc sizes of all objects depending on screen size
				calculateSizes();

				// Compose header
				headerView = new HeaderView(PuzzleCompletedActivity.this, screenWidth, 1, R.string.solved);
				mainView.addView(headerView);
				headerView.addListener(new HeaderListener() {
					@Override
					public void MenuButtonClick() {
						openDrawer();
					}

					@Override
					public void BackButtonClick() {
						cancelThings();
						finish();
					}
				});
				// fillerHeight becomes the space under the header, for example 1920 - 160 = 1760
				// with a 160 px header.
				fillerHeight -= headerView.getHeaderHeight();

				
				// Add filling layout to rest of the screen (used for displaying other elements on top)
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, 0);		// Add layout with zero height, resized below
				params.setMargins(0, headerView.getHeaderHeight(), 0, 0);
				headerLayout = new RelativeLayout(PuzzleCompletedActivity.this);
				headerLayout.setLayoutParams(params);
				headerLayout.setBackgroundResource(R.drawable.gameover_bg);
				mainView.addView(headerLayout);
				// params is the object headerLayout already holds, so raising its height after
				// addView still counts in the layout pass that addView requested.
				params.height = fillerHeight;

				// Later children draw over earlier ones, so each shadow is added before its panel
				// or button. The result texts also land over the white panel and the blue band.
				addMainHeader();
				addResultsPanel();
				addHomeButton();
				addNewPuzzleButton();
				addStatisticsButton();
				addSumo();
				addFacebookButton();
				addTwitterButton();

				AddPageCurl(false, 0, 0, Color.WHITE);
			}
		});

		// Check conditions for the rating dialog after a short delay when online
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The connection is tested when the one-second delay ends, not in onCreate;
				// checkRating tests it again for its first branch.
				if (Helper.internetConnectionActive()) {
					checkRating();
				}
			}
		}, 1000);
	}


	/**
	 * callbackManager must exist before onActivityResult runs, since that method forwards to it
	 * directly.
	 */
	private void doSocialMediaAndAnalyticsStartup() {
		// Analytics tracking
		App.trackScreenName("game-end-screen");

		FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog=new ShareDialog(this);

	}


	/*
    ==============================================================
    			Create Elements
    ==============================================================
    */

	private void calculateSizes() {
		// Every metric is a rounded fraction of screenWidth. At 1080 px the panel is 958 x 535 at
		// top 365 with rows of 100. Buttons are 300 x 200 with a left margin of 61 and a gap of
		// 29, so the three start at 61, 390 and 719 and end at 1019, leaving 61 px on the right as
		// well.
		blueColor = Color.rgb(85, 178, 255);
		panelWidth = Math.round(0.887f * screenWidth);
		panelHeight = Math.round(0.4954f * screenWidth);
		panelTopMargin = Math.round(0.338f * screenWidth);
		panelRowHeight = Math.round(0.0926f * screenWidth);
		// Buttons sit just under the result panel: 365 + 535 + 29 = 929 at width 1080.
		buttonTopMargin = panelTopMargin + panelHeight + Math.round(0.0269f * screenWidth);
		buttonLeftMargin = Math.round(0.0565f * screenWidth);
		buttonBuffer = Math.round(0.0269f * screenWidth);
		buttonWidth = Math.round(0.2778f * screenWidth);
		buttonHeight = Math.round(0.1852f * screenWidth);
		// Captions start 142 px into the 200 px tall buttons at width 1080, over their lower part.
		buttonTextTopMargin = buttonTopMargin + Math.round(0.1315f * screenWidth);
		buttonTextHeight = Math.round(0.0537f * screenWidth);
		buttonFontSize = Math.round(0.03663f * screenWidth);
		socialBtnSize = Math.round(0.0731f * screenWidth);
		// The only metric tied to screenHeight: the social buttons sit above the bottom by their
		// size plus a width-based gap, for example 1920 - 79 - 211 = 1630 at 1080 x 1920.
		socialBtnTopMargin = screenHeight - socialBtnSize - Math.round(0.1954f * screenWidth);
	}


	/*
    ==============================================================
    			Create Results panel
    ==============================================================
    */

	private void addResultsPanel() {
		// Three layers share one origin. A shadow image is shifted right and down by about 0.46%
		// of the width (5 px at 1080), the white panel sits on it, and a blue band one row high
		// covers the panel top, where addPanelHeaderText writes the title.
		int panelMarginLeft = Math.round(0.0565f * screenWidth);
		int shadowWidth = Math.round(0.0046f * screenWidth);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
		params1.setMargins(panelMarginLeft + shadowWidth, panelTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
		params2.setMargins(panelMarginLeft, panelTopMargin, 0, 0);
		View panel2 = new View(this);
		panel2.setLayoutParams(params2);
		panel2.setBackgroundColor(Color.WHITE);
		mainView.addView(panel2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(panelWidth, panelRowHeight);
		params3.setMargins(panelMarginLeft, panelTopMargin, 0, 0);
		View panel3 = new View(this);
		panel3.setLayoutParams(params3);
		panel3.setBackgroundColor(blueColor);
		mainView.addView(panel3);

		addPanelHeaderText();
		addResultLabels();
		addResultValues();
	}

	// Main header text
	private void addMainHeader() {
		// The title spans the full width, centred, starting 135 px from the top at width 1080.
		// Pixel text sizes make the fonts scale with the screen width like the layout does, not
		// with the user's font-size setting.
		int headerHeight = Math.round(0.213f * screenWidth);
		int fontSize = Math.round(0.08667f * screenWidth);
		int topMargin = Math.round(0.125f * screenWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, headerHeight);
		params.setMargins(0, topMargin, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.BOLD);
		textBox.setText(R.string.endscreen_congratulations);
		mainView.addView(textBox);
	}

	// Panel header text
	private void addPanelHeaderText() {
		// Uses the same box as the blue band from addResultsPanel, so the white title is centred
		// on that band.
		int panelMarginLeft = Math.round(0.0565f * screenWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelWidth, panelRowHeight);
		params.setMargins(panelMarginLeft, panelTopMargin, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params);
		textBox.setText(R.string.You_solved_the_puzzle);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(0.05751f * screenWidth));
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.BOLD);
		mainView.addView(textBox);
	}

	// Result labels
	private void addResultLabels() {
		// Rows start 0.1315, 0.2231 and 0.3139 of the width below the panel top, which is 142, 241
		// and 339 px at 1080, about one row apart after the 100 px band. getLabelText supplies
		// size and params; only the margins are set here.
		int leftMargin = Math.round(0.1111f * screenWidth);
		int topMargin = panelTopMargin + Math.round(0.1315f * screenWidth);
		TextView label1 = getLabelText();
		label1.setText(R.string.endscreen_level);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label1.getLayoutParams();
		params.setMargins(leftMargin, topMargin, 0, 0);
		mainView.addView(label1);

		topMargin = panelTopMargin + Math.round(0.2231f * screenWidth);
		TextView label2 = getLabelText();
		label2.setText(R.string.endscreen_time);
		params = (RelativeLayout.LayoutParams) label2.getLayoutParams();
		params.setMargins(leftMargin, topMargin, 0, 0);
		mainView.addView(label2);

		topMargin = panelTopMargin + Math.round(0.3139f * screenWidth);
		TextView label3 = getLabelText();
		label3.setText(R.string.endscreen_hints_used);
		params = (RelativeLayout.LayoutParams) label3.getLayoutParams();
		params.setMargins(leftMargin, topMargin, 0, 0);
		mainView.addView(label3);
	}

	// Result values
	private void addResultValues() {
		// Values use the same left margin and width as the labels, so each value box covers its
		// label's row and right-aligns the text. The first row gets the level star instead of a
		// text.
		int leftMargin = Math.round(0.1111f * screenWidth);
		addLevelStar();

		int topMargin = panelTopMargin + Math.round(0.2231f * screenWidth);
		TextView label2 = getValueText();
		// Splits milliseconds into parts. 3725000 ms is 3725 s, giving seconds 5, minutes 62 % 60
		// = 2 and hours 1, shown as 1:02:05. Under an hour, 125000 ms gives 2:05, with the minutes
		// left unpadded.
		int seconds  = (int) (timePlayed /1000) % 60;
		int minutes = (int) ((timePlayed /1000) / 60) % 60;
		int hours   = (int) ((timePlayed /1000) / 3600);
		if(hours > 0)
			solveTimeString = hours + ":" + getDatePart(minutes, true) + ":" + getDatePart(seconds, true);
		else
			solveTimeString = getDatePart(minutes, false) + ":" + getDatePart(seconds, true);
		label2.setText(solveTimeString);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label2.getLayoutParams();
		params.setMargins(leftMargin, topMargin, 0, 0);
		mainView.addView(label2);

		topMargin = panelTopMargin + Math.round(0.3139f * screenWidth);
		TextView label3 = getValueText();
		label3.setText(Integer.toString(hintsUsed));
		params = (RelativeLayout.LayoutParams) label3.getLayoutParams();
		params.setMargins(leftMargin, topMargin, 0, 0);
		mainView.addView(label3);
	}

	// Add level star
	private void addLevelStar() {
		// Centres the star in the first row. At 1080 the star is 84 px and its top is 365 +
		// round(142 + 50 - 42) = 515, so its middle matches the row middle. It is the one view
		// anchored to the right edge.
		int size = Math.round(0.0778f * screenWidth);
		int rightMargin  = Math.round(0.1139f * screenWidth);
		int topMargin = panelTopMargin + Math.round(0.1315f * screenWidth + (panelRowHeight * 0.5f) - (size * 0.5f));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.setMargins(0, topMargin, rightMargin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView star = new ImageView(this);
		star.setLayoutParams(params);
		star.setImageResource(R.drawable.gameover_star_level);
		star.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(star);

		int textHeight = Math.round(0.0545f * screenWidth);
		int fontSize = Math.round(0.0408f * screenWidth);
		// The difficulty text is laid over the star, 18 px lower at width 1080, in a box as wide
		// as the star.
		topMargin = topMargin + Math.round(0.0166f * screenWidth);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size, textHeight);
		params2.setMargins(0, topMargin, rightMargin, 0);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params2);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.BOLD);
		textBox.setText(difficulty);
		mainView.addView(textBox);
	}

	// Large text size for result labels
	private TextView getLabelText() {
		// Returns a view with fresh RelativeLayout params and no margins. Callers cast
		// getLayoutParams back to that type and set the margins before adding the view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(0.7778f * screenWidth), panelRowHeight);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params);
		textBox.setGravity(Gravity.START);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(0.05751f * screenWidth));
		textBox.setTextColor(Color.rgb(161, 161, 161));
		textBox.setTypeface(null, Typeface.BOLD);
		return textBox;
	}

	// Large text size for result values
	private TextView getValueText() {
		// The caller's setMargins overwrites this left margin. The box spans 120 to 960 px at
		// 1080, and END gravity pushes the value to the right.
		int leftMargin = Math.round(0.1111f * screenWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(0.7778f * screenWidth), panelRowHeight);
		params.setMargins(leftMargin, 0, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params);
		textBox.setGravity(Gravity.END);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(0.05751f * screenWidth));
		textBox.setTextColor(Color.rgb(84, 178, 254));
		textBox.setTypeface(null, Typeface.NORMAL);
		return textBox;
	}

	// Add zero to string if number is below 10. Eg: 3 -> 03
	private String getDatePart(int value, boolean forceZero)
	{
		// With forceZero false the number is returned as is, which keeps leading minutes unpadded.
		// For example, (3, false) gives 3 and (12, true) gives 12.
		if(value < 10 && forceZero)
			return "0" + value;
		else
			return value + "";
	}


	/*
    ==============================================================
    			Create large buttons
    ==============================================================
    */

	// Home button
	private void addHomeButton() {
		// Shadow
		int shadowWidth = Math.round(0.0046f * screenWidth);
		// Each large button is made of three views: a shadow offset by shadowWidth, the image that
		// gets the touch listener, and a caption over the image's lower part.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params1.setMargins(buttonLeftMargin + shadowWidth, buttonTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params2.setMargins(buttonLeftMargin, buttonTopMargin, 0, 0);
		ImageView btn = new ImageView(this);
		btn.setLayoutParams(params2);
		btn.setImageResource(R.drawable.button_home);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(btn);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		params3.setMargins(buttonLeftMargin, buttonTextTopMargin, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params3);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.NORMAL);
		textBox.setText(R.string.home);
		mainView.addView(textBox);

		// Button handler
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true claims the gesture, so the UP event reaches this listener.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Dimming on down and undimming on up give press feedback; navigation happens
					// only on up.
					dimView(view);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					unDimView(view, false);

					// Stops the vibration and the animation before leaving this screen.
					cancelThings();

					App.trackCategory("home-screen");
					stopThreadsAndStartActivity(MainActivity.class);
				}

				return true;
			}
		});
	}

	// Statistics button
	private void addStatisticsButton() {
		// Second column: 61 + 29 + 300 = 390 px at width 1080.
		int left = buttonLeftMargin + buttonBuffer + buttonWidth;

		// Shadow
		int shadowWidth = Math.round(0.0046f * screenWidth);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params1.setMargins(left + shadowWidth, buttonTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params2.setMargins(left, buttonTopMargin, 0, 0);
		ImageView btn = new ImageView(this);
		btn.setLayoutParams(params2);
		btn.setImageResource(R.drawable.button_statistics);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(btn);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		params3.setMargins(left, buttonTextTopMargin, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params3);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.NORMAL);
		textBox.setText(R.string.button_title_statistics);
		mainView.addView(textBox);

		// Button handler
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(view);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					unDimView(view, false);

					cancelThings();

					App.trackCategory("statistics");

					// Unlike home and new puzzle, this starts at once rather than through
					// stopThreadsAndStartActivity, and passes an "opentab" extra of "statistics".
					Intent intent = new Intent(PuzzleCompletedActivity.this, MyPuzzlesActivity.class);
					intent.putExtra("opentab", "statistics");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

				return true;
			}
		});
	}

	// New Puzzle button
	private void addNewPuzzleButton() {
		// Third column: 61 + 58 + 600 = 719 px at width 1080.
		int left = buttonLeftMargin + (2 * buttonBuffer) + (2 * buttonWidth);

		// Shadow
		int shadowWidth = Math.round(0.0046f * screenWidth);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params1.setMargins(left + shadowWidth, buttonTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params2.setMargins(left, buttonTopMargin, 0, 0);
		ImageView btn = new ImageView(this);
		btn.setLayoutParams(params2);
		btn.setImageResource(R.drawable.button_new_puzzle);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(btn);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		params3.setMargins(left, buttonTextTopMargin, 0, 0);
		TextView textBox = new TextView(this);
		textBox.setLayoutParams(params3);
		textBox.setGravity(Gravity.CENTER);
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
		textBox.setTextColor(Color.WHITE);
		textBox.setTypeface(null, Typeface.NORMAL);
		textBox.setText(R.string.new_puzzle);
		mainView.addView(textBox);

		// Button handler
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(view);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					unDimView(view, false);

					cancelThings();

					App.trackCategory("new-puzzle-screen");
					stopThreadsAndStartActivity(NewPuzzleActivity.class);
				}

				return true;
			}
		});
	}

	// Facebook button
	private void addFacebookButton() {
		// Shadow
		int shadowWidth = Math.round(0.0046f * screenWidth);
		// Square social button with no caption, sharing the home button's left margin at the
		// bottom of the screen.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		params1.setMargins(buttonLeftMargin + shadowWidth, socialBtnTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		params2.setMargins(buttonLeftMargin, socialBtnTopMargin, 0, 0);
		ImageView btn = new ImageView(this);
		btn.setLayoutParams(params2);
		btn.setImageResource(R.drawable.button_facebook);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(btn);

		// Button handler
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(view);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					unDimView(view, false);

					// When offline, an error dialog view is added over the screen and the screen
					// stays open.
					if(!Helper.internetConnectionActive()) {
						ErrorInternetDialog errorInternetDialog = new ErrorInternetDialog();
						mainView.addView(errorInternetDialog);
					}
					else {
						cancelThings();

                        // The share text comes from a resource template whose {difficulty} and
                        // {time} markers are replaced by the stored difficulty and
                        // solveTimeString. The app name and two fixed addresses are passed along
                        // with it.
                        Helper.FacebookAction(PuzzleCompletedActivity.this.getResources().getString(R.string.share_facebook).replace("{difficulty}", difficulty).replace("{time}", solveTimeString),
                        getResources().getString(R.string.app_name), "https://apps.publisher.example/store_redirect.html", "https://apps.publisher.example/icon.png");


                        finish();
                    }
				}

				return true;
			}
		});
	}

	// Twitter button
	private void addTwitterButton() {
		// Shadow
		int left = Math.round(0.1491f * screenWidth);
		// Second social button, starting at 161 px at width 1080, so 21 px after the first one
		// ends at 61 + 79 = 140.
		int shadowWidth = Math.round(0.0046f * screenWidth);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		params1.setMargins(left + shadowWidth, socialBtnTopMargin + shadowWidth, 0, 0);
		ImageView panel1 = new ImageView(this);
		panel1.setLayoutParams(params1);
		panel1.setImageResource(R.drawable.drop_shadow_square);
		panel1.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(panel1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		params2.setMargins(left, socialBtnTopMargin, 0, 0);
		ImageView btn = new ImageView(this);
		btn.setLayoutParams(params2);
		btn.setImageResource(R.drawable.button_twitter);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(btn);

		// Button handler
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(view);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					unDimView(view, false);

					if(!Helper.internetConnectionActive()) {
						ErrorInternetDialog errorInternetDialog = new ErrorInternetDialog();
						mainView.addView(errorInternetDialog);
					}
					else {
						cancelThings();
						finish();

						// Fills the same {difficulty} and {time} markers as the first share
						// button, from a separate template.
						Helper.TwitterAction(getResources().getString(R.string.share_twitter).replace("{difficulty}", difficulty).replace("{time}", solveTimeString), "https://apps.publisher.example/store_redirect.html");
					}
				}

				return true;
			}
		});
	}

	

	/*
    ==============================================================
    			Check conditions for rating dialog
    ==============================================================
    */

	private void checkRating() {
		// With an interval of 3, state 0 and an active connection, 3 finished puzzles open the
		// opinion dialog, while 6, 9 and later open the rate-us dialog; either way the state
		// becomes 1 and is saved. State 2 is reset to 0 only on a count that is not a multiple of
		// 3.
		int finishedPuzzles = App.getUserData().getFinishedPuzzles().size();

		// A recorded earlier crash suppresses any prompt and leaves the state untouched.
		if(Settings.hasCrashedBefore)
			return;

		if(Settings.ratingState == 0 && (finishedPuzzles % puzzleIntervalToAskRating) == 0 && finishedPuzzles > 0 && Helper.internetConnectionActive()) {
			// Open rate us dialog
			if(finishedPuzzles > puzzleIntervalToAskRating)
				openRateUsDialog();
			// Open opinion dialog
			else
				openOpinionDialog();

			Settings.ratingState = 1;
			Settings.saveSettings();
		}
		else if(Settings.ratingState == 2 && (finishedPuzzles % puzzleIntervalToAskRating) != 0) {
			Settings.ratingState = 0;
			Settings.saveSettings();
		}
	}




	/*
    ==============================================================
    			Other
    ==============================================================
    */

	// Start selected activity
	private void stopThreadsAndStartActivity(final Class activity) {
		// Waits 300 ms on mainView's queue, which runs on the UI thread. It then starts the target
		// with CLEAR_TOP and finishes this activity.
		mainView.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(PuzzleCompletedActivity.this, activity);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}
		}, 300);
	}

	// Cancel all ongoing tasks
	public void cancelThings() {
		// Called by the header back button, the three large buttons, the online share paths and
		// onBackPressed. The null checks cover a sumo that is not shown yet and sound being off.
		if(vibrator != null)
			vibrator.cancel();
		if(sumoAnim != null)
			sumoAnim.stop();
	}


	/*
	    ==============================================================
	    			Create SUMO animation
	    ==============================================================
	    */
	private void addSumo() {
		// A new thread hands ShowSumo to runOnUiThread on App.context(). From that thread the call
		// is queued, so ShowSumo runs after the current layout runnable has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				App.context().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowSumo();
					}
				});
			}
		}).start();
	}

	private void ShowSumo() {
		// The animation fills the space between the buttons and a bottom margin, keeps a 972:1200
		// width-to-height ratio and is centred across. At 1080 x 1920 the top is 929 + 200 + 29 =
		// 1158 and the bottom margin 152, giving a height of 610, a width of 494 and a left margin
		// of 293.
		int topMargin = buttonTopMargin + buttonHeight + Math.round(0.0269f * screenWidth);
		int bottomMargin = Math.round(0.1407f * screenWidth);
		int height = screenHeight - topMargin - bottomMargin;
		int width = Math.round(height * (972f / 1200f));
		int widthLeft = Math.round((screenWidth - width) * 0.5f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(widthLeft, topMargin, 0, bottomMargin);
		final ImageView anim = new ImageView(PuzzleCompletedActivity.this);
		anim.setLayoutParams(params);
		anim.setScaleType(ImageView.ScaleType.FIT_XY);
		anim.setBackgroundResource(R.drawable.sumo);
		mainView.addView(anim);

		// The background from R.drawable.sumo is cast to AnimationDrawable, so that resource must
		// be a frame animation; start() runs after the view is added.
		sumoAnim = (AnimationDrawable) anim.getBackground();
		sumoAnim.start();

		// Vibrate
		if(Settings.isSoundEnabled()) {
			// Vibration follows the sound setting. The pattern alternates wait and vibrate lengths
			// in milliseconds, and -1 plays it once without repeating.
			vibrator = (Vibrator) App.context().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[]{850, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80}, -1);
		}
	}


	@Override
	public void onBackPressed() {
		// Animation and vibration stop on any back press. Back then closes the newest dialog, else
		// the drawer, and finishes only when neither is open.
		cancelThings();

		if(isDialogOpen())
			closeNewestDialog();
		else if(isDrawerOpen())
			closeDrawer();
		else {
			System.gc();

			if(!isDialogOpen())
				finish();
        }
	}

	@Override
	public void openOpinionDialog() {
		// The opinion dialog gets ratingListener from the base class; the contact and rate-us
		// dialogs take no listener.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so that callbacks registered with the Facebook SDK on callbackManager
		// can complete.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
