/*
 * Builds the home screen in code once the root layout has been measured: a header, a banner strip,
 * a two-by-two grid of square buttons, a mascot image sized to the leftover banner height, a
 * notification box and a page curl, then an optional first-run tutorial overlay. A single
 * tutorialState field drives the tutorial's step sequence and also gates every button's touch
 * handling, so buttons only respond in None or Finished, except New Puzzle, which ends the
 * tutorial at its last step. Back presses close, in priority order, the message box, the newest
 * dialog, the drawer or the tutorial, and otherwise finish the activity. onResume relabels the
 * play button as Continue or Play depending on whether current puzzles exist.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.NotificationBox;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.view.HeaderView;
import com.caltavex.android.sudokumobile.view.tutorial.HomeTutorialView;
import com.caltavex.android.sudokumobile.view.tutorial.TutorialBg;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

public class MainActivity extends DrawerActivity
{
	/**
	 * Set from AndroidS.context in onCreate and used to look up drawables and strings for the
	 * mascot and the default notification message.
	 */
	private Context context;
	private HomeTutorialView tutorialView;
	private TutorialBg tutorialBg;
	private HeaderView headerView;
	private ImageView sumoImageView;
	private float onePct;
	private int screenWidth;
	private int screenHeight;
	/**
	 * The four button fields stay null until the posted layout runnable in onCreate runs, and
	 * onResume checks for that before touching the play button.
	 */
	private RelativeLayout playOrContinueButton = null;
	private RelativeLayout creditsButton = null;
	private RelativeLayout newPuzzleButton = null;
	private RelativeLayout myPuzzlesButton = null;
	/**
	 * These values become view IDs that the RelativeLayout rules anchor to; headerID is given to
	 * the banner strip, so buttons placed BELOW headerID sit under the banner.
	 */
	public int headerID = 12;
	public int playBtnID = 2;
	public int creditsBtnID = 3;
	public int newpuzzleBtnID = 4;
	public int mypuzzlesBtnID = 5;
	
	/**
	 * Starts as the measured screen height, then the header height and one button width per grid
	 * row are subtracted; for example 1920 - 150 - 540 - 540 = 690 on a 1080x1920 screen with a
	 * 150px header, which becomes both the banner and mascot height.
	 */
	public int bannerHeight = 0;
	private TutorialState tutorialState = TutorialState.None;
	/**
	 * Animating is a transient lock: taps on the overlay are ignored while it is set, and buttons
	 * treat it like any other active tutorial state.
	 */
	private enum TutorialState {None, Welcome, Animating, Start, Credits, Continue, MyPuzzle, NewPuzzle, Finished}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) 
	{
        super.onPostCreate(savedInstanceState);
    }

	@Override
	public void openContactDialog()
	{
	}
	
	@Override
	public void openRateUsDialog()
	{
	}

	@Override
	public void openOpinionDialog()
	{
	}
	
	 @Override
	    public void onBackPressed() {
	    	if (notificationCenter.MessageBoxOpen())
	    		notificationCenter.HideMessageBox();
	    	else
	    		if (isDialogOpen())
	    		{
	    			closeNewestDialog();
	    		}
	    		else if (isDrawerOpen())
	    		{
	    			closeDrawer();
	    		}
	    		else if (tutorialState == TutorialState.None || tutorialState == TutorialState.Finished)
	    		{

					// Only reached when no message box, dialog or drawer is open and no tutorial
					// is running; any other tutorial state takes the skip branch below instead.
					System.gc();
					App.isAppClosing = true;
					
					if (!isDialogOpen())
	    				finish(); 
	    		}
	    		else 
	    		{
	    			skipTutorial();
	    		}

	    }
	  
	 public void showDeviceMenu(View v) {
			PopupMenu popup = new PopupMenu(this, v);
			
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu, popup.getMenu());
			invalidateOptionsMenu();
		    // The listener returns false for every item, so this method does not handle the menu
		    // clicks itself.
		    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		    {
		        public boolean onMenuItemClick(MenuItem item)
		        {
		        return false;
		        }
		    });
		    popup.show();
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Home shown again (e.g. after a puzzle was left with back) means the app is not closing.
		App.isAppClosing = false;
		App.processQueuesAndRefreshData();
		
		if (playOrContinueButton != null)
		{
			// createButton adds an ImageView and then a FontFitTextView, and both must be switched
			// so the label and artwork agree with the current-puzzle count.
			for (int i = 0; i < playOrContinueButton.getChildCount(); i++) {
				View childview = playOrContinueButton.getChildAt(i);
				if (childview instanceof FontFitTextView)
				{
					if (App.getUserData().getCurrentPuzzlesSize() > 0)
						((FontFitTextView)childview ).setText(R.string._continue);
					else
						((FontFitTextView)childview ).setText(R.string.play);
				}
				else if (childview instanceof ImageView)
				{
					if (App.getUserData().getCurrentPuzzlesSize() > 0)
						((ImageView)childview ).setImageResource(R.drawable.button_continue);
					else
						((ImageView)childview ).setImageResource(R.drawable.button_play);
				}
			}
		}
	}
	private String name = "main_activity";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.setContext(context = AndroidS.context);
		
		// On a failed check the UI is never built, which leaves the button fields null; onResume
		// tolerates that.
		if (!checkState()) return;

		App.trackScreenName("home-screen");
		
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Must exist before onActivityResult runs, since that method forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		App.refreshStoreItems(); //Request In-app item data from Store

		
//hide title bar and status bar
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.generic);
		checkLayout();
		mainView = (RelativeLayout)findViewById(R.id.generic_main);
		// Posting defers the build until after layout, so getWidth and getHeight return measured
		// sizes rather than zero.
		mainView.post(new Runnable()
		{
			public void run()
			{
				// Everything inflated from the generic layout is cleared and the screen is rebuilt
				// in code.
				mainView.removeAllViews();
				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();
				bannerHeight = screenHeight;
				Helper.setScreenSize(new Point(mainView.getWidth(), mainView.getHeight()));
				onePct = Helper.getScreenSize().x/100f;
				addHeaderView();
				
				
//render buttons and banner area
			    bannerHeight -= headerView.getHeaderHeight();
			    // Created with height 0 because the final banner height is only known after the
			    // button rows have been subtracted further down.
			    LayoutParams bannerlp = new RelativeLayout.LayoutParams(screenWidth, 0);
			    RelativeLayout bannerLayout = new RelativeLayout(MainActivity.this);
			    bannerLayout.setLayoutParams(bannerlp);
			   
			    bannerLayout.setBackground(getResources().getDrawable(R.drawable.sudoku_banner_bg_small));
			    
			    bannerLayout.setId(headerID);
			    bannerlp.addRule(RelativeLayout.BELOW, 1);
			    mainView.addView(bannerLayout);
			    
			    int halfScewidth = Math.round(screenWidth/2f);
			    
			    // Order matters: Play is anchored RIGHT_OF the New Puzzle ID, My Puzzles BELOW it
			    // and Credits BELOW Play and RIGHT_OF My Puzzles, and the two left-column builders
			    // each subtract a row from bannerHeight before it is applied.
			    createNewPuzzleButton(screenWidth, mainView);
			    createPlayButton(screenWidth, mainView);
			    createMyPuzzleButton(screenWidth, mainView);
			    createCreditsButton(screenWidth, mainView);
			    
			    //PART THAT CAN BE SUBTRACTED FROM BANNER
			    
			    bannerlp.height = bannerHeight;
			    
			    // add sumo
			    addMascotte();
			    AddNotificationCenter();
				// The curl starts at the header's bottom edge, above the banner.
				AddPageCurl(true, 0f, headerView.getHeaderHeight(), Color.WHITE);

			    
			    if (SudokuSettings.showMainTutorial)
			    {
			    		// The overlay spans the banner plus the header, the area above the button
			    		// grid.
			    		int tutorialHeight = bannerHeight + headerView.getHeaderHeight();
					startTutorial(screenWidth, screenHeight, tutorialHeight);
			    }
				
			}
		});

	}
	
	private CallbackManager callbackManager;
	@Override
	protected void onActivityResult(
	        int requestCode,
	        int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding lets the Facebook SDK complete flows it started from this activity.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void addHeaderView()
	{
		headerView = new HeaderView(MainActivity.this, screenWidth, 1, -1, false, true);
    	mainView.addView(headerView);
    	// The menu button opens the drawer; the header's back button finishes this activity
    	// directly, without the checks in onBackPressed.
    	headerView.addListener(new HeaderListener()
		{
			@Override
			public void MenuButtonClick() {
				App.trackCategory("menu-click");
				openDrawer();
			}

			@Override
			public void BackButtonClick()
			{
				 finish();
			}
			
		});
	}
	


	
	/**
	 * Taller screens (aspect ratio above 1.5) get the logo_sudoku drawable, others the smaller
	 * variant. The image keeps its intrinsic proportions at bannerHeight: a 400x300 drawable with
	 * bannerHeight 690 gives width 920, and setX centres it at (1080 - 920) / 2 = 80 using integer
	 * division.
	 */
	private void addMascotte()
	{	
		ImageView sumoImage = new ImageView(context);
		int drawableID;
		if (Helper.getAspectRatio() > 1.5f)
		{
			drawableID = Helper.GetResourceDrawableID(context, "logo_sudoku");
		}
		else
		{ // smaller screen details
			drawableID = Helper.GetResourceDrawableID(context, "logo_sudoku_iphone4");
		}
		sumoImage.setImageResource(drawableID);
		Drawable drawable = App.context().getResources().getDrawable(drawableID);
    	float aspectRatio = (float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
    	
    	int width = Math.round(bannerHeight * aspectRatio);

		RelativeLayout.LayoutParams sumoImagelp = new RelativeLayout.LayoutParams(width, bannerHeight);
		// The top margin equal to the header height places the mascot over the banner strip, not
		// over the header.
		sumoImagelp.setMargins(0, headerView.getHeaderHeight(), 0, 0);
		sumoImage.setLayoutParams(sumoImagelp);
		sumoImage.setX((screenWidth - width)/2);
		sumoImage.setScaleType(ScaleType.FIT_XY);
    	sumoImageView = sumoImage;
		
		mainView.addView(sumoImage);
	}
	

	/**
	 * Each button is a square half the screen width wide, so two sit side by side in a row.
	 */
	private void createNewPuzzleButton(int screenWidth, RelativeLayout layout)
	{
		int btnWidth = Math.round((float)screenWidth/2);
	    RelativeLayout newPuzzleBtn = createButton(btnWidth, R.string.new_puzzle, R.drawable.button_newpuzzle, newpuzzleBtnID);
	    LayoutParams lp = (LayoutParams) newPuzzleBtn.getLayoutParams();
	    lp.addRule(RelativeLayout.BELOW, headerID);
	    layout.addView(newPuzzleBtn);
	    newPuzzleButton = newPuzzleBtn;
	    bannerHeight -=btnWidth;
	    newPuzzleBtn.setOnTouchListener( new OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View view, MotionEvent e) {
	        	
	        	// limit to tutorialState
	        	if (tutorialState == TutorialState.NewPuzzle)
	        		endTutorial();
	        	else if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished)
	        		return false;
	        	
	            // Returning true keeps the gesture so the ACTION_UP arrives; returning false above
	            // in locked states means the button never takes the gesture.
	            if (e.getAction() == MotionEvent.ACTION_DOWN) {
	                dimView(view);
	            }else if(e.getAction() == MotionEvent.ACTION_UP){
	                unDimView(view, false);
	                playButtonSound();			
            		App.trackCategory("new-puzzle-click");
	            	Intent intent = new Intent(MainActivity.this, NewPuzzleActivity.class);
	            	startActivity(intent);
	            }

	            return true;
	        }
	   });
	}
	
	private void createPlayButton(int screenWidth, RelativeLayout layout)
	{
		int btnWidth = Math.round((float)screenWidth/2);
		RelativeLayout playBtn;
		// The label is chosen once here from the puzzle count; onResume refreshes it when
		// returning to this screen.
		if (App.getUserData().getCurrentPuzzlesSize() > 0)
			playBtn = createButton(btnWidth, R.string._continue, R.drawable.button_continue, playBtnID);
		else
			playBtn = createButton(btnWidth, R.string.play, R.drawable.button_play, playBtnID);
			
        LayoutParams lp = (LayoutParams) playBtn.getLayoutParams();
	    lp.addRule(RelativeLayout.BELOW, headerID);
	    lp.addRule(RelativeLayout.RIGHT_OF, newpuzzleBtnID);
	    layout.addView(playBtn);
	    playOrContinueButton = playBtn;
	    playBtn.setOnTouchListener(new OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View view, MotionEvent e) {
	        	
	        	// limit to tutorialState
	        	if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished)
	        		return false;
	        	
	            if (e.getAction() == MotionEvent.ACTION_DOWN) {
	                dimView(view);
	            }else if(e.getAction() == MotionEvent.ACTION_UP){
	                unDimView(view, false);
	                playButtonSound();
	                // The decision uses this list, not the count used for the label: a non-empty
	                // list opens its first entry in the player, and an empty one goes to the
	                // new-puzzle screen.
	                ArrayList<PuzzleHeader> unsolved = App.getCurrentPuzzlesByRecency();
	    			if (unsolved.size() > 0) {
	    				App.trackCategory("continue-play");
	    				App.setCurrentItemId(unsolved.get(0).getPuzzleId());
	    				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
	    				MainActivity.this.startActivity(intent);
	    			} else {
	    				App.trackCategory("play-click");
	    				Intent intent = new Intent(MainActivity.this, NewPuzzleActivity.class);
	    				MainActivity.this.startActivity(intent);
	    			}
	            }

	            return true;
	        }
	   });
	}
	
	private void createMyPuzzleButton(int screenWidth, RelativeLayout layout)
	{
		int btnWidth = Math.round((float)screenWidth/2);
	    RelativeLayout myPuzzleBtn = createButton(btnWidth, R.string.my_apptitle, R.drawable.button_puzzles, mypuzzlesBtnID);
	    LayoutParams lp = (LayoutParams) myPuzzleBtn.getLayoutParams();
	    lp.addRule(RelativeLayout.BELOW, newpuzzleBtnID);
	    layout.addView(myPuzzleBtn);
	    myPuzzlesButton = myPuzzleBtn;
	    // Second grid row, so a second button width comes off the banner; Credits shares this row
	    // and subtracts nothing.
	    bannerHeight -=btnWidth;
	    myPuzzleBtn.setOnTouchListener( new OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View view, MotionEvent e) {
	        	
	        	// limit to tutorialState
	        	if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished)
	        		return false;
	        	
	            if (e.getAction() == MotionEvent.ACTION_DOWN) {
	                dimView(view);
	            }else if(e.getAction() == MotionEvent.ACTION_UP){
	                unDimView(view, false);
	                playButtonSound();
            		App.trackCategory("my-sudoku-click");
	                Intent intent = new Intent(MainActivity.this, MyPuzzlesActivity.class);
	                startActivity(intent);
	            }

	            return true;
	        }
	   });	
	}
	
	private void createCreditsButton(int screenWidth, RelativeLayout layout)
	{
		int btnWidth = Math.round((float)screenWidth/2);
		RelativeLayout btn = createButton(btnWidth, R.string.credits, R.drawable.button_credits, creditsBtnID);
        LayoutParams lp = (LayoutParams) btn.getLayoutParams();
	    lp.addRule(RelativeLayout.BELOW, playBtnID);
	    lp.addRule(RelativeLayout.RIGHT_OF, mypuzzlesBtnID);
	    layout.addView(btn);
	    creditsButton = btn;
	    btn.setOnTouchListener( new OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View view, MotionEvent e) {
	        	
	        	// limit to tutorialState
	        	if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished)
	        		return false;
	        	
	            if (e.getAction() == MotionEvent.ACTION_DOWN) {
	                dimView(view);
	            }else if(e.getAction() == MotionEvent.ACTION_UP){
	                unDimView(view, false);
	                playButtonSound();
	            	App.trackCategory("credits-click");
					Intent intent = new Intent(MainActivity.this, BuyCreditsActivity.class);
					startActivity(intent);	
	            }

	            return true;
	        }
	   });	
	}
	private void playButtonSound()
	{
		App.playSound(R.raw.button); // Play Button Click Sound
	}
  	
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			return false;
		}
	};

	public void startTutorial(final int screenWidth, final int screenHeight, final int tutorialHeight)
	{
		// Set before the posted runnable so buttons already ignore touches during the gap before
		// the overlay exists.
		tutorialState = TutorialState.Animating;
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.generic_main);
		mainView.post(new Runnable()
		{
			public void run()
			{
				tutorialBg = new TutorialBg(MainActivity.this, screenWidth, screenHeight, tutorialHeight);
				tutorialView = new HomeTutorialView(MainActivity.this, screenWidth, screenHeight, tutorialHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				tutorialBg.setLayoutParams(lp);	
				// The background is added before the tutorial view so the tutorial view draws on
				// top of the dimmed layer.
				mainView.addView(tutorialBg);
				tutorialView.setLayoutParams(lp);	
				mainView.addView(tutorialView);		
				tutorialState = TutorialState.Welcome;
				
				// Fades the background layer from transparent to half opacity over one second.
				ObjectAnimator a = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0f, 0.5f);
				a.setDuration(1000);
				a.start();
				
				// With the state now Welcome, this call shows the first message and moves to
				// Start.
				nextTutorialStep(); // will effectively "start"
				
				tutorialView.setOnTouchListener(new OnTouchListener()
				{	
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Taps on either overlay advance one step on ACTION_UP, unless a step
						// transition holds the Animating lock.
						if (event.getAction() == MotionEvent.ACTION_UP)
							if (tutorialState != TutorialState.Animating)
							{
								nextTutorialStep();
							}
						return true;
					}
				});
				
				tutorialBg.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_UP)
							if (tutorialState != TutorialState.Animating)
							{
								nextTutorialStep();
							}
						return true;
					}
				});
				
				
				tutorialView.getSkipView().setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Skipping triggers on ACTION_DOWN, so it happens before the overlay's own
						// ACTION_UP handler could also advance a step.
						if ((event.getAction() == MotionEvent.ACTION_DOWN)){
							skipTutorial();
							return true;
						}
						
						return false;
					}
				});
			}
		});

	
	}
	@Override
	protected void endTutorial()
	{
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.generic_main);
		
		// Persisting the flag keeps the tutorial from starting on the next launch.
		SudokuSettings.showMainTutorial = false;
		SudokuSettings.saveSettings();
		sumoImageView.setVisibility(View.VISIBLE);
		// remove overlays
		mainView.removeView(tutorialBg);
		mainView.removeView(tutorialView);
		

		// Finished unlocks all four buttons' touch handling.
		tutorialState = TutorialState.Finished;
	}

	private void bringViewToFront(View view)
	{
        // Any exception, such as from a null view or a view with no parent, is caught and ignored,
        // so a tutorial step continues without that highlight.
        try 
        {
        	view.bringToFront();
        	view.getParent().requestLayout();
        } 
        catch (Exception e)
        { 
        }
	}
	
	/**
	 * Advances Welcome, Start, Credits, Continue, MyPuzzle, NewPuzzle one step per call; each
	 * branch sets Animating and then the target state within the same call. Any other state except
	 * Animating ends the tutorial, so a tap on the overlay at the NewPuzzle step also ends it.
	 */
	private void nextTutorialStep()
	{
		int sumoWidth = tutorialView.GetMascotteWidth();
		int sumoHeight =  tutorialView.GetMascotteHeight();
	    // The mascot's bottom quarter overlaps the balloon: with balloon bottom 600 and height
	    // 400, sumoY = 600 + 100 - 400 = 300.
	    int sumoY =  tutorialView.GetBalloonBottom() + Math.round(sumoHeight * 0.25f) - sumoHeight;
	    // The mascot slides from just past the right edge to flush against it, for example from
	    // 1080 + 300 = 1380 to 1080 - 300 = 780.
	    int outLeft = screenWidth - sumoWidth;
	    int outRight = screenWidth + sumoWidth;
		// Raising both overlays first puts them above every button, so only the button raised in
		// the current step stays visible above the dim layer.
		bringViewToFront(tutorialBg);
		bringViewToFront(tutorialView);
		
		tutorialView.getBalloonView().setVisibility(View.VISIBLE);

		if (tutorialState == TutorialState.Welcome)
		{
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.welcome_I_will_show_you_how_this_apps_works);
			tutorialView.MoveMascotteView(new PointF(outRight, sumoY), new PointF(outLeft, sumoY), 0.5f);		
			tutorialView.SetMascotteFacingRight(false);
			tutorialState = TutorialState.Start;

		}
		else if (tutorialState == TutorialState.Start)
		{
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.you_can_buy_credits_here_with_these_you_can_buy_new_puzzles);
			bringViewToFront(creditsButton);
			tutorialState = TutorialState.Credits;
		}
		else if (tutorialState == TutorialState.Credits)
		{
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.continue_your_last_played_game_here);
			bringViewToFront(playOrContinueButton);	
			RelativeLayout mainView = (RelativeLayout)findViewById(R.id.generic_main);
			// Forces a redraw so the re-ordered play button appears immediately.
			mainView.invalidate();

			tutorialState = TutorialState.Continue;
		}
		else if (tutorialState == TutorialState.Continue)
		{
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.in_your_archive_you_will_find_your_puzzles);
			bringViewToFront(myPuzzlesButton);	
			tutorialState = TutorialState.MyPuzzle;
		}
		else if (tutorialState == TutorialState.MyPuzzle)
		{
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.choose_your_new_puzzle_here_press_this_button_to_start);
			bringViewToFront(newPuzzleButton);	
			tutorialState = TutorialState.NewPuzzle;
		}
		else if (tutorialState != TutorialState.Animating){
			endTutorial();
		}
	}
	
	/**
	 * Builds a square container holding the button artwork and a label of the same size. For
	 * btnWidth 540 the text is 62.1px, the top padding is 437px and the side padding is
	 * round(10.8) = 11px, which pushes the label into the bottom fifth of the artwork.
	 */
	private RelativeLayout createButton(int btnWidth, int text, int imageSrcId, int id)
	{
		LayoutParams btnLayoutlp = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
		RelativeLayout btnLayout = new RelativeLayout(this);
		btnLayout.setLayoutParams(btnLayoutlp);
		btnLayout.setId(id);
		
		ImageView buttonImage = new ImageView(this);
		LayoutParams buttonImagelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonImage.setLayoutParams(buttonImagelp);
		buttonImage.setImageResource(imageSrcId);
		btnLayout.addView(buttonImage);
		
		FontFitTextView buttonText = new FontFitTextView(this);
		LayoutParams buttonTextlp = new RelativeLayout.LayoutParams(btnWidth, btnWidth);	
		buttonText.setLayoutParams(buttonTextlp);
		buttonText.setText(text);
		buttonText.setTypeface(CaltavexResourceManager.getDefaultFont());
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnWidth * 0.115f);
		buttonText.setTextColor(SudokuApp.ButtonTextColor);
		buttonText.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = Math.round(btnWidth* 0.02f);
		buttonText.setPadding(padding, (int) (btnWidth * 0.81f), padding, 0);
		btnLayout.addView(buttonText);
		return btnLayout;
	}
	
	private void AddNotificationCenter()
	{
		// A local value that shadows the field; the notification box is laid out in percentages of
		// the screen width.
		float onePct = Helper.getScreenSize().x / 100f;
		
        notificationCenter = new NotificationBox(mainView, MainActivity.class, MyPuzzlesActivity.class, NewPuzzleActivity.class, BuyCreditsActivity.class);
		
		notificationCenter.SetMessageHeaderButton(72.04f, 0, 12.5f, 12.5f);
		// For a 1080x1920 screen onePct is 10.8, giving width 1080 - 117.9 = 962.1, height 1920 -
		// 135 - 117.9 = 1667.1 and a last argument of 135.
		notificationCenter.SetMessageView(Helper.getScreenSize().x - (onePct*10.92f), Helper.getScreenSize().y - (onePct*12.5f) - (onePct*10.92f), onePct * 12.5f);
		
		if (!App.getUserData().HasShownDefaultMessages())
		{
			
			// The flag is set before the message is queued, so the introductory notification is
			// added only on the first run.
			App.getUserData().setHasShownDefaultMessages(true);   
			String standardMessage = Helper.GetResourceString(context, "notificationscreen_popup_intronotification");
			
			notificationCenter.AddMessageItem(notificationCenter.iconName + notificationCenter.defaultName, "", standardMessage, "None", "",0);
		}
	}


}
