/*
 * Builds a screen where the player picks one of twelve puzzle levels, shown as a three-column grid
 * of buttons in a scroll view between a header, a level caption bar and a credit footer, all sized
 * from the main view once it has been measured. checkStock then marks each button from the free
 * stock, the paid stock and the player's credits, and tags usable buttons with their StoreItem. A
 * tap on a tagged button goes through a purchase-confirmation or open-puzzle check into
 * BuyStoreItem, which takes an item from free or paid stock and starts PlayerActivity. The
 * isBuying flag, shared by the touch handlers, the dialog callbacks and the purchase flow, blocks
 * a second purchase while one is running. On the first visit a tutorial overlay walks through a
 * small state machine driven by taps and animation callbacks.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.model.ParticleEffect;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.StockSet;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.apps.view.PurchaseToast;
import com.caltavex.android.apps.view.dialog.BuyConfirmDialog;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.IBuyConfirmDialogTarget;
import com.caltavex.android.apps.view.dialog.IRatingDialogTarget;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.PurchaseDeniedDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.apps.view.dialog.RemindCreditsDialog;
import com.caltavex.android.apps.view.dialog.RemindPuzzleDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.view.CreditFooterView;
import com.caltavex.android.sudokumobile.view.HeaderView;
import com.caltavex.android.sudokumobile.view.tutorial.NewPuzzleTutorialView;
import com.caltavex.android.sudokumobile.view.tutorial.TutorialBg;

import java.util.ArrayList;

/**
 * Acts as both the rating dialog target and the buy-confirm dialog target; the dialogs it opens
 * receive this same instance through ratingListener and buyConfirmListener.
 */
public class NewPuzzleActivity extends DrawerActivity implements
        IRatingDialogTarget, IBuyConfirmDialogTarget {

    private CheckBox checkBox;
    /**
     * Image views of the twelve level buttons in grid order; checkStock reaches them with a
     * StoreItem's display order minus one, so display order 1 maps to index 0 and 12 to index 11.
     */
    private ArrayList<ImageView> itemImageViews = new ArrayList<ImageView>();
    /**
     * Bottom-left caption of each button, which checkStock fills with either a remaining-free
     * count or a credit price.
     */
    private ArrayList<TextView> itemTextViews = new ArrayList<TextView>();
    /**
     * Large level number shown in the middle of each button; checkStock turns it green when free
     * puzzles of that item exist.
     */
    private ArrayList<TextView> itemLevelViews = new ArrayList<TextView>();
    /**
     * Right-aligned text over the same bottom strip as the caption; checkStock empties it when the
     * button shows a credit price.
     */
    private ArrayList<TextView> freeItemNrTextViews = new ArrayList<TextView>();
    /**
     * Green used for the free-puzzle caption and for the level number of a button with free
     * puzzles.
     */
    private final int FREE_PUZZLE_TXT_COLOR = Color.rgb(58, 147, 17);
    /**
     * Blue used for the credit price caption.
     */
    private final int CREDITS_PUZZLE_TXT_COLOR = Color.rgb(42, 136, 232);
    /**
     * Becomes true only after the grid exists, so a checkStock call triggered by stock news that
     * arrives earlier does nothing instead of indexing empty lists.
     */
    private boolean isLoaded = false;
    /**
     * Right padding of the caption in credit mode, 22% of the button size; free mode sets the
     * right padding to zero and credit mode restores it from this value.
     */
    private int itemTextViewPadding = 0;
    /**
     * Level and item type are kept here between a tap and the dialog it opens, because the
     * open-puzzle reminder dialog is built from these fields rather than from arguments.
     */
    private String tmpItemLevel = "";
    private int tmpItemTypeId = 0;
    
    /**
     * Puzzle id of the already started puzzle of the same level, found by
     * BuyStoreItemOpenPuzzleCheck and handed to the reminder dialog.
     */
    private int tmpOldPuzzleId = 0;

    /**
     * Size of the measured main view, not of the whole screen; PlayParticleAnimation uses the full
     * screen size instead.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Height left for the scroll view: it starts as the main view height and the header, level bar
     * and footer each subtract their own height.
     */
    private int fillerHeight;
    private int levelBarHeight;
    /**
     * View id given to the level bar; the scroll view is placed below the view with this id.
     */
    private int levelBarID = 11;
    
    /**
     * Shows and animates the credit count; its height also sizes the tutorial view, and it is
     * raised above the overlay at the end of the tutorial.
     */
    private CreditFooterView footerView;
    
    // For tutorial
    private boolean isBuying = false;
    /**
     * Dimmed backdrop of the tutorial; it and the tutorial view are added over the main view and
     * removed by endTutorial.
     */
    private TutorialBg tutorialBg;
    private NewPuzzleTutorialView tutorialView;

    /**
     * None until a tutorial starts, Animating while a step plays and taps must be ignored,
     * Finished once the last step has shown its text.
     */
    private TutorialState tutorialState = TutorialState.None;

    /**
     * Set by the back key before skipping; stops the fade-in callback from advancing into the
     * first step once the tutorial was already skipped.
     */
    private Boolean tutorialStopper = false;
    // END for tutorial

    private String name = "newpuzzle_activity";

    /**
     * Back handling runs in priority order: close the newest dialog, else close the drawer, else
     * skip a running tutorial, and only when none of these applies leave the screen.
     */
    @Override
    public void onBackPressed() {

        if (isDialogOpen()) {
            closeNewestDialog();
        } else if (isDrawerOpen()) {
            closeDrawer();
        } else if (tutorialState != TutorialState.None
                && tutorialState != TutorialState.Finished) {

            // Set before skipTutorial so a background fade that is still running does not call
            // nextTutorialStep when it ends.
            tutorialStopper = true;
            skipTutorial();
        } else {

            System.gc();

            if (!isDialogOpen()) {

                finish();
            }
        }
    }
    
    /**
     * Sets the empty generic layout, then builds the whole screen in a posted runnable, because
     * view sizes are still zero until the first layout pass has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The context is registered before checkState, so it is set even when setup stops right
        // below.
        App.setContext(this);

        // When the check fails, onCreate returns with no layout set and nothing else built.
        if (checkState() == false) {
            return;
        }

        App.trackScreenName("new-puzzle-screen");

        // Add generic view to screen
        setContentView(R.layout.generic);
        checkLayout();

        // Get main view
        mainView = (RelativeLayout) findViewById(R.id.generic_main);
        mainView.setBackgroundResource(R.drawable.gameover_bg_bw);

        // Posting defers the build until mainView has been measured, so getWidth and getHeight
        // return real sizes instead of zero.
        mainView.post(new Runnable() {

            @Override
            public void run() {
                
                // Removes whatever the generic layout placed in the main view before this screen
                // adds its own views.
                mainView.removeAllViews();
                
                screenWidth = mainView.getWidth();
                screenHeight = mainView.getHeight();

                fillerHeight = mainView.getHeight();

                // Add header
                addHeader();
                // These three calls must run in this order and before the scroll view is made:
                // each subtracts its height from fillerHeight, which then becomes the scroll view
                // height.
                addLevelBar();
                addCreditFooter();

                // Add scrollview
                ScrollView scrollView = new ScrollView(NewPuzzleActivity.this);
                RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                        screenWidth, fillerHeight);
                scrollView.setLayoutParams(scrollParams);
                // The scroll view sits under the level bar and takes exactly the height left after
                // header, level bar and footer.
                scrollParams.addRule(RelativeLayout.BELOW, levelBarID);
                scrollView.setId(3);
                mainView.addView(scrollView);

                // Add layout for buttons
                RelativeLayout buttonLayout = new RelativeLayout(
                        NewPuzzleActivity.this);
                int buttonLayoutMeasuredWidth = Math.round(screenWidth);
                FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                        buttonLayoutMeasuredWidth,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                buttonLayout.setLayoutParams(buttonLayoutParams);
                scrollView.addView(buttonLayout);

                // Calculate button sizes and positions
                int buttonSize = Math.min(Math.round(screenWidth * 0.27f),
                        Math.round(fillerHeight * 0.197f));

             
                // The button size is the smaller of 27% of the width and 19.7% of the filler
                // height, so both limit it; at width 1080 and filler 1400 that is min(292, 276) =
                // 276. The gap is 5% of the width, 54, and marginLeft centres three buttons and
                // two gaps: round((1080 − 828 − 108) / 2) = 72.
                int distance = Math.round(screenWidth * 0.05f);
                int marginLeft = Math.round((screenWidth - (buttonSize * 3) - (distance * 2)) / 2f);
                int marginTop = Math.round(screenWidth * 0.05f);

                itemImageViews.clear();
                itemTextViews.clear();
                itemLevelViews.clear();

                // Add puzzle buttons
                for (int i = 0; i < 12; i++) {

                    // Create button
                    RelativeLayout button = new RelativeLayout(
                            NewPuzzleActivity.this);
                    // Each button is a square RelativeLayout positioned only through its left and
                    // top margins inside the scrolled layout.
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                            buttonSize, buttonSize);
                    // Row is i / 3 and column is i % 3; for i = 7 that is row 2, column 1, so with
                    // the sizes above y = 54 + 2 × (276 + 54) = 714 and x = 72 + 276 + 54 = 402.
                    int yPosition = marginTop
                            + (int) Math.floor((float) i / 3) * (buttonSize + distance);
                    int xPosition = marginLeft + ((i % 3) * buttonSize + (i % 3)
                            * distance);
                    buttonParams.setMargins(xPosition, yPosition, 0,
                            0);
                    button.setLayoutParams(buttonParams);
                    // Ids 201 to 212 follow the grid order of the buttons.
                    button.setId(i + 201);
                    buttonLayout.addView(button);

                    // Add puzzle image
                    ImageView puzzleImageView = new ImageView(
                            NewPuzzleActivity.this);
                    puzzleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    puzzleImageView.setLayoutParams(imageParams);
                    itemImageViews.add(puzzleImageView);
                    // Every button starts grey, with the drawable chosen by its row: i / 3 + 1
                    // runs from 1 to 4 across the four rows; checkStock swaps in coloured
                    // drawables for usable items.
                    int iResId = getResources().getIdentifier(
                            "button_level_" + ((i / 3) + 1) + "_grey",
                            "drawable", getPackageName());
                    puzzleImageView.setImageResource(iResId);
                    button.addView(puzzleImageView);

                    // Add touch listeners
                    setPuzzleViewTouchListener(puzzleImageView);

                    // Add item info
                    RelativeLayout.LayoutParams itemTextViewParams = new RelativeLayout.LayoutParams(
                            buttonSize,
                            Math.round(buttonSize * 0.23f));

                    // Caption strip along the bottom edge, 23% of the button high, with text at
                    // 15% of the button size in pixels.
                    TextView itemTextView = new FontFitTextView(
                            NewPuzzleActivity.this);
                    itemTextViewParams
                            .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    itemTextView.setLayoutParams(itemTextViewParams);
                    itemTextView.setText("");
                    itemTextView
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    buttonSize
                                            * 0.15f);
                    itemTextView.setTypeface(CaltavexResourceManager
                            .getBoldFont());
                    itemTextView.setTextColor(SudokuApp.TextColor);
                    itemTextView.setGravity(Gravity.LEFT);
                    itemTextView.setBackgroundColor(Color.TRANSPARENT);
                    // The padding depends only on buttonSize, so every button stores the same
                    // value; at size 276 it is 61 pixels.
                    itemTextViewPadding = Math
                            .round(0.22f * buttonSize);
                    itemTextView
                            .setPadding(
                                    Math.round(buttonSize * 0.03f),
                                    Math.round(buttonSize * 0.015f),
                                    itemTextViewPadding,
                                    0);

                    itemTextViews.add(itemTextView);
                    button.addView(itemTextView);

                    // Add item amount info
                    RelativeLayout.LayoutParams freeItemNrParams = new RelativeLayout.LayoutParams(
                            buttonSize,
                            Math.round(buttonSize * 0.23f));
                    // A second strip over the same bottom area as the caption, right aligned with
                    // white text.
                    TextView freeItemNrTextView = new TextView(
                            NewPuzzleActivity.this);
                    freeItemNrParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            1);

                    freeItemNrTextView.setLayoutParams(freeItemNrParams);
                    freeItemNrTextView.setText("");
                    freeItemNrTextView
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    buttonSize
                                            * 0.15f);
                    freeItemNrTextView.setTypeface(CaltavexResourceManager
                            .getBoldFont());
                    freeItemNrTextView.setTextColor(Color.WHITE);
                    freeItemNrTextView.setGravity(Gravity.RIGHT);
                    freeItemNrTextView.setBackgroundColor(Color.TRANSPARENT);
                    freeItemNrTextView
                            .setPadding(
                                    0,
                                    Math.round(buttonSize * 0.015f),
                                    Math.round(buttonSize * 0.03f),
                                    0);

                    freeItemNrTextViews.add(freeItemNrTextView);
                    button.addView(freeItemNrTextView);

                    // Add level number
                    RelativeLayout.LayoutParams levelViewParams = new RelativeLayout.LayoutParams(
                            buttonSize,
                            Math.round(buttonSize * 0.31f));
                    // The level number sits a quarter of the way down, 31% of the button high,
                    // with text at 25% of the button size.
                    levelViewParams
                            .setMargins(
                                    0,
                                    Math.round(buttonSize
                                            * 0.25f),
                                    0, 0);
                    TextView levelTextView = new TextView(
                            NewPuzzleActivity.this);
                    levelViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                    levelTextView.setLayoutParams(levelViewParams);
                    // Shows 1 to 12 whatever the stock, so the numbers always match grid order.
                    levelTextView.setText((i + 1) + "");
                    levelTextView
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    buttonSize
                                            * 0.25f);
                    levelTextView.setTypeface(CaltavexResourceManager
                            .getBoldFont());
                    levelTextView
                            .setTextColor(SudokuApp.NewPuzzleLevelColor);
                    levelTextView.setGravity(Gravity.CENTER);
                    levelTextView.setBackgroundColor(Color.TRANSPARENT);

                    itemLevelViews.add(levelTextView);
                    button.addView(levelTextView);
                }

                // From here on checkStock may update the grid, and it does so straight away with
                // the current stock.
                isLoaded = true;
                checkStock();
                
                // A first-visit tutorial takes precedence; the low-credits reminder is only
                // considered when no tutorial is shown.
                if(SudokuSettings.showNewPuzzleTutorial){
                    
                    initiateTutorial();
                }else{
                    if(Settings.getShowLowCreditsWarning()){
                        // The reminder appears only when credits are between 1 and 120 inclusive
                        // and the setting is still on; showLowCreditsReminder turns the setting
                        // off, so it is shown once until that setting is turned on again.
                        if(App.getUserData().getCredits() >= 1 && App.getUserData().getCredits() <= 120){
                            
                            showLowCreditsReminder();
                        }
                    }
                    
                }
            }
        });
    }
    
    /**
     * Each dialog here is added as a child view of mainView instead of being shown as a window;
     * the opinion dialog gets this activity as its rating target.
     */
    @Override
    public void openOpinionDialog() {
        OpinionDialog opiniondialog = new OpinionDialog(ratingListener);
        mainView.addView(opiniondialog);
    }

    @Override
    public void openContactDialog() {
        ContactUsDialog contactusdialog = new ContactUsDialog();
        mainView.addView(contactusdialog);
    }

    @Override
    public void openRateUsDialog() {
        RateUsDialog rateusdialog = new RateUsDialog();
        mainView.addView(rateusdialog);
    }

    /**
     * Raises a view above its siblings and asks the parent to lay out again; a null view or one
     * with no parent is left as it is.
     */
    private void bringViewToFront(View v) {
        if (v == null) {
            return;
        }
        if (v.getParent() != null) {
            v.bringToFront();
            v.getParent().requestLayout();
        }
    }
    
    /**
     * Adds the header at the top and subtracts its height from fillerHeight; the menu button opens
     * the drawer and the back button closes the screen.
     */
    private void addHeader() {

        // Add header
        HeaderView headerView = new HeaderView(this, screenWidth,
                1, R.string.start_new_puzzle);
        mainView.addView(headerView);
        fillerHeight -= headerView.getHeaderHeight();
        headerView.addListener(new HeaderListener() {

            @Override
            public void MenuButtonClick() {

                App.trackCategory("menu-click");
                openDrawer();
            }

            @Override
            public void BackButtonClick() {

                finish();
            }
        });
    }
    
    /**
     * Bar height is 7.3% and title size 4.9% of the width; at width 1080 that gives 79 and 53
     * pixels.
     */
    private void addLevelBar(){
        
        levelBarHeight = Math
                .round(screenWidth * 0.073f);        
        float titleSize = Math
                .round(screenWidth * 0.049f);
        
        RelativeLayout.LayoutParams levelBarParams = new RelativeLayout.LayoutParams(
                screenWidth, levelBarHeight);

        FontFitTextView levelBarTextView = new FontFitTextView(this);
        levelBarTextView.setLayoutParams(levelBarParams);
        levelBarTextView.setTypeface(CaltavexResourceManager
                .getDefaultFont());
        levelBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                titleSize);
        levelBarTextView.setText(R.string.choose_difficulty);
        levelBarTextView
                .setTextColor(Color.WHITE);
        levelBarTextView.setBackgroundColor(Color.rgb(87, 170, 240));
        levelBarTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Place below the header view (id 1)
        levelBarParams.addRule(RelativeLayout.BELOW, 1);
        // The id lets the scroll view be placed below this bar with a BELOW rule.
        levelBarTextView.setId(levelBarID);
        mainView.addView(levelBarTextView);
                
        // The bar's height is taken from the space the scroll view will get.
        fillerHeight -= levelBarHeight;   
    }
    
    /**
     * Adds the credit footer and subtracts its height from fillerHeight.
     */
    private void addCreditFooter(){
        
        // Create footer view
        footerView = new CreditFooterView(this, screenWidth, 4, 3);

        mainView.addView(footerView);
        fillerHeight -= footerView.getFooterHeight();
        // The footer is pinned to the bottom of the main view by setting its y directly, since no
        // layout rule is added for it here.
        footerView.setY(screenHeight - footerView.getFooterHeight());
    }
    
    /**
     * Turns the warning setting off before showing it, so the reminder does not return on later
     * visits; the dialog is given BuyCreditsActivity as its target class.
     */
    private void showLowCreditsReminder(){

        // Stop showing the message from now on.
        Settings.setShowLowCreditsWarning(false);
        
        RemindCreditsDialog lowCreditsReminderDialog = new RemindCreditsDialog (BuyCreditsActivity.class);
        mainView.addView(lowCreditsReminderDialog);
    }
    
    /**
     * The tutorial covers the whole main view, and its top is the height minus the width, for
     * example 1920 − 1080 = 840.
     */
    public void initiateTutorial(){
        
        RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        int tutorialWidth = homeView.getWidth();
        int tutorialHeight = homeView.getHeight();
        int tutorialTop = tutorialHeight - tutorialWidth;
        
        // Start tutorial
        startTutorial(tutorialWidth, tutorialHeight, tutorialTop);
    }
    
    /**
     * For each store item, chooses the button image, tag and caption from the free stock count,
     * the paid stock count and the player's credits; buttons are found by display order minus one.
     */
    private void checkStock() {

        if (!isLoaded) {
            return;
        }

        // Get stock and store items
        ArrayList<StoreItem> storeItems = App.getStoreItems();
        StockSet stock = App.getStock();        

        // Loop all available store items
        for (StoreItem item : storeItems) {
            
            // Count the free items of this type
            int freeStockItemCount = App.getFreeStock().getStockCountForItemType(item.getItemTypeId());
            
            // No free items are available, but there are items to buy.
            boolean freeStockButNoCredits = false;
            // True when no free items exist but the paid stock holds at least one item of this
            // type; a missing paid stock leaves it false.
            if ((freeStockItemCount == 0) && (stock != null) && (stock.getStockCountForItemType(item.getItemTypeId()) > 0)) {
            	
            	freeStockButNoCredits = true;
            }            

            // Set views depending on whether free puzzles are available
            if (freeStockItemCount > 0) {

            	// Free stock takes precedence: the free drawable of the button's row plus a
            	// country suffix is shown, and the tag makes the button tappable. For display
            	// order 5 the index is 4 and the row is 4 / 3 + 1 = 2.
            	ImageView imageView = itemImageViews.get(item.getDisplayOrder() - 1);  
            	String imageFileName = "button_free_level_" + (((item.getDisplayOrder()-1)/3) + 1) + Helper.getCountryString();
                int iResId = getResources().getIdentifier(imageFileName, "drawable", getPackageName());
                imageView.setImageResource(iResId);
                imageView.setTag(item);            	
            	
            } else if (freeStockButNoCredits == true && App.getUserData().getCredits() >= item.getCreditPrice()) {
                
                // Replace the grey image with the normal level button.

                ImageView imageView = itemImageViews.get(item.getDisplayOrder() - 1);
                // A paid-only item gets the coloured drawable and a tag only when the credits
                // cover its price; otherwise this step leaves the grey image and sets no tag.
                int iResId = getResources().getIdentifier("button_level_" + (((item.getDisplayOrder()-1)/3) + 1), "drawable", getPackageName());
                imageView.setImageResource(iResId);
                imageView.setTag(item);
            }
           
            TextView textView = itemTextViews.get(item.getDisplayOrder() - 1);
            TextView freeItemNrTextView = freeItemNrTextViews.get(item.getDisplayOrder() - 1);
            textView.setTypeface(CaltavexResourceManager
                    .getBoldFont());

            // The caption shows the free count when there is one, otherwise the credit price.
            if (freeStockItemCount > 0) {

                // Add free items text
                String freeString = App.context().getResources()
                        .getString(R.string.remaining);
                // The singular string uses %d, which is rewritten to {X} so the single replace
                // below serves both strings; with 3 free items the remaining string gets 3, with 1
                // the singular one gets 1.
                if (freeStockItemCount == 1) {
                    freeString = App.context()
                            .getResources()
                            .getString(R.string.percd_left_singular)
                            .replace("%d", "{X}");
                }
                textView.setText(freeString.replace("{X}", Integer.toString(freeStockItemCount)));
                
                textView
                        .setBackgroundColor(Color.WHITE);
               
                textView.setTextColor(FREE_PUZZLE_TXT_COLOR);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // The right padding drops to zero so the centred free caption can use the full
                // width of the white strip.
                textView.setPadding(
                        textView.getPaddingLeft(),
                        textView.getPaddingTop(),
                        0,
                        textView.getPaddingBottom());
                
                TextView itemViewText = itemLevelViews.get(item.getDisplayOrder() - 1);
                itemViewText.setTextColor(FREE_PUZZLE_TXT_COLOR);
            } else {

                // Add credit price text
                
                textView.setBackgroundColor(Color.TRANSPARENT);
                // The price caption is set even on grey buttons, so the player sees what a level
                // would cost; {X} becomes the item's credit price, for example 150.
                textView
                        .setText(App.context()
                                .getResources()
                                .getString(
                                        R.string.new_puzzle_credits_cost)
                                .replace("{X}",
                                        Integer.toString(item
                                                .getCreditPrice())));
                textView.setTextColor(CREDITS_PUZZLE_TXT_COLOR);

                // Restores the right padding that free mode removed, keeping the price clear of
                // the button's right edge.
                textView
                        .setPadding(
                                textView.getPaddingLeft(),
                                textView.getPaddingTop(),
                                itemTextViewPadding,
                                textView.getPaddingBottom());

                // The amount text is cleared because it has no meaning for a paid button.
                freeItemNrTextView.setText("");
            }
        }
    }

    /**
     * Touch handling for one level button: down dims it, a cancel from a scroll undims it, and up
     * starts the purchase path. Returning true consumes every event, so the later events of the
     * same gesture reach this listener.
     */
    private void setPuzzleViewTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
            	if (event.getAction() == MotionEvent.ACTION_DOWN) {

            		// Only a tagged button is dimmed, and only when no purchase is running and no
            		// other button is already held down.
            		if ((v.getTag() != null) && (isBuying == false) && (isButtonPressed == false)) {

                        isButtonPressed = true;				
                        dimView(v);
                    }                    
                }

                // A scroll that takes the touch over releases the press.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && isButtonPressed) {
                    isButtonPressed = false;
                    unDimView(v, false);
                }

                // Up on an untagged button opens the purchase-denied dialog even when its down
                // event was ignored.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    
                    if (v.getTag() != null) {
                    	
                    	// Only check purchase when buying is false
                        if (isBuying == false) {
                        	
                            // Don't allow user to press other buttons
                            isBuying = true;
                            // isBuying stays true until the purchase path or a dialog clears it.
                            // Free puzzles never ask for confirmation; paid ones ask only when the
                            // confirm-purchases setting is on, and otherwise go to the open-puzzle
                            // check.
                            isButtonPressed = false;

                            // Get store item from button
                            final StoreItem item = (StoreItem) v.getTag();

                            // Check free stock
                            boolean hasFreeStock = App.getFreeStock().getStockCountForItemType(item.getItemTypeId()) > 0;

                            // If buy confirm is enabled and no free stock; let user choose to buy or not
                            if (Settings.getConfirmPurchases() && !hasFreeStock) {

                                // Buy for credits
                                BuyStoreItemConfirmCheck(item.getItemTypeId(),
                                        item.getDisplayValue(),
                                        item.getCreditPrice());

                            } else {

                                // Check for an already started puzzle of this level
                                BuyStoreItemOpenPuzzleCheck(item.getItemTypeId(),
                                                      item.getDisplayValue());
                            }                        
                            
                            // The button is undimmed after the purchase path has been chosen,
                            // passing true here and false after a cancelled press.
                            unDimView(v, true);
                        }
                    } else {
                        
                        // No tag means the item was neither free nor affordable at the last
                        // checkStock.
                        showPurchaseDeniedDialog();
                    }
                }

                return true;
            }
        });

    }
    
    /**
     * Adds the denied dialog over the main view; it is shown on untagged buttons and on failed
     * paid purchases.
     */
    private void showPurchaseDeniedDialog() {

    	PurchaseDeniedDialog dialog = new PurchaseDeniedDialog("you_dont_have_enough_credits_to_buy_this_item_you_can_buy_new_credits_in_the_buy_credits_screen");
        mainView.addView(dialog);
    }      
    
    /**
     * With paid stock and enough credits, stores level and type and opens the confirm dialog.
     * Otherwise it calls BuyStoreItem directly; since free stock was zero at the tap, that reaches
     * the paid branch, fails the same check and shows the denied dialog.
     */
    private synchronized void BuyStoreItemConfirmCheck(int itemtypeid, String level,
            int creditprice) {

        StockSet stock = App.getStock();

        if (stock != null && canPurchaseItem(stock, itemtypeid)) {

            // Set temporary puzzle level
            tmpItemLevel = level;
            tmpItemTypeId = itemtypeid;

            BuyConfirmDialog buydialog = new BuyConfirmDialog(creditprice,
                    itemtypeid, level, "", buyConfirmListener);
            mainView.addView(buydialog);

        } else {
            BuyStoreItem(itemtypeid, level, "");
        }
    }
    
    private synchronized void BuyStoreItemOpenPuzzleCheck(int itemtypeid, String level){

        Boolean user_has_open_puzzle = false;
     
        // The level string must be numeric, since Integer.parseInt throws NumberFormatException
        // otherwise, as it does for the header levels compared below.
        int Level = Integer.parseInt(level);
       
       //Check active puzzles
        if(App.getUserData().getCurrentPuzzlesSize() >0){
          
           
            ArrayList<PuzzleHeader> headerList = App.getCurrentPuzzlesByRecency();            
           
            // Stops at the first started puzzle with the same level in the returned list, and its
            // id is the one the reminder dialog offers.
            for(PuzzleHeader header : headerList){
                
                if(Integer.parseInt(header.getLevel())==Level){
                    
                    user_has_open_puzzle=true;
                    tmpOldPuzzleId = header.getPuzzleId();
                    break;                    
                }               
            }

        }
        
        // With a matching started puzzle, the reminder dialog lets the player choose; without one,
        // the item is bought at once.
        if(user_has_open_puzzle){            

            // Set temporary puzzle level before asking
            tmpItemLevel = level;
            tmpItemTypeId = itemtypeid;
            
            showOpenPuzzleReminderDialog();    
        }else{
            BuyStoreItem(itemtypeid, level, "");
        }
        
              
    }
    private void showOpenPuzzleReminderDialog() {
             
             // The reminder gets the stored level, old puzzle id and item type, this activity as
             // buy target and PlayerActivity as the class to open.
             RemindPuzzleDialog remindpuzzledialog = new RemindPuzzleDialog(tmpItemLevel,tmpOldPuzzleId,tmpItemTypeId, "", buyConfirmListener, PlayerActivity.class,"already_started_puzzle_continue_first");
             mainView.addView(remindpuzzledialog);
    }

    /**
     * Lets the dialogs this activity targets set or clear the flag that blocks new button taps.
     */
    @Override
    public void setBuying(boolean buying){

        isBuying = buying;
    }
    /**
     * Takes an item from free stock when any exists, otherwise from paid stock after the stock and
     * credit check. Success starts PlayerActivity and finishes this screen; each failure path
     * clears isBuying so the buttons work again.
     */
    @Override
    public synchronized void BuyStoreItem(int itemtypeid, String level, String options) {
    	
    	final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
    	
        // If the user has free stock for this item type then he has not to
        // pay for it.
        int freeStockCount = App.getFreeStock().getStockCountForItemType(itemtypeid);

        if (freeStockCount > 0) {

            // Get item from freestock
            final int itemid = App.GetItemFromFreeStock(itemtypeid, level, "");

            // An item id above zero means the free item was obtained, so the game starts at once
            // and this screen finishes.
            if (itemid > 0) {
                App.trackCategory("start-free-puzzle");
                // Start game
                isBuying = false;
                App.setCurrentItemId(itemid);
                Intent planIntent = new Intent(NewPuzzleActivity.this,PlayerActivity.class);
                startActivity(planIntent);
                finish();
            }

            // The reset is posted to the next UI cycle so it runs after the current touch
            // handling; it also runs when no free item was obtained, re-enabling the buttons.
            homeView.post(new Runnable() {
                @Override
                public void run() {
                    
                    isBuying = false;
                }
            });
        } else {

            // Get stock
            StockSet stock = App.getStock();

            // The same stock-and-price check as at the tap, repeated here because stock or credits
            // may have changed since.
            if (stock != null && canPurchaseItem(stock, itemtypeid)) {

                // Try to buy puzzle
                final int itemid = App.GetItemFromStock(itemtypeid, level, "");

                if (itemid > 0) {

                    // All purchase feedback runs in a posted runnable: footer count, coin
                    // particles, toast and coin sound.
                    homeView.post(new Runnable() {
                        @Override
                        public void run() {

                            // Get item
                            final PuzzleHeader createdItem = App.getUserData()
                                    .getCurrentPuzzle(itemid);

                            // Update credits view
                            footerView.setAmount(footerView.getDisplayedCredits(), App.getUserData().getCredits());

                            // The footer is given the old displayed amount and the new credit
                            // total before it updates, so it can show the change.
                            footerView.UpdateCredits();
                            
                            PlayParticleAnimation();
                            // Show new puzzle item toast
                            final PurchaseToast purchaseToast = new PurchaseToast(
                                    NewPuzzleActivity.this,
                                    createdItem
                                            .getLevel());

                            // Add notification to view
                            homeView.addView(purchaseToast);

                            playCoinSound();

                            // Add finish listener for toast animation
                            purchaseToast.setListener(new AnimationEndListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    App.trackAction("start-purchased-puzzle", "success");
                                    App.setCurrentItemId(itemid);
                                    footerView.stopAnimationThread();
                                    // Start game
                                    Intent planIntent = new Intent(NewPuzzleActivity.this,PlayerActivity.class);
                                    startActivity(planIntent);
                                    isBuying = false;
                                    finish();
                                }
                            });

                            // The toast starts 2000 ms later and its end listener starts the game,
                            // so isBuying stays true for the whole sequence and blocks any further
                            // tap.
                            final Handler animHandler = new Handler();
                            animHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    purchaseToast.start();
                                }
                            }, 2000);
                        }
                    });

                } else {

                    // The paid stock returned no item, so the buttons are re-enabled and the
                    // screen stays as it is.
                    isBuying = false;
                }

            } else {

                // Send purchase denied tracking
                App.trackAction("start-purchased-puzzle", "error");

                // Show purchase denied dialog
                showPurchaseDeniedDialog();

                // Cleared on the next UI cycle, after the denied dialog has been added.
                homeView.post(new Runnable() {
                    @Override
                    public void run() {
                        isBuying = false;
                    }
                });
            }
        }
    }
    
    /**
     * Adds a burst of 20 coin particles starting near the bottom-right corner of the full screen;
     * the local sizes shadow the fields, which hold the main view size instead.
     */
    private void PlayParticleAnimation(){
        
        int screenWidth = Helper.getScreenSize().x;
        int screenHeight = Helper.getScreenSize().y;
        
        float gravityCreditCoin = 0.75f;
        int particleCount = 20;
        float airResistance = 0.99f;
        float spread = 10;
        
        // screenWidth / 100 is an integer division, so width 1080 gives 10 × 6.25 = 62.5 pixels
        // per coin and a rotation effect of 0.625.
        float coinSize = (screenWidth/100)*6.25f;
        float rotationEffect = coinSize*0.01f;        
        int coinDrawable = R.drawable.credit_coin_halfsize;
        
        float initialVelocity = 25.0f;
        int travelDistance = 7;
        
        // The start point sits one coin size in from the right and bottom edges; at 1080 × 1920
        // that is (1018, 1858).
        Point location = new Point(Math.round(screenWidth-coinSize), Math.round(screenHeight-coinSize));
        
        ParticleEffect effect = new ParticleEffect(new Rect(0,0,screenWidth,screenHeight),
                location, new PointF(0,-15.0f), rotationEffect, initialVelocity, gravityCreditCoin, particleCount, airResistance, spread, coinDrawable, travelDistance);
        
        // Change the direction we expect the coins to be moving in
        effect.setDirectionMultiplier(5.0f, 1.0f);
        
        // The particle window is added as a view over the main view.
        mainView.addView(effect.GetParticleWindow());
        
    }
    
    /**
     * True when the stock holds at least one item of the type and the player's credits cover its
     * price; the parameter shadows the tmpItemTypeId field.
     */
    private boolean canPurchaseItem(StockSet stock, int tmpItemTypeId) {

        // Check stock
        if (stock.getStockCountForItemType(tmpItemTypeId) == 0) {
            return false;
        }

        // The price falls back to 1000 when no store item has this type, so an unknown type needs
        // at least 1000 credits; a price of 150 with 120 credits returns false.
        int price = 1000;
        for (StoreItem item : App.getStoreItems()) {
            if (item.getItemTypeId() == tmpItemTypeId) {
                price = item.getCreditPrice();
                break;
            }
        }

        // Check price
        return price <= App.getUserData().getCredits();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs checkStock on the UI thread whatever thread delivers the notice, because it changes
     * views; before the grid is built isLoaded makes it a no-op.
     */
    @Override
    public void NewStockItemTypeReceived() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                checkStock();
            }
        });
    }

    
    //TUTORIAL
    private enum TutorialState
    {
        /**
         * Listed in the order the tutorial walks through; Animating is entered at the start of
         * each step and left in that step's last animation callback.
         */
        None,
        Animating,
        Introduction,
        FreePuzzles,
        CreditsNeeded,
        CreditsRemaining,
        Finished
    }
    

    /**
     * Saves that the tutorial is done, removes both overlay views and marks the state Finished.
     */
    @Override
    protected void endTutorial()
    {
        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
        // Persisted so the tutorial is not shown on later visits to this screen.
        SudokuSettings.showNewPuzzleTutorial = false;
        SudokuSettings.saveSettings();

        homeView.removeView(tutorialBg);
        homeView.removeView(tutorialView);

        tutorialState = TutorialState.Finished;
    }


    /**
     * Builds the overlay in a posted runnable, places its parts off screen after 300 ms, fades in
     * the backdrop and wires the touch handlers that advance or skip the tutorial.
     */
    public void startTutorial(final int tutorialWidth, final int tutorialBottom, final int tutorialTop)
    {

        // Taps are ignored in this state until the fade-in has ended.
        tutorialState = TutorialState.Animating;

        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        homeView.post(new Runnable() {
            @Override
            public void run() {

                tutorialBg = new TutorialBg(NewPuzzleActivity.this, tutorialWidth, tutorialBottom, tutorialTop);
                tutorialView = new NewPuzzleTutorialView(NewPuzzleActivity.this, tutorialWidth, tutorialBottom, tutorialTop, footerView.getFooterHeight());

                RelativeLayout.LayoutParams tutorialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                tutorialBg.setLayoutParams(tutorialParams);
                homeView.addView(tutorialBg);
                tutorialView.setLayoutParams(tutorialParams);
                homeView.addView(tutorialView);


                // After 300 ms the sumo is placed outside the right edge and both demo buttons
                // outside the left edge, then made visible for the slide-ins.
                tutorialView.postDelayed(new Runnable() {
                    public void run() {

                        // Get sumo and set them to the outside of the screen
                        ImageView sumo = tutorialView.getSumoView();
                        Point sumoRightStart = tutorialView.getSumoRightOutsidePos();
                        sumo.setX(sumoRightStart.x);
                        sumo.setY(sumoRightStart.y);
                        sumo.setVisibility(View.VISIBLE);

                        // Get the free and buy button and move them to the left of their initial position (we animate them to the left) in the next step
                        Point buttonLeftStart = tutorialView.getButtonLeftOutsidePos();

                        ImageView freeButton = tutorialView.getFreeButton();
                        freeButton.setX(buttonLeftStart.x);
                        freeButton.setY(buttonLeftStart.y);
                        freeButton.setVisibility(View.VISIBLE);

                        ImageView buyButton = tutorialView.getBuyButton();
                        buyButton.setX(buttonLeftStart.x);
                        buyButton.setY(buttonLeftStart.y);
                        buyButton.setVisibility(View.VISIBLE);


                        // Set tutorial text
                        tutorialView.getContentView().setText(R.string.tutorial_newpuzzle_introduction);
                        // The backdrop fades to 60% over 1500 ms; when it ends the sumo slides in
                        // from the right over 400 ms and the speech balloon appears.
                        ObjectAnimator alphaBgAnim = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0.0f, 0.6f);
                        alphaBgAnim.setDuration(1500);
                        alphaBgAnim.addListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                Point sumoRightStart = tutorialView.getSumoRightOutsidePos();
                                Point sumoRightEnd = tutorialView.getSumoRightInsidePos();

                                ImageView sumo = tutorialView.getSumoView();
                                ObjectAnimator sumoAnim = ObjectAnimator.ofFloat(sumo, "x", sumoRightStart.x, sumoRightEnd.x);
                                sumoAnim.setDuration(400);
                                sumoAnim.start();

                                tutorialView.getBalloonView().setVisibility(View.VISIBLE);
                                tutorialView.getBalloonArrowView().setVisibility(View.VISIBLE);

                                // Introduction is set and nextTutorialStep immediately moves it on
                                // to FreePuzzles, so the player's first tap plays the free-puzzles
                                // step.
                                tutorialState = TutorialState.Introduction;
                                
                                if(tutorialStopper == false){
                                    nextTutorialStep();
                                }
                                    
                            }
                        });
                        alphaBgAnim.start();
                    }
                }, 300);

                // Move on when user clicks
                tutorialView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The tutorial view and the backdrop share this rule: a tap in Finished
                        // ends the tutorial, and a tap in any state but Animating advances one
                        // step.
                        if(event.getAction() == MotionEvent.ACTION_UP)
                        {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            } else if (tutorialState != TutorialState.Animating)
                                nextTutorialStep();
                        }

                        return true;
                    }
                });

                tutorialBg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if(event.getAction() == MotionEvent.ACTION_UP)
                        {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            } else if (tutorialState != TutorialState.Animating)
                                nextTutorialStep();
                        }

                        return true;
                    }
                });

                // The skip control reacts on touch down and consumes it; other events fall
                // through.
                tutorialView.getSkipView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Skip tutorial
                        if(event.getAction() == MotionEvent.ACTION_DOWN){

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
     * Plays one tutorial step per call. Each animated step switches to Animating first and sets
     * the next state in its last animation callback, so taps made while a step plays are dropped.
     */
    private void nextTutorialStep()
    {

        // The introduction step has no animation: it sets the text, raises the overlay above the
        // grid and then waits in FreePuzzles.
        if (tutorialState == TutorialState.Introduction) {

            // Introduction

            // Change text
            tutorialState = TutorialState.Animating;
            tutorialView.getContentView().setText(R.string.tutorial_newpuzzle_introduction);
            bringViewToFront(tutorialBg);
            bringViewToFront(tutorialView);

            tutorialState = TutorialState.FreePuzzles;

        } else if (tutorialState == TutorialState.FreePuzzles) {

            // Free puzzles

            // Change to state
            tutorialState = TutorialState.Animating;

            // Only the x position is animated
            Point sumoRightPos = tutorialView.getSumoRightInsidePos();
            // Free-puzzles step: the sumo leaves to the right, then the free demo button slides to
            // the centre while a mirrored sumo enters from the left, and the free-puzzle text
            // appears at the end.
            Point sumoRightEnd = tutorialView.getSumoRightOutsidePos();

            // Move sumo out to the right side
            final ImageView sumo = tutorialView.getSumoView();
            ObjectAnimator sumoAnim = ObjectAnimator.ofFloat(sumo, "x", sumoRightPos.x, sumoRightEnd.x);
            sumoAnim.setDuration(400);

            sumoAnim.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // First quickly move free button to the middle
                    Point freeButtonLeftStart = tutorialView.getButtonLeftOutsidePos();
                    Point freeButtonLeftEnd = tutorialView.getButtonCenterPos();

                    ImageView freeButton = tutorialView.getFreeButton();
                    ObjectAnimator freeButtonAnim = ObjectAnimator.ofFloat(freeButton, "x", freeButtonLeftStart.x, freeButtonLeftEnd.x);
                    freeButtonAnim.setDuration(400);
                    freeButtonAnim.start();

                    // Reverse sumo and the arrow
                    sumo.setImageResource(R.drawable.new_puzzle_tutorial_sumo_l);
                    tutorialView.getBalloonArrowView().setImageResource(R.drawable.tutorial_arrow1);

                    Point sumoLeftStartPos = tutorialView.getSumoLeftOutsidePos();
                    Point sumoLeftEndPos = tutorialView.getSumoLeftInsidePos();

                    ObjectAnimator sumoAnim = ObjectAnimator.ofFloat(sumo, "x", sumoLeftStartPos.x, sumoLeftEndPos.x);
                    sumoAnim.setDuration(400);
                    sumoAnim.addListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Change text to the right content
                            tutorialView.getContentView().setText(R.string.tutorial_newpuzzle_free_puzzels);

                            // The next tap plays the credits-needed step.
                            tutorialState = TutorialState.CreditsNeeded;
                        }
                    });
                    sumoAnim.start();
                }
            });
            sumoAnim.start();

        } else if (tutorialState == TutorialState.CreditsNeeded) {

            // Credits needed

            // Change to state
            tutorialState = TutorialState.Animating;

            // Move free button to the right
            Point freeButtonCenter = tutorialView.getButtonCenterPos();
            // Credits-needed step: the free demo button leaves to the right while the buy demo
            // button slides in from the left to the centre.
            Point freeButtonRightEnd = tutorialView.getButtonRightOutsidePos();

            ImageView freeButton = tutorialView.getFreeButton();
            ObjectAnimator freeButtonAnim = ObjectAnimator.ofFloat(freeButton, "x", freeButtonCenter.x, freeButtonRightEnd.x);
            freeButtonAnim.setDuration(400);
            freeButtonAnim.start();

            // Lastly move buy button to the middle
            Point buyButtonLeftStart = tutorialView.getButtonLeftOutsidePos();
            Point buyButtonCenter = tutorialView.getButtonCenterPos();

            ImageView buyButton = tutorialView.getBuyButton();
            ObjectAnimator buyButtonAnim = ObjectAnimator.ofFloat(buyButton, "x", buyButtonLeftStart.x, buyButtonCenter.x);
            buyButtonAnim.setDuration(400);

            buyButtonAnim.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    tutorialView.getContentView().setText(R.string.tutorial_newpuzzle_credits_needed);

                    // The next tap plays the credits-remaining step.
                    tutorialState = TutorialState.CreditsRemaining;
                }
            });
            buyButtonAnim.start();

        } else if (tutorialState == TutorialState.CreditsRemaining) {

            // Credits Remaining
            tutorialState = TutorialState.Animating;

            // Move buy button out to the right
            Point buyButtonCenterStart = tutorialView.getButtonCenterPos();
            // Credits-remaining step: the buy button leaves to the right and the sumo leaves to
            // the left; then the overlay slides down and the sumo, turned again, comes back in
            // from the right.
            Point buyButtonRightEnd = tutorialView.getButtonRightOutsidePos();

            ImageView buyButton = tutorialView.getBuyButton();
            ObjectAnimator buyButtonAnim = ObjectAnimator.ofFloat(buyButton, "x", buyButtonCenterStart.x, buyButtonRightEnd.x);
            buyButtonAnim.setDuration(400);
            buyButtonAnim.start();

            // Reset sumo again
            Point sumoLeftPos = tutorialView.getSumoLeftInsidePos();
            Point sumoLeftEnd = tutorialView.getSumoLeftOutsidePos();

            final ImageView sumo = tutorialView.getSumoView();
            ObjectAnimator sumoAnim = ObjectAnimator.ofFloat(sumo, "x", sumoLeftPos.x, sumoLeftEnd.x);
            sumoAnim.setDuration(400);

            sumoAnim.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Pull down tutorial
                    ObjectAnimator tutPullDownAnim = ObjectAnimator.ofFloat(tutorialView, "y", 0, tutorialView.getTutorialSlideDownY());
                    // The whole tutorial view moves from y 0 down by the offset the view reports.
                    tutPullDownAnim.setDuration(400);
                    tutPullDownAnim.start();

                    // Change sumo and arrow image
                    sumo.setImageResource(R.drawable.new_puzzle_tutorial_sumo_r);
                    tutorialView.getBalloonArrowView().setImageResource(R.drawable.tutorial_arrow2);

                    Point sumoRightStart = tutorialView.getSumoRightOutsidePos();
                    Point sumoRightEnd = tutorialView.getSumoRightInsidePos();

                    ObjectAnimator sumoRightAnim = ObjectAnimator.ofFloat(sumo, "x", sumoRightStart.x, sumoRightEnd.x);
                    sumoRightAnim.setDuration(400);
                    sumoRightAnim.addListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            tutorialView.getContentView().setText(R.string.tutorial_newpuzzle_credits_remaining);

                            bringViewToFront(tutorialBg);
                            bringViewToFront(tutorialView);
                            // The footer is raised above the overlay so the credit count is
                            // visible next to the final text.
                            bringViewToFront(footerView);

                            // The next tap now ends the tutorial.
                            tutorialState = TutorialState.Finished;
                        }
                    });
                    sumoRightAnim.start();
                }
            });
            sumoAnim.start();

        } else if (tutorialState != TutorialState.Animating) {
            // In None or Finished a call ends the tutorial; in Animating it does nothing.
            endTutorial();
        }
    }
    //END TUTORIAL

    private void playCoinSound() {

        // The coin sound played while the purchase toast is shown.
        App.playSound(R.raw.buy_credits1);
    }


    /**
     * Both fields hold this activity and are given to the dialogs it opens as their callback
     * targets.
     */
    IRatingDialogTarget ratingListener = this;
    IBuyConfirmDialogTarget buyConfirmListener = this;


    /**
     * True while a tagged button is held and dimmed; it keeps a second button from being dimmed
     * and is cleared on cancel or on a purchase tap.
     */
    boolean isButtonPressed = false;

    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

}
