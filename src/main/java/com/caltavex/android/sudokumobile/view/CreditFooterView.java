/*
 * Builds a fixed-height footer bar with a credits label, the user's credit count and a credit
 * button, and animates the count between two values. The button plays a sound, notifies an
 * optional listener and opens BuyCreditsActivity unless the hosting context already is one.
 * Callers set the range with setAmount and then call UpdateCredits, which runs doUpdate on a
 * worker thread. That thread posts each intermediate number to the UI thread and finally shows the
 * stored credit total. The worker and the UI thread share animateCredits and updateThread, and
 * stopAnimationThread ends a run from either side.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.CreditFooterListener;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;
import com.caltavex.android.sudokumobile.activity.BuyCreditsActivity;

public class CreditFooterView extends RelativeLayout {
	private CreditFooterListener footerListener = null;
	private TextView creditstext;
	private int footerHeight;
	
	private int newAmount = 0;
	private int oldAmount = 0;
	
	/**
	 * Written by both the UI thread and the worker thread, hence volatile; doUpdate compares it
	 * with the current thread before clearing it.
	 */
	private volatile Thread updateThread;
	private double deltaTime = 0.0025;
	/**
	 * Loop flag read by the worker; volatile so that a clear from another thread is seen on the
	 * next pass.
	 */
	private volatile boolean animateCredits = true;
	
	public CreditFooterView(Activity activity, int width, int id, int backgroundColor) {
		super(activity);
		init(width, id, backgroundColor);
	}
	
	public void addListener(CreditFooterListener listener){
		footerListener = listener;
	}
	
	private void init(int width, int id, int backgroundColor) {
		// Footer height is one eighth of the width, e.g. width 480 gives 60 px, and the text size
		// below is half of that, 30 px.
		footerHeight = Math.round((float)width * 0.125f);
        
		this.setLayoutParams(new RelativeLayout.LayoutParams(width, footerHeight));
		this.setBackgroundColor(SudokuApp.FooterBGColor);
		this.setId(id);
		
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, footerHeight);
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(params);
		textView.setText(R.string.credits);
		float txtSize = footerHeight * 0.5f;
		
		textView.setTypeface(CaltavexResourceManager.getDefaultFont());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		textView.setTextColor(SudokuApp.TextColor);
		textView.setGravity(Gravity.LEFT);
		textView.setPadding((int)(footerHeight * 0.2f), (int)(footerHeight * 0.15f), 0, 0);
		textView.setId(23);
		this.addView(textView);
		
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(footerHeight, footerHeight);
        ImageView creditsImage = new ImageView(getContext());
        creditsImage.setLayoutParams(params2);
        creditsImage.setImageResource(R.drawable.button_credits);
        creditsImage.setSoundEffectsEnabled(false);
        creditsImage.setId(21);
        // Pins the button to the right edge; the count label is placed to its left through id 21.
        params2.addRule(ALIGN_PARENT_RIGHT, 1);
        this.addView(creditsImage);
        
        /*
         * credit text label
         */
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width, footerHeight);
		creditstext = new TextView(getContext());
		creditstext.setLayoutParams(params3);
		// Starts with the stored credit total, before any animation runs.
		creditstext.setText("" + App.getUserData().getCredits());
		creditstext.setTypeface(CaltavexResourceManager.getDefaultFont());
		creditstext.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		creditstext.setTextColor(SudokuApp.TextColor);
		creditstext.setGravity(Gravity.RIGHT);
		creditstext.setPadding(0,(int)(footerHeight * 0.15f), (int)(footerHeight * 0.15f), 0);
		
		params3.addRule(LEFT_OF, 21);
		creditstext.setId(23);
		this.addView(creditstext);
		
        
		creditsImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// play button sound
				playButtonSound();
				
				if (footerListener != null) {
					footerListener.OnClick();
				}
				
				// Inside the store itself a click only plays the sound and notifies the listener.
				if (!(getContext() instanceof BuyCreditsActivity)) {
					// open store
					App.trackCategory("credits-click");
					Intent actIntent = new Intent(getContext(), BuyCreditsActivity.class); 
        			getContext().startActivity(actIntent);
				}
			}        	
        });
	}
	
	private void playButtonSound() {
		App.playSound(R.raw.button);
	}
	
	
	/**
	 * Only stores the range; nothing changes on screen until UpdateCredits runs.
	 */
	public void setAmount(int oldAmount, int amount) {
		this.newAmount = amount;
		this.oldAmount = oldAmount;
	}
	
	public void UpdateCredits(){
		// A running count is stopped first, so one animation runs at a time.
		stopAnimationThread();
		animateCredits = true;
		updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doUpdate();
			}
		});
		
		updateThread.start();
	}
	
	public int getFooterHeight(){
		return footerHeight;
	}
	public int getDisplayedCredits(){
		// Parses whatever the label shows, so during an animation this is the intermediate value,
		// not the stored total.
		return Integer.parseInt(creditstext.getText().toString());
	}
	
	public void doUpdate(){
		try {
			int diff = Math.abs(oldAmount-newAmount);
			// Integer division happens before the float conversion: diff 50 gives a first speed of
			// 5, while any diff below 10 gives 0, which the loop lifts to 1.1.
			float steps = diff / 10;
			float val = 0;
			float spd = steps; 	
			
			// The loop ends when stopAnimationThread clears the flag, or when an interrupt breaks
			// the sleep and lands in the catch. UpdateCredits sets the flag again for each run.
			while (animateCredits) {
				// Trace for 100 to 150: speed 4.95 makes val 4.95 and the label 105, then each 25
				// ms tick shrinks the speed by 1 percent until it reaches the 1.1 floor; a diff of
				// 0 stops on the first pass.
				if (val < diff) {					
					// slow down, but never step less than 1.1
					if (spd < 1.1f) {
						spd = 1.1f;
					} else {
						spd = spd * 0.99f;
					}
					val += spd;
					
					if (oldAmount > newAmount){
						UpdateCreditsLabel("" + (oldAmount-Math.round(val)));
					} else {
						UpdateCreditsLabel("" + (oldAmount+Math.round(val)));
					}				
				}
				else { 
					// Called from the worker itself: the cleared flag ends the loop, and the
					// self-interrupt makes the following sleep throw, so the catch leads straight
					// to the final label.
					stopAnimationThread();
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
		}
		
		// Every way out of the loop reaches this line, so the display ends on the stored total
		// whatever value val reached.
		UpdateCreditsLabel("" + App.getUserData().getCredits());
		// A newer run's thread is kept, so it can still be stopped.
		if (updateThread == Thread.currentThread())
			updateThread = null;
	}
	private void UpdateCreditsLabel(final String val) {
		// Labels may only change on the UI thread, so the worker posts each update to the label's
		// queue.
		creditstext.post(new Runnable() {
			@Override
			public void run() {
				creditstext.setText(val);
			}
		});
	}
	
	/**
	 * Can be called from the UI thread to cancel a run or from the worker to end its own; with no
	 * thread set, only the flag is cleared.
	 */
	public void stopAnimationThread() {
		animateCredits = false;
		if (updateThread != null) {
			updateThread.interrupt();
		}
		updateThread = null;
	}
}
