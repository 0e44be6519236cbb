/*
 * Builds a white title bar whose height is one eighth of the given width, with a centered title, a
 * menu button on the right, and optionally a back button on the left and a language-dependent
 * logo. Each button plays the button sound and then calls the matching method of the listener
 * registered through addListener, if one is set. All children are built in init, which the
 * constructors call and subclasses may override to add more views. The height and width that init
 * stores stay available to subclasses afterwards.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

public class HeaderView extends RelativeLayout {
	/**
	 * Ids given to the back and menu buttons; as instance fields with initializers they are set
	 * before HeaderView's own constructor body calls init.
	 */
	protected int BACK_BUTTON_ID = 112;
	protected int MENU_BUTTON_ID = 111;
	private HeaderListener headerListener = null;
	protected int headerHeight;
	protected int parentWidth;
	private boolean showLogo = false;
	
	/**
	 * Shows the back button and no logo.
	 */
	public HeaderView(Activity activity, int width, int id, int title) {
		super(activity);
		init(width, id, title, true, false);
	}
	
	public HeaderView(Activity activity, int width, int id, int title, boolean showBackButton) {
		super(activity);
		init(width, id, title, showBackButton, false);
	}
	
	public HeaderView(Activity activity, int width, int id, int title, boolean showBackButton, boolean showlogo) {
		super(activity);
		init(width, id, title, showBackButton, showlogo);
	}
	
	public void addListener(HeaderListener listener){
		headerListener = listener;
	}
	
	/**
	 * Runs inside the constructor, so an override in a subclass executes before that subclass's
	 * own field initializers.
	 */
	protected void init(int width, int id, int title, boolean showBackButton, boolean showlogo) {
		this.parentWidth = width;
		// E.g. width 480 gives a 60 px header, a 25.2 px title font and an 18 px top padding for
		// the title.
		headerHeight = Math.round((float)parentWidth * 0.125f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, headerHeight);
		
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.WHITE);
		this.setId(id);
		
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(parentWidth, headerHeight);
		TextView headerTitle = new TextView(getContext());
		headerTitle.setLayoutParams(params0);
		// A negative title id leaves the title empty.
		if (title >= 0)
			headerTitle.setText(title);
		float txtSize = headerHeight * 0.42f;
		
		headerTitle.setTypeface(CaltavexResourceManager.getDefaultFont());
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		headerTitle.setTextColor(SudokuApp.TextColor);
		headerTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		headerTitle.setPadding(0, (int) (headerHeight * 0.3f), 0, 0);
		headerTitle.setId(113);
		
		this.addView(headerTitle);
		
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
        ImageView btnMenuImg = new ImageView(getContext());
        btnMenuImg.setLayoutParams(params2);
        btnMenuImg.setImageResource(R.drawable.button_menu);
        btnMenuImg.setId(MENU_BUTTON_ID);
        params2.addRule(ALIGN_PARENT_RIGHT, 1);
        this.addView(btnMenuImg);
        btnMenuImg.setSoundEffectsEnabled(false);
        // The listener is looked up at click time, so one registered after construction still
        // receives clicks; before that a click only plays the sound.
        btnMenuImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// play button sound
				playButtonSound();
				// raise headerListener.MenuButtonClick
				if(headerListener != null)
					headerListener.MenuButtonClick();
			}        	
        });
		
        if (showBackButton) {
	        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
	        ImageView btnBackImg = new ImageView(getContext());
	        btnBackImg.setLayoutParams(params3);
	        btnBackImg.setImageResource(R.drawable.button_back);
	        btnBackImg.setId(BACK_BUTTON_ID);
	        params3.addRule(ALIGN_PARENT_LEFT, 1);
	        this.addView(btnBackImg);
	        btnBackImg.setSoundEffectsEnabled(false);
	        btnBackImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// play button sound
					playButtonSound();
					// raise headerListener.BackButtonClick
					if (headerListener != null)
						headerListener.BackButtonClick();
				}        	
	        });
        }
        
        if (showlogo) {
        	// The logo fills the header height minus a margin above and below, at a fixed 4.79
        	// aspect: width 480 gives a 10 px margin and a logo 40 px tall and 192 px wide.
        	int margin = Math.round((float)parentWidth * 0.0204f);
        	int logoHeight = headerHeight - (margin * 2);
        	int logoWidth = Math.round((float)logoHeight * 4.79f);        	
                
	        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
	        params4.setMargins(margin, margin, 0, 0);
	        
	        ImageView logoImg = new ImageView(getContext());
	        logoImg.setLayoutParams(params4);
	        logoImg.setImageResource(Helper.GetLogoImageIdByLanguage());
		        		        
	        this.addView(logoImg);
		}
	}
	
	private void playButtonSound() {
		App.playSound(R.raw.button);
	}
	
	public int getHeaderHeight(){
		return headerHeight;
	}
}
