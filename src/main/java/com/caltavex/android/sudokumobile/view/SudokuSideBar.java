/*
 * Builds the sidebar from the base class, then adds a two-option input-mode button, the tutorial
 * button and the game-explanation button. Option 1 sets SudokuSettings.useDefaultInput to true
 * with the cell-first icon and text. Option 2 sets it to false with the number-first icon and
 * text. Each toggle logs a tracking action and saves the settings. The option first shown comes
 * from the stored setting.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.Activity;
import android.graphics.Color;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.listener.SideBarButtonListener;
import com.caltavex.android.apps.view.BaseSideBar;
import com.caltavex.android.apps.view.SideBarButton;
import com.caltavex.android.sudokumobile.general.SudokuSettings;

public class SudokuSideBar extends BaseSideBar {

	public SudokuSideBar(Activity context) {
		super(context);
	}

	/**
	 * Kept as a field so the toggle listener can change this button's image and texts.
	 */
	private SideBarButton inputModeButton;	
	
    @Override
    protected void init() {
    	super.init();
    	AddInputModeButton();
    	AddTutorialButton();
    	AddGameExplanationButton();
    }
    
    protected void AddInputModeButton() {   	
        inputModeButton = new SideBarButton(this);
       	inputModeButton.SetHeaderText(Helper.GetResourceString(App.context(), "sidebar_input_mode"));
        sideBarButtons.add(inputModeButton);                                

        inputModeButton.SetOptions(new SideBarButtonListener() {				
			public void OnToggleOption(int toOption) {					
				
				// Only options 1 and 2 change anything here. Any other value leaves the setting
				// and the button as they were.
				switch (toOption) {
					case 1:
						App.trackAction("toggle-input-mode", "on");
						SudokuSettings.useDefaultInput = true;
						inputModeButton.SetImage(Helper.GetResourceDrawableID(App.context(), "icon_input_cell_first"));
						inputModeButton.SetBottomText(Helper.GetResourceString(App.context(), "sidebar_input_cell_first"));
						inputModeButton.SetTextColor(Color.rgb(0xA1, 0xA1, 0xA1));																		
					break;
						
					case 2:
						App.trackAction("toggle-input-mode", "off");
						SudokuSettings.useDefaultInput = false;
						inputModeButton.SetImage(Helper.GetResourceDrawableID(App.context(),"icon_input_number_first"));
						inputModeButton.SetBottomText(Helper.GetResourceString(App.context(), "sidebar_input_number_first"));
						inputModeButton.SetTextColor(Color.rgb(0xA1, 0xA1, 0xA1));	
					break;
				}
				
				// Saves after every toggle, including values that matched no case.
				SudokuSettings.saveSettings();
			}        	
		});
        
       	// The first option shown follows the saved setting, true to option 1 and false to option
       	// 2.
       	if (SudokuSettings.useDefaultInput) {	
       		inputModeButton.SetOption(1);
       	}
       	else {
       		inputModeButton.SetOption(2);
       	}           	     	      
       	// The button cycles between two options.
       	inputModeButton.SetOptionCount(2);
    }
}
