/*
 * Builds and runs an in-app notification popup over a caller-supplied parent layout: a header
 * button with an unread counter, a dimming overlay, and a white box with a title bar, a scrolling
 * list of messages and a close button. Messages come from the app's user data, and every change to
 * them (adding, deleting, marking read) is saved back through HDDClient and then redrawn by Update
 * on the UI thread. The constructor only attaches an empty container, so SetMessageHeaderButton
 * must run before SetMessageView, because the first Update inside SetMessageView writes to the
 * counter views the header button method creates. Tapping a message row runs its action string
 * through HandleAction, and its delete icon opens a NotificationDialog that is handed this object
 * as its delete target.
 */
package com.caltavex.android.apps.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.apps.model.UserData;
import com.caltavex.android.apps.view.dialog.IDeleteTarget;
import com.caltavex.android.apps.view.dialog.NotificationDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.apps.view.dialog.RegisterUserDialog;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

public class NotificationBox implements IDeleteTarget
{
	/**
	 * Container for the popup box, added to the parent in the constructor and moved to the screen
	 * centre by SetMessageView; the header button and counter are added to parent, not here, so
	 * they stay visible while the box is hidden.
	 */
	private RelativeLayout main;
	private RelativeLayout parent;
	private ImageView messageBoxButton;
	private ImageView messageBoxView;
	private ImageView messageCounter;
	private TextView messageNumber;
	private ImageView backGround;
	private TextView outOfMessagesText;
    private float screenWidth, screenHeight;
	
	/**
	 * Starts true on purpose: HideMessageBox only acts when this is true, so the HideMessageBox
	 * call in SetMessageView really hides the freshly built box.
	 */
	private boolean messageBoxOpen = true;
	private float elementHeight;
	private float onePct;

    /**
     * Final fields with literal initializers are constant expressions, which is what lets
     * HandleAction use them as case labels in its string switch.
     */
    public final String actionNone = "None";
    public final String actionNewPuzzleScreen = "OpenNewPuzzleScreen";
    public final String actionCreditsScreen = "OpenCreditsScreen";
    public final String actionStatistics = "OpenStatistics";
    public final String actionAchievements = "OpenAchievements";
    public final String actionMyPuzzleScreen = "OpenMyPlayedPuzzles";
    public final String actionRegistration = "OpenRegister";
    public final String actionSendMail = "OpenSendEmail";
    public final String actionRating = "DoRating";
    public final String actionTwitter = "PostOnTwitter";
    public final String actionFacebook = "PostOnFacebook";
    public final String actionUrl = "OpenUrl";
    public final String actionSideBar = "OpenSideBar";

    private float boxHeight;
	private float boxHeaderHeight;
	private float boxWidth;
	private String bodyTag;
	private String imageTag;
	private String deleteTag;
	private String buttonTag;
	private int elemId;

	public String iconName;
	public String creditName;
	public String defaultName;
	public String newAppName;
	public String ratingName;
	public String socialMediaName;
	public String systemName;
	public String warningName;
	public String downloadName;
	public String letterPuzzleName;
	public String numberPuzzleName;
	public String tipName;
	public String trophyName;
    public String weeklyPuzzle;
	
	private RelativeLayout scrollContentView;
    /**
     * Row layouts in on-screen order, rebuilt with the list; SetContentItem indexes into it and
     * CreateMessageItem positions each row below the previous entry.
     */
    private ArrayList<RelativeLayout> scrollItems;
	private ArrayList<NotificationMessage> messages;
	private int messageCount;
	private int maxShownCount;
	private IDeleteTarget deleteMessageListener;
	private Context context;

	private Class mainActivity;
	private Class myPuzzles;
	private Class newPuzzles;
	private Class buyCredits;
		
	public NotificationBox(RelativeLayout parentView, Class mainActivity, Class myPuzzlesActivity, Class newPuzzlesActivity, Class buyCreditsActivity)
	{
		// Tags set on the image and body views of each row so SetContentItem can find them again
		// with findViewWithTag.
		imageTag = "image";
		deleteTag = "delete";
		bodyTag = "body";
		buttonTag = "button";	

		iconName = "message_icon_";
		creditName = "credit";
		defaultName = "default";
		newAppName = "newapp";
		ratingName = "rating";
		socialMediaName = "socialmedia";
		systemName = "system";
		warningName = "warning";
		downloadName = "download";
		letterPuzzleName = "letterpuzzle";
		numberPuzzleName = "numberpuzzle";
		tipName = "tip";
		trophyName = "trophy";
        weeklyPuzzle = "weeklypuzzle";

		scrollItems = new ArrayList<RelativeLayout>();
        messageCount = 0;
		// Counter cap: with 12 unread messages UpdateCounter shows "9+", with 3 it shows "3".
		maxShownCount = 9;
		// The popup's delete dialog is given this object, so its Delete call comes back to
		// RemoveMessageItem.
		deleteMessageListener = this;
		context = AndroidS.context;

        /* Use percentages if possible to support all the different formats. */
        onePct = Helper.getScreenSize().x / 100f;

		main = new RelativeLayout(context);
		parent = parentView;
		parentView.addView(main);

        screenWidth = Helper.getScreenSize().x;
        screenHeight = Helper.getScreenSize().y;

		// Take the user messages from the app's user data.
		messages = App.getUserData().getUserMessages();
		// Only a starting value; UpdateCounter recounts it as the number of unread messages.
		messageCount = messages.size();

		this.mainActivity = mainActivity;
		this.myPuzzles = myPuzzlesActivity;
		this.newPuzzles = newPuzzlesActivity;
		this.buyCredits = buyCreditsActivity;
	}
	
	/**
	 * Both steps touch views, so they are posted to the UI thread; the mutating methods call this
	 * after saving so callers need not be on that thread.
	 */
	private void Update()
	{
		App.context().runOnUiThread(new Runnable() {
		     public void run() {
		    	 UpdateCounter();
				 UpdateScrollView();
		     }
		});
	}

	private void UpdateCounter()
	{
		// Reset the counter.
		messageCount = 0;

		// Calculate the nr of unread messages.
		for(int n = 0; n < messages.size(); n++)
		{		
			// Counts unread messages only; read ones still appear in the list but not in the
			// badge.
			if(messages.get(n).IsRead() == false)
			{ 
				messageCount++; 
			}			
		}		

		// Update the counter text.
		if(messageCount > maxShownCount)
		{
			// Showing the header box also makes the button itself visible again after
			// HideHeaderBox; when the count is zero the text is left unchanged and the badge is
			// hidden below instead.
			ShowHeaderBox();
			messageNumber.setText(Integer.toString(maxShownCount)+"+");
		}
		else if(messageCount != 0)
		{
			ShowHeaderBox();
			messageNumber.setText(Integer.toString(messageCount));
		}

		// The empty-list text and the badge are mutually exclusive: no messages shows the text,
		// otherwise the badge shows only if something is unread.
		if(messages.size() > 0)
		{
			outOfMessagesText.setVisibility(View.INVISIBLE);
			if(messageCount > 0)
			{
				messageCounter.setVisibility(View.VISIBLE);
				messageNumber.setVisibility(View.VISIBLE);
			}
			else
			{
				messageCounter.setVisibility(View.INVISIBLE);
				messageNumber.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			messageCounter.setVisibility(View.INVISIBLE);
			messageNumber.setVisibility(View.INVISIBLE);
			outOfMessagesText.setVisibility(View.VISIBLE);						
		}					
	}
	
	private void SetAllMessagesRead()
	{
		for(int n = 0; n < messages.size(); n++)
		{		
			if(messages.get(n).IsRead() == false)
			{ 				
				// Called when the box opens; the read state is saved at once so the badge stays
				// cleared after a restart.
				messages.get(n).setRead(true); 
			}			
		}		

		// Save messages to userdata.
		SaveMessagesToUserData(messages);
		
		// Update the counter.
		Update();
	}
	
	private void UpdateScrollView()
	{
        // Reset on each rebuild so the row ids produced by CreateMessageItem start from the same
        // base every time.
        elemId = 4635436;

		scrollContentView.removeAllViews();
		scrollItems.clear();

		for(int n = 0; n < messages.size(); n++)
		{
            /* Newest messages first. */
            NotificationMessage message = messages.get(messages.size() - 1 - n);
			// The index stored is the display position, not the list position: with 3 messages the
			// last one in the list gets index 0 and is drawn at the top; RemoveMessageItem matches
			// on this index.
			message.SetIndex(n);
			if("".equals(message.GetBody()))
			{
				// This rewrites the stored message object itself, so the placeholder is also what
				// is saved and what ContainsMessageWithBody compares against.
				message.SetBody("no content");
			}
			CreateMessageItem(n, message.GetImageType(), message.GetTitle(), message.GetBody(), message.GetAction(), message.GetActionParam(), message.GetFontSize());
		}				
	}
	
	public void HideHeaderBox()
	{
		messageBoxButton.setVisibility(View.INVISIBLE);
		messageCounter.setVisibility(View.INVISIBLE);
		messageNumber.setVisibility(View.INVISIBLE);		
	}
	
	public void ShowHeaderBox()
	{						
		messageBoxButton.setVisibility(View.VISIBLE);
		messageCounter.setVisibility(View.VISIBLE);
		messageNumber.setVisibility(View.VISIBLE);
	}					
	
	public void SetMessageHeaderButton(float x, float y, float width, float height)
	{

        /* Create message header button image */
		RelativeLayout.LayoutParams header = new RelativeLayout.LayoutParams(Math.round(width * onePct), Math.round(height * onePct));
		messageBoxButton = new ImageView(context);
		messageBoxButton.setLayoutParams(header);
		messageBoxButton.setScaleType(ScaleType.FIT_XY);
		messageBoxButton.setY(y * onePct);
		messageBoxButton.setX(x * onePct);
		messageBoxButton.setImageResource(Helper.GetResourceDrawableID(context, "button_notification"));
		messageBoxButton.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acting on ACTION_UP and returning true consumes the whole gesture, so one tap
				// toggles the box exactly once.
				if(event.getAction() == MotionEvent.ACTION_UP)
		    	{
					if(MessageBoxOpen() == false)
					{
						ShowMessageBox();
					}
					else
					{
						HideMessageBox();
					}
				}
				return true;
			}
		});

        // Like every size here the badge is scaled by screen width, so it stays square regardless
        // of screen height.
        float counterSize = 7.13f * onePct;

        /* Create message count background image */
		RelativeLayout.LayoutParams counterHeader = new RelativeLayout.LayoutParams(Math.round(counterSize), Math.round(counterSize));
		messageCounter = new ImageView(context);
		messageCounter.setLayoutParams(counterHeader);
		messageCounter.setScaleType(ScaleType.FIT_XY);
		messageCounter.setY(0);
		// The badge sits at the top edge and 2.51 percent of the width to the left of the button,
		// overlapping its corner.
		messageCounter.setX((x * onePct) + (-2.51f * onePct));
		messageCounter.setImageResource(Helper.GetResourceDrawableID(context, "message_envelope_number"));

        /* Create message count text */
		messageNumber = new TextView(context);
		// The count text reuses the badge's layout params and position so the number is drawn
		// centred on the envelope image.
		messageNumber.setLayoutParams(counterHeader);
		messageNumber.setY(messageCounter.getY());
		messageNumber.setX(messageCounter.getX());
		messageNumber.setGravity(Gravity.CENTER);
		messageNumber.setTextColor(Color.WHITE);
        messageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B4));
        messageNumber.setTypeface(CaltavexResourceManager.getBoldFont());

		parent.addView(messageBoxButton);
		parent.addView(messageCounter);
		parent.addView(messageNumber);
	}
	
	/**
	 * Unlike the header button, width, height and offsetY are in pixels. The box is centred and
	 * pushed down by half of offsetY: on a 1920-pixel-high screen with height 1200 and offsetY 100
	 * its top is 960 - 600 + 50 = 410.
	 */
	public void SetMessageView(float width, float height, float offsetY)
	{	
		// Create the background overlay.
		SetBackGround();	
		
		boxWidth = width;
		boxHeight = height;
		
		// Position the messagebox.
		main.setY((screenHeight/2.0f) - (height/2.0f) + (offsetY/2));
		main.setX((screenWidth/2.0f) -  (width/2.0f));
				
		// Message box background.
		RelativeLayout.LayoutParams messageLayout = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
		messageBoxView = new ImageView(context);
		messageBoxView.setLayoutParams(messageLayout);
		messageBoxView.setScaleType(ScaleType.FIT_XY);
		messageBoxView.setBackgroundColor(Color.WHITE);		
		main.addView(messageBoxView);		
		HideMessageBox();
		
		// The header and scroll view read boxWidth and boxHeight, so they are built after those
		// fields are set.
		SetBoxHeader();		
		AddScrollView();		
	}
	
	private void SetBackGround()
	{
        /* Dimmed overlay covering the screen below the (zero) offset. */
        float offsetPct = 0 * onePct;
		float messageBoxHeight = screenHeight - offsetPct;
	
		// Set the according background.
		backGround = new ImageView(context);
		RelativeLayout.LayoutParams background = new RelativeLayout.LayoutParams(Math.round(screenWidth), Math.round(messageBoxHeight));
		backGround.setLayoutParams(background);
		backGround.setY(offsetPct);
		backGround.setBackgroundColor(Color.BLACK);
		backGround.setAlpha(0.5f);
		backGround.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true for every event keeps touches from reaching views under the
				// overlay, while a touch-down anywhere on it closes the box.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
		    	{
					HideMessageBox();
				}
				return true;
			}		
		});		
		parent.addView(backGround);
	}
	
	private void SetBoxHeader()
	{
		// Header background
		boxHeaderHeight = 10.09f * onePct;
		ImageView headerbg = new ImageView(context);
		RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(Math.round(boxWidth), Math.round(boxHeaderHeight));
		headerbg.setLayoutParams(headerLayout);
		headerbg.setBackgroundColor(Helper.getColor("54b2fe"));
		headerbg.setScaleType(ScaleType.FIT_XY);
				
		// Header text (Messages)
		TextView headerText = new TextView(context);
		// The title shares the bar's layout params, so it is centred over the blue bar.
		headerText.setLayoutParams(headerLayout);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText(Helper.GetResourceString(context, "notificationscreen_popup_header"));
		headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B8));
		headerText.setTypeface(CaltavexResourceManager.getBoldFont());
		
		main.addView(headerbg);
		main.addView(headerText);
	}
	
	public void HideMessageBox()
	{
		if(messageBoxOpen == true)
		{
            // Tracked only on an actual open-to-closed change because of the guard above, which
            // also makes repeated calls harmless.
            App.trackCategory("notification-close");
			backGround.setVisibility(View.INVISIBLE);
			main.setVisibility(View.INVISIBLE);			
			messageBoxOpen = false;
		}
	}
	
	public void ShowMessageBox()
	{
		if(messageBoxOpen == false)
		{
            App.trackCategory("notification-click");

			backGround.setVisibility(View.VISIBLE);
            // The overlay is raised first and the box after it, so the box ends up above the
            // overlay and both above the header button.
            Helper.bringViewToFront(backGround);
						
			main.setVisibility(View.VISIBLE);
			main.bringToFront();
			
			messageBoxOpen = true;
			
			// All mesages are read after you open the notification box
			SetAllMessagesRead();
		}
	}
	
	private void AddScrollView()
	{
		// Row height is fixed at 18.52 percent of the screen width, and GetMessageLayout sizes
		// each row from it.
		elementHeight = 18.52f * onePct;
		float margin = 2.78f * onePct;
		float buttonHeight = 12.04f * onePct;
						
		int width = Math.round(boxWidth);
		// The list fills what is left between the title bar and the close button; on a
		// 1080-pixel-wide screen (onePct 10.8) with boxHeight 1200 that is 1200 - 108.97 - 130.03
		// - 60.05, rounded to 901 pixels.
		int height = Math.round(boxHeight - boxHeaderHeight - buttonHeight - (2 * margin));
		
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollViewLayout = new RelativeLayout.LayoutParams(width, height);
		scrollView.setLayoutParams(scrollViewLayout);
		scrollView.setY(boxHeaderHeight);
		
		scrollContentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams scrollContentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollView.addView(scrollContentView, scrollContentLayout);
		
		outOfMessagesText = new TextView(context);
		// Half the list area, offset by a quarter in each direction so the empty-list text is
		// centred; the divisions are integer divisions.
		RelativeLayout.LayoutParams emptyLayout = new RelativeLayout.LayoutParams(Math.round(width/2), Math.round(height/2));
		outOfMessagesText.setLayoutParams(emptyLayout);
		outOfMessagesText.setGravity(Gravity.CENTER);
		outOfMessagesText.setX(Math.round(width/4));
		outOfMessagesText.setY(Math.round(height/4));
		outOfMessagesText.setText(Helper.GetResourceString(context, "notificationscreen_popup_empty"));
		outOfMessagesText.setTextColor(Color.BLACK);
        outOfMessagesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B4));
		outOfMessagesText.setTypeface(CaltavexResourceManager.getBoldFont());
				
		ImageView buttonBg = new ImageView(context);
		RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(Math.round(boxWidth - (2*margin)), Math.round(buttonHeight));
		buttonBg.setLayoutParams(buttonLayout);
		buttonBg.setX(margin);
		buttonBg.setY(boxHeight - margin - buttonHeight);
		buttonBg.setBackgroundColor(Helper.getColor("54b2fe"));
		
		// Close button text
		TextView buttonText = new TextView(context);
		buttonText.setLayoutParams(buttonLayout);
		buttonText.setX(margin);
		buttonText.setY(boxHeight - margin - buttonHeight);
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setText(Helper.GetResourceString(context, "notificationscreen_popup_button_close"));
		buttonText.setTextColor(Color.WHITE);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B8));
		buttonText.setTypeface(CaltavexResourceManager.getBoldFont());
		
		// Only the background view gets the click listener; the text over it has none.
		buttonBg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HideMessageBox();
			}		
		});
		
		main.addView(scrollView);
		main.addView(outOfMessagesText);
		main.addView(buttonBg);
		main.addView(buttonText);
				
		// First fill of the list and counter, which needs the header button views to exist
		// already.
		Update();
	}
	
	public void SaveMessagesToUserData(ArrayList<NotificationMessage> messages)
	{
		// Persist the messages in the user data.
		if(messages != null)
		{
			UserData userData = App.getUserData();
			userData.setUserMessages(messages);
			HDDClient client = new HDDClient(App.context());
			client.saveUserData(userData);
		}
	}
	
	private RelativeLayout GetMessageLayout(int elemID, String image, String title, String bodyText, String action, String actionParameter, int fontType)
	{
        // Copied into finals so the anonymous touch listeners below can capture them; cachedIndex
        // is the display position used for deletion.
        final String cachedAction = action;
        final String cachedActionParameter = actionParameter;
        final int cachedIndex = elemID;
        final int cachedFontType = fontType;

		RelativeLayout scrollItem = new RelativeLayout(context);
		scrollItem.setBackgroundColor(Color.WHITE);					
		int grey = Helper.getColor("a1a1a1");
						
		// The icon is a fixed 18.43 percent of screen width wide and one row tall.
		int imageWidth = Math.round(18.43f * onePct);		
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, Math.round(elementHeight)));
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setImageResource(Helper.GetResourceDrawableID(context, image));
		imageView.setTag(imageTag);
		imageView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
		    	{
					HandleAction(cachedAction, cachedActionParameter);
				}
				return true;
			}			
		});
					
		View separator = new View(context);
		separator.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(boxWidth), Math.round(0.27f * onePct)));
		// The 0.27 percent-high grey line is placed at the bottom of the row, so stacked rows
		// appear separated.
		separator.setY(Math.round(elementHeight) - Math.round(0.27f * onePct));
		separator.setBackgroundColor(grey);
		
		TextView messageText = new TextView(context);
		// The text is two icon widths narrower than the box and starts 1.5 icon widths in, leaving
		// room for the icon on the left and the delete button on the right.
		messageText.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(boxWidth-(imageWidth*2)), Math.round(elementHeight)));
		messageText.setX(1.5f * imageWidth);
		messageText.setTextColor(grey);		
		messageText.setText(bodyText);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTypeface(CaltavexResourceManager.getBoldFont());		
		messageText.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
		    	{
					HandleAction(cachedAction, cachedActionParameter);
				}
				return true;
			}			
		});
		
		// Font type 0 maps to B4, 1 to B8, and any other value to B2.
		if(cachedFontType == 0)
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B4));
		else if (cachedFontType == 1)
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B8));
		else
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B2));

		messageText.setTag(bodyTag);
		
		float deleteButtonSize = elementHeight/2;
		
		ImageView deleteButton = new ImageView(context);
		deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(deleteButtonSize), Math.round(deleteButtonSize)));
		deleteButton.setScaleType(ScaleType.FIT_XY);
		deleteButton.setImageResource(Helper.GetResourceDrawableID(context, "message_delete"));
		// The delete button is half a row square and flush with the right edge of the box.
		deleteButton.setX(Math.round(boxWidth)-deleteButtonSize);
		deleteButton.setTag(deleteTag);
		deleteButton.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
		    	{
                    App.trackCategory("delete-message");
					// The dialog is added to the parent rather than the box, so it is not clipped
					// to the box area.
					NotificationDialog deletePopup = new NotificationDialog(deleteMessageListener, cachedIndex);
					parent.addView(deletePopup);
				}
				return true;
			}			
		});
				
		scrollItem.addView(messageText);
		scrollItem.addView(imageView);	
		scrollItem.addView(separator);
		scrollItem.addView(deleteButton);

		return scrollItem;
	}

    /**
     * Delete target callback; the index is the display index that was passed to the dialog.
     */
    @Override
    public void Delete(int elemID)
    {
        RemoveMessageItem(elemID);
    }
	
	private void HandleAction(String action, String actionParameter)
	{

        App.trackCategory("click-message");

		// Only the listed action strings do anything; others, such as "None", match no case and
		// just close the box below.
		switch (action)
		{			
		case actionNewPuzzleScreen:
			
			Intent intentActionNewPuzzleScreen = new Intent(App.context(), newPuzzles);       	       
			App.context().startActivity(intentActionNewPuzzleScreen);

			break;	
		case actionCreditsScreen:
			
			Intent intentActionCreditsScreen = new Intent(App.context(), buyCredits);
			App.context().startActivity(intentActionCreditsScreen);

			break;	
		case actionStatistics:
			
			Intent intentActionStatistics = new Intent(App.context(), myPuzzles);
			// Statistics, achievements and the played-puzzles list all open the same activity and
			// differ only in the "opentab" extra.
			intentActionStatistics.putExtra("opentab", "statistics");
			App.context().startActivity(intentActionStatistics);

			break;	
		case actionAchievements:
			
			Intent intentActionAchievements = new Intent(App.context(), myPuzzles);
			intentActionAchievements.putExtra("opentab", "achievements");
			App.context().startActivity(intentActionAchievements);

			break;			
		case actionMyPuzzleScreen:

			Intent intentActionMyPuzzleScreen = new Intent(App.context(), myPuzzles);
			intentActionMyPuzzleScreen.putExtra("opentab", "MyPuzzles");
			App.context().startActivity(intentActionMyPuzzleScreen);
			
			break;
		case actionRegistration:
			
			if(parent != null)
			{
				RegisterUserDialog registerUserDialog = new RegisterUserDialog();
				parent.addView(registerUserDialog);
			}			
			
			break;
		case actionSendMail:

			Helper.loadEmailAndSend(App.context(), Config.getSupportEmail(), Helper.GetAppName());
			
			break;
			
		case actionRating:
			
			if(parent != null)
			{
				RateUsDialog rateUsDialog = new RateUsDialog();
				parent.addView(rateUsDialog);
			}			
			
			break;		
		case actionTwitter:
			
			Helper.TwitterAction(actionParameter, "");
			
			break;
			
		case actionFacebook:

			Helper.FacebookAction(actionParameter, Helper.GetAppName(), "", "");
			
			break;
			
		case actionUrl:
			Helper.LoadUrl(actionParameter);
			break;

            case actionSideBar:
                ((DrawerActivity)App.context()).openDrawer();
                break;
		}
		
		// Every action, handled or not, ends by closing the box.
		HideMessageBox();				
	}
		
	/**
	 * Overwrites the icon and body of an already drawn row; elemValue is a position in
	 * scrollItems, and the icon resource name is built as "message_icon_" plus imageName.
	 */
	public void SetContentItem(int elemValue, String imageName, String textOnTouch, String body)
	{
		if(scrollItems.size() > 0)
		{
			RelativeLayout source = scrollItems.get(elemValue);
			ImageView imageView = (ImageView) source.findViewWithTag(imageTag);
			
			if(imageView != null)
			{
				imageView.setImageResource(Helper.GetResourceDrawableID(context, iconName+imageName));
			}

			TextView bodyView = (TextView) source.findViewWithTag(bodyTag);

			if(bodyView != null)
			{
				bodyView.setText(body);
			}
		}		
	}		
	
	public void CreateMessageItem(int elemID, String image, String title, String bodyText, String action, String actionParameter, int fontType)
	{
		RelativeLayout messageItem = GetMessageLayout(elemID, image, title, bodyText, action, actionParameter, fontType);
		// Ids start at the base plus the message count and rise by one per row: with 3 messages
		// the rows get 4635439, 4635440 and 4635441.
		messageItem.setId(elemId+messages.size());
		elemId++;
		scrollItems.add(messageItem);
        // Every row after the first is laid out below the previous row's id; the first row, or any
        // call that does not follow the list order, is placed at the top.
        if(elemID  > 0 && (elemID - 1) < scrollItems.size())
		{
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.BELOW, scrollItems.get(elemID-1).getId());
			scrollContentView.addView(messageItem, p);
		}
		else
		{
			RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			scrollContentView.addView(messageItem, defaultParams);
		}
	}
	
	/**
	 * The message is appended to the end of the list, which UpdateScrollView draws at the top,
	 * then saved and redrawn; the created object is returned to the caller.
	 */
	public NotificationMessage AddMessageItem(String image, String textOnTouch, String body, String action, String actionParameter, int fontType)
	{
		NotificationMessage newMessage = new NotificationMessage(image, textOnTouch, body, action, actionParameter, fontType, false);
		
		messages.add(newMessage);
		
		// Save messages to userdata.
		SaveMessagesToUserData(messages);
		
		Update();
		return newMessage;
	}
	
	public void RemoveMessageItem(int elemID)
	{
		// Remove out of the user messagelist
		for(int n = 0; n < messages.size(); n++)
		{
			// Matches on the display index set during the last UpdateScrollView, not on the list
			// position.
			if(messages.get(n).GetIndex() == elemID)
			{
				messages.remove(n);
			}
		}	
		
		// Save messages to userdata.
		SaveMessagesToUserData(messages);
		Update();
	}
	
	public boolean ContainsMessageWithBody(String body)
	{
		for(int n = 0; n < messages.size(); n++)
		{
			// Case-insensitive match on the full body text.
			if(messages.get(n).GetBody().equalsIgnoreCase(body))
			{ 
				return true;
			}
		}			
		return false;		
	}
	
	public ArrayList<NotificationMessage> GetAllMessagesWithTitle(String title)
	{
		ArrayList<NotificationMessage> toReturn = new ArrayList<NotificationMessage>();

		for(int n = 0; n < messages.size(); n++)
		{		
			// Substring match and case-sensitive; the returned list is new but holds the same
			// message objects.
			if(messages.get(n).GetTitle().contains(title))
			{ 				
				toReturn.add(messages.get(n));
			}			
		}		
		
		return toReturn;
	}
	
	public void DeleteAllMessages()
	{
		messages.clear();
		messageCount = 0;
		
		// Save messages to userdata.
		SaveMessagesToUserData(messages);
		
		// Update the counter.
		Update();	
	}
	
	public void DeleteAllMessagesByTitle(String title)
	{
		ArrayList<NotificationMessage> toDelete = GetAllMessagesWithTitle(title);
		
		for(int j = 0; j < toDelete.size(); j++)
		{
			for(int n = 0; n < messages.size(); n++)
			{
				// Compared by reference, so only the exact objects returned above are removed, not
				// other messages with equal content.
				if(toDelete.get(j) == messages.get(n))
				{
					messages.remove(messages.get(n));
				}
			}
		}
						
		// Save messages to userdata.
		SaveMessagesToUserData(messages);
		
		// Update the counter.
		Update();	
	}
	
	public boolean MessageBoxOpen()
	{
		return messageBoxOpen;
	}
}
