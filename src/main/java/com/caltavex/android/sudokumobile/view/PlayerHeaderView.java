/*
 * Extends the title bar into the game screen header: it always shows the back button, never the
 * logo, and adds a difficulty star with a text label over it plus a centered elapsed-time display.
 * startTimer moves the start time back by the time already played and starts a once-per-second
 * refresh on the UI queue. That refresh runs while the app context is a PlayerActivity and
 * pauseTimer has not been called. getTimePlayed measures from the same start time, and
 * showConfirmResetDialog places a reset dialog in the parent layout, wired to the player header
 * listener.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.PlayerHeaderListener;
import com.caltavex.android.apps.view.dialog.ConfirmResetDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.activity.PlayerActivity;

import java.util.Date;

public class PlayerHeaderView extends HeaderView {
	PlayerHeaderListener playerHeaderListener;
	
	/**
	 * textView, timerView, starImg and startTime have no initializers, so the values that init
	 * assigns during the super constructor are kept.
	 */
	public TextView textView;
	public TextView timerView;
	public ImageView starImg;
	
	Date startTime;
	boolean isTimeSet = false;
	
	// Constants, so init can use them from the super constructor, before field initializers run.
	private final int difficultyID = 130;
	private final int difficultyTextID = 131;
	private boolean stopTimer = false;
	
	public PlayerHeaderView(Activity activity, int parentWidth, int headerId, int title) {
		super(activity, parentWidth, headerId, title, true);
		
	}
	
	public void addPlayerHeaderListener(PlayerHeaderListener playerHeaderListener){
		this.playerHeaderListener = playerHeaderListener;
	}

	@Override
	protected void init(int parentWidth, int headerId, int title, boolean showBackButton, boolean showlogo){		
		// The logo flag is forced off; the star and timer are added after the base views, so they
		// draw above them.
		super.init(parentWidth, headerId, title, showBackButton, false);
		addDifficultyStar();
		addTimerText();
	}

	private void addDifficultyStar(){
		// With width 480 and a 60 px header: a 36 px square star, a 51 px left margin and a 12 px
		// top offset.
		int starHeight = Math.round((float)headerHeight * 0.6f);
		int starWidth = Math.round((float)starHeight);
		int margin = Math.round((float)parentWidth * 0.1065f);
		int top = Math.round((float)headerHeight * 0.2f);
		
		// difficulty star
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(starWidth, starHeight);
		starImg = new ImageView(getContext());
		starImg.setLayoutParams(params);
		starImg.setImageResource(R.drawable.star_level_player);
		starImg.setId(difficultyID);
		starImg.setAdjustViewBounds(true);
		starImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		params.setMargins(margin, top, 0, 0);
        this.addView(starImg);
        starImg.setSoundEffectsEnabled(false);
    	
		textView = new TextView(getContext());
		// The text is 19 px tall at a 19 px top margin, with the star's width and left margin, so
		// it sits over the star in white.
		int txtHeight = Math.round((float)headerHeight * 0.31f);
		int txtMarginTop = Math.round((float)headerHeight * 0.32f);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(starWidth, txtHeight);
		params2.setMargins(margin, txtMarginTop, 0, 0);
		textView.setId(difficultyTextID);
		textView.setLayoutParams(params2);
		textView.setText("");
		textView.setTypeface(CaltavexResourceManager.getBoldFont());
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtHeight);
		textView.setTextColor(Color.WHITE);
		
		this.addView(textView);
		
	}
	
	private void addTimerText() {
		timerView = new TextView(getContext());
		
		// Set here so that getTimePlayed has a start even before startTimer is called.
		startTime = new Date();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				headerHeight);
		timerView.setTextColor(Color.rgb(124, 124, 124));
		timerView.setText("");
		timerView.setGravity(Gravity.CENTER);
		timerView.setTypeface(CaltavexResourceManager.getDefaultFont());
		timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.4f);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(Math.round((float)headerHeight * 0.05f), 0, 0, 0);
		timerView.setPadding(0, 0, 0, 0);
		timerView.setLayoutParams(params);
		
		addView(timerView);
	}
	
	public void setDifficulty(String difficulty){
		if (this.textView != null)
			this.textView.setText(difficulty);
	}
	
	private void playButtonSound() {
		App.playSound(R.raw.button);
	}
	
	public void showConfirmResetDialog() {
		ViewGroup parent = (ViewGroup) getParent();
		// Needs the view to be attached to a ViewGroup; the dialog gets whatever listener was
		// registered, null if none.
		ConfirmResetDialog dialog = new ConfirmResetDialog(playerHeaderListener);
		parent.addView(dialog);
	}
		
	public void startTimer(long timePlayed) {
		stopTimer = false;
		
		Date date = new Date();
		// Moving the start back makes the display continue from the time already played, e.g.
		// 90000 ms makes the first tick report 90 seconds elapsed.
		this.startTime = new Date(date.getTime() - timePlayed);
		isTimeSet = true;
		updateTimer();
	}
	
	public void pauseTimer() {
		// Only stops the next reschedule; the shown time stays, and getTimePlayed still counts
		// from startTime.
		stopTimer = true;
	}
	private void updateTimer() {
		// Leaving the player screen ends the refresh chain, since no further tick is posted.
		if (App.context() instanceof PlayerActivity) {
			if (!stopTimer) {
				if (isTimeSet) {
					// With the timer setting off the label is cleared but ticks continue, so
					// turning the setting back on shows the time again within a second.
					if (Settings.getShowTimer()){
						long ms = (new Date().getTime() - startTime.getTime());
						timerView.setText(Helper.GetTimespanString(ms));
					}
					else {
						timerView.setText("");
					}						
				}
				
				timerView.postDelayed(new Runnable() {  
				    public void run() {  
				    	updateTimer(); 				         
				    }  
				}, 1000);
			}
		}
	}
	
	public long getTimePlayed() {
		return ((new Date().getTime() - startTime.getTime()));
	}
}
