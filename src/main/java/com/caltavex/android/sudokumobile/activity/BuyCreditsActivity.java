/*
 * Builds and runs the credits shop screen: a scrolling list of free reward-video rows and paid
 * credit packs, with a header, a footer showing the credit balance, an optional register banner
 * and a first-run tutorial. onCreate starts the Mobile Ads SDK, which loads a rewarded ad, and
 * posts a layout pass that measures the screen, builds the fixed views and calls getStoreItems.
 * That call leads to App.GetCreditRewardItems, then App.GetCreditStoreItems, then a price query,
 * and then showItems, which replaces the spinner with the rows. A tap on a pack goes through
 * ShopController to onShopPurchaseResult and onShopConsumeResult, which posts the order to the
 * backend. A tap on a reward row shows the rewarded ad, and onUserEarnedReward grants credits
 * under a per-day claim limit kept in Settings.rewardVideoLog.
 */
package com.caltavex.android.sudokumobile.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.ShopController;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.CreditStoreItemPurchase;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.ErrorDialog;
import com.caltavex.android.apps.view.dialog.ErrorRetryDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.apps.view.dialog.RemindRegisterDialog;
import com.caltavex.android.apps.view.dialog.RewardVideoUnavailableDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.view.CreditFooterView;
import com.caltavex.android.sudokumobile.view.HeaderView;
import com.caltavex.android.sudokumobile.view.tutorial.NewPuzzleTutorialView;
import com.caltavex.android.sudokumobile.view.tutorial.TutorialBg;

import framework.androidonly.AndroidS;
import framework.client.GoogleProduct;
import framework.client.IShopListener;
import framework.util.UserLog;
import framework.util.UserLog.Catagory;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Acts as the shop listener for ShopController, as the app listener for App, and as the reward and
 * full-screen callback target for the rewarded ad, so purchase, backend and ad events all come
 * back into this one object.
 */
public class BuyCreditsActivity extends DrawerActivity implements IShopListener, OnUserEarnedRewardListener, MediationRewardedAdCallback {
    /**
     * Static, so it outlives the activity. showItems assigns it only while it is null, so the
     * first list received stays in use for the rest of the process, and getCreditStoreItem
     * searches it to map a consumed SKU back to an item.
     */
    private static CreditStoreItem[] creditStoreItems;
    int scrollViewItemWidth;
    int scrollViewItemInnerWidth;
    View undim;
    int marginStep;
    int marginSide;
    int bannerHeight;
    int creditViewHeight;
    int rewardViewHeight;
    RelativeLayout scrollContentView;
    RelativeLayout rewardView;
    int scrollViewID = 3;
    int backgroundID = 5;
    int registerBannerID = 6;
    int mascotteID = 7;
    int footerID = 8;
    private NewPuzzleTutorialView tutorialView;
    private TutorialBg tutorialBg;
    private Context context;
    private float onePct;
    private int screenWidth;
    private int screenHeight;
    private CreditFooterView footerView;
    /**
     * Set by onBackPressed while the tutorial is running, so that the fade-in callback does not
     * move the tutorial on after the user has already asked to skip it.
     */
    private Boolean tutorialStopper = false;
    private final String name = "buycredits_activity";
    /**
     * Overwritten from the first cached reward item's getMaxClaimsPerDay in SetRewardViewItems and
     * giveVideoReward, so this starting value only holds until reward items have arrived.
     */
    private int maxDailyRewards = 2;
    /**
     * Starts as an empty array rather than null, so length checks such as the one in
     * giveVideoReward work before any reward items arrive. Only index 0 is ever used for the claim
     * limit and the credit amount.
     */
    private CreditRewardItem[] cachedCreditRewardItems = new CreditRewardItem[0];
    /**
     * Null whenever no ad is ready to show: before the first load, after a failed load, after a
     * reward is earned and after the ad is dismissed. Both the reward-row touch handler and the
     * row dimming check it.
     */
    private RewardedAd rewardedAd;
    /**
     * Checked by the reward-row touch handler before it shows an ad. onResume sets it to false.
     */
    private boolean watchingVideo = false;

    /**
     * Returns false, so any view given this listener passes touches on to its normal handling.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    };

    /**
     * Requests one rewarded ad. On success the ad is stored and the reward row is undimmed,
     * because the row is dimmed while rewardedAd is null. On failure the field is cleared, which
     * makes a later tap open the unavailable dialog instead. Every close, failed show or earned
     * reward calls this again, so at most one ad is held at a time.
     */
    public void loadAd() {
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(TAG, "Ad was loaded.");
                        // Written through the outer instance, because the callback object would
                        // otherwise shadow the field name.
                        BuyCreditsActivity.this.rewardedAd = ad;
                        // Its closing and a failed show reach onAdClosed and onAdFailedToShow.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                onAdClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdFailedToShow(adError);
                            }
                        });
                        // Reverses the dimView(rewardView, 150) applied in SetRewardViewItems when
                        // the row was built with no ad ready.
                        unDimView(rewardView, false);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        // Leaves the reward row dimmed. A tap on it then shows
                        // RewardVideoUnavailableDialog rather than an ad.
                        rewardedAd = null;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad is loaded only after SDK initialization completes, and this happens before the
        // checkState early return below, so the SDK starts even if the screen is then abandoned.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();
            }
        });


        // Stores the shared context both on App and in this activity. The views built later are
        // created with this context instead of the activity.
        App.setContext(context = AndroidS.context);

        // If checkState fails, onCreate stops before any layout, listener or shop wiring is done.
        if (!checkState())
        {
            return;
        }
        App.trackScreenName("credits-screen");
        System.gc();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers this activity for purchase, consume and price callbacks. Only one shop
        // listener is held, so this replaces whichever screen registered before.
        ShopController.instance.shopListener = this;

        setContentView(R.layout.generic);
        checkLayout();
        mainView = (RelativeLayout)findViewById(R.id.generic_main);

        // Building the views is deferred until mainView has been laid out, because every size
        // below is derived from its measured width and height, which are zero during onCreate.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.removeAllViews();

                // width of screen
                screenWidth = mainView.getWidth();
                screenHeight = mainView.getHeight();

                // Holds the vertical space still free. addHeader subtracts the header height from
                // it, and addScrollView uses what is left, so addHeader must run first.
                fillerHeight = screenHeight;

                // calculate 1%
                onePct = Helper.getScreenSize().x/100.0f;
                // All sizes are percentages of onePct. For a screen 1080 px wide, onePct is 10.8,
                // so scrollViewItemWidth is 960, marginStep is 35, marginSide is 70, bannerHeight
                // is 276, rewardViewHeight is 159 and creditViewHeight is 230.
                scrollViewItemWidth = Math.round(88.89f*onePct);
                marginStep = Math.round(3.24f*onePct);
                marginSide = Math.round(6.48f*onePct);
                scrollViewItemInnerWidth = Math.round(screenWidth - marginSide * 2);
                bannerHeight = Math.round(25.56f * onePct);
                rewardViewHeight = Math.round(14.72f * onePct);
                creditViewHeight = Math.round(21.30f * onePct);

                // The order of these calls matters. A RelativeLayout draws its children in the
                // order they were added, so the background goes first. addRegisterBanner needs
                // footerView, so it must come after addFooter.
                addBackground(mainView);
                addHeader(mainView);
                addFooter(mainView);
                addScrollView(mainView);

                // The register banner appears only for users without an email, whether it is null
                // or empty. The same test in onShopPurchaseResult chooses between the register
                // reminder and the success popup.
                if (App.getUserData().getEmail() == null || App.getUserData().getEmail().length() == 0)
                {
                    addRegisterBanner(mainView);
                }

                // Must run before getStoreItems, so that the reward-item and store-item replies it
                // starts are delivered to this activity.
                App.setAppListener(BuyCreditsActivity.this);
                getStoreItems();

            }
        });
    }

    @Override
    public void dialogCallbackFunction()
    {
        // Lets the retry dialog restart the whole load chain from the first step.
        getStoreItems();
    }

    public void getStoreItems()
    {
        // With no connection, an ErrorRetryDialog is added instead of a request, and its retry
        // comes back through dialogCallbackFunction. The spinner keeps running until items do
        // arrive.
        if (!Helper.internetConnectionActive())
        {
            ErrorRetryDialog errorDialog = new ErrorRetryDialog();
            RelativeLayout homeScreen = (RelativeLayout) findViewById(R.id.generic_main);
            homeScreen.addView(errorDialog);
        }
        else
        {
            // Starts the chain. The reply reaches CreditRewardItemsReceived, which then asks for
            // the store items.
            App.GetCreditRewardItems();
        }
    }

    private void addHeader(RelativeLayout layout)
    {
        HeaderView TopMenu = new HeaderView(this, screenWidth, 1, R.string.credits);
        layout.addView(TopMenu);
        // Reduces the remaining height that addScrollView later uses for the list.
        fillerHeight -= TopMenu.getHeaderHeight();
        TopMenu.addListener(new HeaderListener() {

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
        // Declared just below, this keeps the header height for later use.
        headerHeight = TopMenu.getHeaderHeight();
    }

    int headerHeight = 0;

    private void addFooter(RelativeLayout layout) {
        // footer
        footerView = new CreditFooterView(this, screenWidth, 4, 3);
        // The id lets other views be positioned relative to the footer.
        footerView.setId(footerID);
        layout.addView(footerView);
        // The footer height is computed here as one eighth of the screen width. Positioning uses
        // footerView.getFooterHeight() instead.
        creditFooterHeight = Math.round(screenWidth*0.125f);

        // set proper coordinates
        footerView.setY(layout.getHeight() - footerView.getFooterHeight());
    }

    private void addRegisterBanner(RelativeLayout layout) {
        // status
        ImageView bannerStatus = new ImageView(context);
        bannerStatus.setScaleType(ScaleType.FIT_XY);
        // Places the banner directly above the footer. With layout height H, footer height F and
        // banner height B, its top margin is H − F − B.
        int pos = layout.getHeight() - footerView.getFooterHeight() - bannerHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
        params.setMargins(0, pos, 0, 0);
        bannerStatus.setLayoutParams(params);
        bannerStatus.setImageResource(R.drawable.banner_register);
        bannerStatus.setId(registerBannerID);
        layout.addView(bannerStatus);

        TextView getItNow = new TextView(context);
        getItNow.setTextColor(Color.WHITE);
        getItNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
        getItNow.setText(R.string.creditscreen_banner_getitnow);
        getItNow.setGravity(Gravity.CENTER);

        int getItNowWidth = Math.round(55.09f*onePct);
        int getItNowHeight = Math.round(8.62f*onePct);
        RelativeLayout.LayoutParams getParams = new RelativeLayout.LayoutParams(getItNowWidth, getItNowHeight);
        // Offsets inside the banner are also percentages of the width, added to the banner's own
        // top so the text follows the banner when its position changes.
        getParams.setMargins(Math.round(29.63f*onePct), pos + Math.round(5.45f * onePct), 0, 0);

        getItNow.setTypeface(CaltavexResourceManager.getBoldFont());
        getItNow.setLayoutParams(getParams);
        layout.addView(getItNow);

        TextView registerNow = new TextView(context);
        registerNow.setTextColor(Color.WHITE);
        registerNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B4));
        registerNow.setText(R.string.creditscreen_registernowforcredits);
        registerNow.setGravity(Gravity.CENTER);

        int registerWidth = Math.round(80.37f*onePct);
        int registerHeight = Math.round(9.72f*onePct);
        RelativeLayout.LayoutParams regParams = new RelativeLayout.LayoutParams(registerWidth, registerHeight);
        // Puts the bottom edge of registerNow 0.56% of the width above the bottom of the banner.
        regParams.setMargins(Math.round(18.98f*onePct), pos + bannerHeight - registerHeight - Math.round(0.56f*onePct), 0, 0);

        registerNow.setTypeface(CaltavexResourceManager.getBoldFont());
        registerNow.setLayoutParams(regParams);
        layout.addView(registerNow);

        // Only the banner image gets the touch handler, which opens the register dialog on
        // release. The two text views sit over it without listeners.
        setBannerTouchListener(bannerStatus);
    }

    /**
     * Fills the whole measured screen with a stretched image. It is added first, so every later
     * view is drawn above it.
     */
    private void addBackground(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        ImageView background = new ImageView(this);
        background.setScaleType(ScaleType.FIT_XY);
        background.setLayoutParams(params);
        background.setImageResource(R.drawable.gameover_bg_bw);
        background.setId(backgroundID);
        layout.addView(background);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void addScrollView(RelativeLayout layout) {
        final ScrollView scrollView = new ScrollView(context);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scrollView.setVerticalFadingEdgeEnabled(true);
        // The fading edge is 15% of the screen width, so rows fade out near the top and bottom of
        // the list instead of being cut off.
        scrollView.setFadingEdgeLength(Math.round(screenWidth*0.15f));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setX(marginSide);
        // The list is as wide as one row and as tall as the space under the header minus one
        // banner height, which leaves room at the bottom whether or not the banner is shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scrollViewItemWidth, fillerHeight-bannerHeight);
        // Anchors the list below the sibling view with id 1.
        params.addRule(RelativeLayout.BELOW, 1);
        scrollView.setLayoutParams(params);
        scrollView.setId(scrollViewID);
        layout.addView(scrollView);

        // The scroll is posted so it runs after the list has been laid out. It moves the list down
        // by 32.5% of the width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0, Math.round(screenWidth*0.325f));
            }
        });

        // Add vertical layout
        scrollContentView = new RelativeLayout(context);
        // The content uses FrameLayout parameters because ScrollView is a FrameLayout. Every row
        // is later added to this RelativeLayout with an absolute top margin.
        android.widget.FrameLayout.LayoutParams scrollContentParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollContentView.setLayoutParams(scrollContentParams);
        scrollView.addView(scrollContentView);

        // The spinner stays visible until showItems hides it once prices have been queried.
        addSpinner();
    }

    ImageView spinnerView;
    AnimationDrawable spinAnim;

    private void addSpinner() {
        // Centres a square spinner a quarter of the width below the top. For a 1080×1920 view, it
        // is 270 px square, with top margin 270, bottom margin 1920 − 270 − 270 = 1380 and 405 on
        // each side, so that 405 + 270 + 405 = 1080.
        int spinnerDimension = Math.round(screenWidth * 0.25f);    // square sprite, 0.25 of screenWidth

        int topMargin = Math.round(screenWidth * 0.25f);
        // The layout parameters are read back after addView, because the RelativeLayout creates
        // them during the add call.
        int bottomMargin = Math.round(screenHeight - spinnerDimension - topMargin);
        int leftRightMargin = Math.round(screenWidth * 0.375f);

        spinnerView = new ImageView(this);
        spinnerView.setMinimumWidth(spinnerDimension);
        spinnerView.setMinimumHeight(spinnerDimension);
        spinnerView.setAdjustViewBounds(true);
        spinnerView.setScaleType(ScaleType.FIT_START);
        spinnerView.setBackgroundResource(R.drawable.spinner);
        mainView.addView(spinnerView);
        RelativeLayout.LayoutParams spinnerParams = (RelativeLayout.LayoutParams)spinnerView.getLayoutParams();
        spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        spinnerParams.setMargins(leftRightMargin, topMargin, leftRightMargin, bottomMargin);
        // The spinner frames come from the background drawable, so the background must be an
        // AnimationDrawable for this cast to work.
        spinAnim = (AnimationDrawable) spinnerView.getBackground();
        spinAnim.start();
    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }

    /**
     * Builds the list rows from the store items and the reward items. The parameter named like the
     * reward-item field shadows that field inside this method.
     */
    private void showItems(final CreditStoreItem[] secreditStoreItems, final CreditRewardItem[] cachedCreditRewardItems ) {
        // A list that arrives later never replaces the static one. Rows are still built from
        // creditStoreItems.
        if (creditStoreItems == null) {
            creditStoreItems = secreditStoreItems;
        }
        scrollContentView.post(new Runnable() {
            @Override
            public void run() {
                // Sort them
                TreeMap<Integer, CreditRewardItem> sortedRewardItems = new TreeMap<Integer, CreditRewardItem>();
                // Posting to the view runs the rebuild on the UI thread, whichever thread
                // delivered the items. The TreeMaps give order by key: rewards by id, packs by
                // display order. Items that share a key overwrite each other, so the last one
                // wins.
                for (CreditRewardItem item : cachedCreditRewardItems) {
                    sortedRewardItems.put(item.getId(), item);
                }

                TreeMap<Integer, CreditStoreItem> sortedStoreItems = new TreeMap<Integer, CreditStoreItem>();
                for (CreditStoreItem item : creditStoreItems) {
                    // Packs with no queried product are dropped. SetCreditViewItems reads
                    // product.price for every pack it is given, so it relies on this filter.
                    if (ShopController.instance.productMap.containsKey(item.getStoreCode())) {
                        sortedStoreItems.put(item.getDisplayOrder(), item);
                    }
                }

                // The spinner is hidden and stopped, not removed, so it stays in mainView.
                if (spinnerView != null) {
                    spinnerView.setVisibility(View.INVISIBLE);
                    spinAnim.stop();
                }

                // Clear
                scrollContentView.removeAllViews();

                // Reward rows go first, starting at index 0. The returned index tells
                // SetCreditViewItems how many rows are above the packs, so the packs are placed
                // below them.
                int nextItemId = SetRewardViewItems(0, sortedRewardItems);
                SetCreditViewItems(nextItemId, sortedStoreItems);
            }
        });
    }

    /**
     * Adds one tappable row per pack under the reward rows and returns the next free row index.
     * Each row holds the pack image, the amount, a credits label and the store price. Sale packs,
     * whose action credits are above zero, also show a red amount, the original amount struck
     * through, and a price-tag image.
     */
    private int SetCreditViewItems(int nextItemId, TreeMap<Integer, CreditStoreItem> items) {
        int itemIndex = nextItemId;
        int creditHalfTextWidth = Math.round(41.11f*onePct);
        int creditHeightMiddleText = Math.round(12.50f*onePct);

        int offsetStart = Math.round(3.24f*onePct);
        // Pack rows are taller than reward rows. This term removes the extra height that index ×
        // creditViewHeight would count for the reward rows above.
        int dynamicY = (creditViewHeight - rewardViewHeight) * itemIndex;
        for (Integer key : items.keySet()) {
            CreditStoreItem item = items.get(key);

            RelativeLayout itemView = new RelativeLayout(context);
            // The row box is offsetStart taller than its content, and every child is shifted down
            // by offsetStart, so the visible part begins offsetStart below the box top.
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(scrollViewItemInnerWidth, creditViewHeight + offsetStart);
            // With a 1080-px width and one reward row above: 35 + (230 + 35)×1 − (230 − 159)×1 −
            // 35 = 194, which is exactly where the reward row ends (35 + 159). The visible image
            // starts at 194 + 35 = 229, which leaves one marginStep between the rows.
            itemParams.setMargins(0, marginStep + (creditViewHeight + marginStep)*itemIndex - dynamicY - offsetStart, 0, 0);
            itemView.setLayoutParams(itemParams);
            scrollContentView.addView(itemView);

            // init credit product view
            ImageView creditProductImage = new ImageView(context);
            creditProductImage.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams creditProductImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            creditProductImageParams.setMargins(0, offsetStart, 0, 0);
            creditProductImage.setLayoutParams(creditProductImageParams);

            // The image type is treated as a drawable resource name. getIdentifier returns 0 when
            // no drawable of that name exists in the package.
            int imageResourceId = getResources().getIdentifier(item.getImageType(), "drawable", getApplicationContext().getPackageName());
            creditProductImage.setImageResource(imageResourceId);
            itemView.addView(creditProductImage);


            // init credit amount view
            TextView creditProductAmount = new TextView(context);
            RelativeLayout.LayoutParams creditProductAmounParams = new RelativeLayout.LayoutParams(creditHalfTextWidth, creditHeightMiddleText);
            creditProductAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B16));
            creditProductAmount.setGravity(Gravity.CENTER);
            creditProductAmount.setTypeface(CaltavexResourceManager.getBoldFont());
            creditProductAmounParams.setMargins(Math.round(21.30f*onePct), offsetStart, 0, 0);
            creditProductAmount.setLayoutParams(creditProductAmounParams);
            itemView.addView(creditProductAmount);

            // Sale layout: the large red number is the action amount, and the regular credit
            // amount is shown small on the right with a bar drawn over it.
            if (item.getActionCredits() > 0) {
                // set action style
                creditProductAmount.setTextColor(Helper.getColor("d50001"));
                creditProductAmount.setText(Integer.toString(item.getActionCredits()));


                // init crossed out text view
                int creditProductActionLayoutWidth = Math.round(26.02f*onePct);
                // With a 1080-px width, the offset is 70 − 50 = 20, the text box is 281 − 20 = 261
                // wide, and it starts at 960 − 261 = 699.
                int creditProductHorizontalOffset = marginSide - Math.round(4.63f*onePct);
                int creditProductActionLayoutWidthImage = creditProductActionLayoutWidth - creditProductHorizontalOffset;
                // Right-aligns the original-amount box against the row width.
                int creditProductActionOffsetX = scrollViewItemWidth - creditProductActionLayoutWidthImage;
                int creditProductActionLayoutHeight = Math.round(9.54f*onePct);


                // init anti amount layout
                TextView creditProductActionAmount = new TextView(context);
                RelativeLayout.LayoutParams creditProductActionAmountParams = new RelativeLayout.LayoutParams(creditProductActionLayoutWidthImage, creditProductActionLayoutHeight);
                creditProductActionAmount.setTextColor(Helper.getColor("d50001"));
                creditProductActionAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
                creditProductActionAmount.setText(Integer.toString(item.getCreditAmount()));
                creditProductActionAmount.setGravity(Gravity.CENTER);
                creditProductActionAmount.setTypeface(CaltavexResourceManager.getBoldFont());
                creditProductActionAmountParams.setMargins(creditProductActionOffsetX, offsetStart, 0, 0);
                creditProductActionAmount.setLayoutParams(creditProductActionAmountParams);
                itemView.addView(creditProductActionAmount);

                // init vertical crossed out layout
                ImageView creditProductCrossout = new ImageView(context);
                int creditProductCrossOutLayoutWidth = Math.round(12.00f*onePct);
                int creditProductCrossOutLayoutHeight = Math.round(0.67f*onePct);
                RelativeLayout.LayoutParams creditProductCrossOutParams = new RelativeLayout.LayoutParams(creditProductCrossOutLayoutWidth, creditProductCrossOutLayoutHeight);
                // Centres the 12%-wide bar on the original-amount box, shifted left by half the
                // horizontal offset, and centres it vertically on that box. At 1080 px, x = 960 −
                // 130 − 65 − 10 = 755 and y = 51 − 3 + 35 = 83.
                creditProductCrossOutParams.setMargins(scrollViewItemWidth - (creditProductActionLayoutWidthImage/2) - (creditProductCrossOutLayoutWidth/2) - (creditProductHorizontalOffset/2), (creditProductActionLayoutHeight/2) - (creditProductCrossOutLayoutHeight/2) + offsetStart, 0, 0);

                creditProductCrossout.setBackgroundColor(Helper.getColor("d50001"));
                creditProductCrossout.setLayoutParams(creditProductCrossOutParams);
                itemView.addView(creditProductCrossout);

                // init price
                ImageView creditProductPriceStrip = new ImageView(context);
                int creditProductPriceStripHeight = Math.round(15.46f*onePct);
                RelativeLayout.LayoutParams creditProductPriceStripParams = new RelativeLayout.LayoutParams(Math.round(24.91f*onePct), creditProductPriceStripHeight);
                // Puts the bottom of the tag 9.07% of the width above the bottom of the row's
                // content.
                creditProductPriceStripParams.setMargins(Math.round(1.95f*onePct), (creditViewHeight - Math.round(9.07f*onePct)) - creditProductPriceStripHeight + offsetStart, 0, 0);
                creditProductPriceStrip.setScaleType(ScaleType.FIT_XY);
                creditProductPriceStrip.setImageResource(R.drawable.pricetag);
                creditProductPriceStrip.setLayoutParams(creditProductPriceStripParams);
                itemView.addView(creditProductPriceStrip);
            } else {
                // set normal style
                creditProductAmount.setTextColor(Helper.getColor("0172e6"));
                creditProductAmount.setText(Integer.toString(item.getCreditAmount()));
            }

            // init credit text view
            TextView creditProductText = new TextView(context);
            RelativeLayout.LayoutParams creditProductTextParams = new RelativeLayout.LayoutParams(creditHalfTextWidth, creditViewHeight - creditHeightMiddleText);
            creditProductText.setTextColor(Helper.getColor("0172e6"));
            creditProductText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B10));
            creditProductText.setText(R.string.creditsscreen_credits);
            creditProductText.setGravity(Gravity.CENTER);
            creditProductText.setTypeface(CaltavexResourceManager.getBoldFont());
            creditProductTextParams.setMargins(Math.round(21.30f*onePct), creditHeightMiddleText + offsetStart, 0, 0);
            creditProductText.setLayoutParams(creditProductTextParams);
            itemView.addView(creditProductText);

            // init price view
            GoogleProduct product = ShopController.instance.productMap.get(item.getStoreCode());
            // The product looked up above is never null here, because showItems passes on only
            // packs whose store code is in productMap.
            TextView creditProductPriceText = new TextView(context);
            RelativeLayout.LayoutParams creditProductPriceTextParams = new RelativeLayout.LayoutParams(Math.round(26.02f*onePct), Math.round(8.52f*onePct));

            creditProductPriceText.setTextColor(Color.WHITE);
            creditProductPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
            creditProductPriceText.setText(product.price);
            creditProductPriceText.setGravity(Gravity.CENTER);
            creditProductPriceText.setTypeface(CaltavexResourceManager.getBoldFont());
            creditProductPriceTextParams.setMargins(Math.round(62.41f*onePct), Math.round(9.54f*onePct) + offsetStart, 0, 0);
            creditProductPriceText.setLayoutParams(creditProductPriceTextParams);
            itemView.addView(creditProductPriceText);

            // The tag holds the pack, and the touch handler reads it back to find the store code
            // to buy.
            itemView.setTag(item);
            setCreditsTouchListener(itemView);
            itemIndex++;
        }
        return itemIndex;
    }

    /**
     * Adds the free reward-video rows and returns the next row index. No rows are added when there
     * are no reward items or when today's claims have reached the limit. Each row shows a "+N
     * credits" offer and a free label, is dimmed while no ad is loaded, and is kept in rewardView.
     */
    private int SetRewardViewItems(int nextItemId, TreeMap<Integer, CreditRewardItem> items) {
        int itemIndex = nextItemId;
        int creditHalfTextWidth = Math.round(41.11f*onePct);
        int creditHeightMiddleText = Math.round(6.20f*onePct);
        // Creates today's log entry with count 0 if none exists yet, so that
        // getTodayRewardVideoCount has an entry to split.
        if (Settings.rewardVideoLog == null)
            updateRewardVideoLog(0);
        int todaysClaims = getTodayRewardVideoCount();

        //add rewards
        if (items.isEmpty())
            return itemIndex;
        // The claim limit comes from the first cached reward item, not from the sorted map. The
        // map is built from that same array in the path through CreditStoreItemsReceived.
        CreditRewardItem rewardItem = cachedCreditRewardItems[0];

        // This also refreshes maxDailyRewards. With a limit of 2, claims of 0 or 1 show the rows,
        // while 2 or more add none, and the returned index stays at nextItemId.
        if (todaysClaims < (maxDailyRewards = rewardItem.getMaxClaimsPerDay())) {

            for (Integer key : items.keySet()) {
                CreditRewardItem item = items.get(key);

                RelativeLayout itemView = new RelativeLayout(context);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(scrollViewItemInnerWidth, rewardViewHeight);
                // Reward rows stack with one marginStep above each. At 1080 px, row 0 starts at 35
                // and row 1 at 35 + 194 = 229.
                itemParams.setMargins(0, marginStep + (rewardViewHeight + marginStep)*itemIndex, 0, 0);
                itemView.setLayoutParams(itemParams);
                scrollContentView.addView(itemView);
                // Only the last reward row built stays referenced. The ad callbacks dim and undim
                // this view.
                rewardView = itemView;

                // init credit product view
                ImageView creditProductImage = new ImageView(context);
                creditProductImage.setScaleType(ScaleType.FIT_XY);
                RelativeLayout.LayoutParams creditProductImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                creditProductImageParams.setMargins(0, 0, 0, 0);
                creditProductImage.setLayoutParams(creditProductImageParams);
                creditProductImage.setImageResource(R.drawable.button_video_ad);
                itemView.addView(creditProductImage);

                //Watch video
                TextView rewardWatchText = new TextView(context);
                RelativeLayout.LayoutParams rewardWatchTextParams = new RelativeLayout.LayoutParams(creditHalfTextWidth, creditHeightMiddleText);
                rewardWatchText.setTextColor(Helper.getColor("0172e6"));
                rewardWatchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B6));
                rewardWatchText.setText(R.string.creditsscreen_watch_video);
                rewardWatchText.setGravity(Gravity.CENTER);
                rewardWatchText.setTypeface(CaltavexResourceManager.getBoldFont());
                rewardWatchTextParams.setMargins(Math.round(24.30f*onePct), 0, 0, 0);
                rewardWatchText.setLayoutParams(rewardWatchTextParams);
                itemView.addView(rewardWatchText);

                //Credit amount text view
                final TextView creditProductAmount = new TextView(context);
                creditProductAmount.setTextColor(Helper.getColor("0172e6"));
                RelativeLayout.LayoutParams creditProductAmountParams = new RelativeLayout.LayoutParams(Math.round(17.50f*onePct), rewardViewHeight - creditHeightMiddleText);
                creditProductAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B12));
                // Shows the amount of this row's own item, while giveVideoReward always grants the
                // amount of the first cached item.
                creditProductAmount.setText("+" + item.getCreditAmount());
                creditProductAmount.setGravity(Gravity.CENTER);
                creditProductAmount.setTypeface(CaltavexResourceManager.getBoldFont());
                creditProductAmountParams.setMargins(Math.round(24.30f*onePct), creditHeightMiddleText, 0, 0);
                creditProductAmount.setLayoutParams(creditProductAmountParams);
                itemView.addView(creditProductAmount);

                // Credits text view
                TextView creditProductText = new TextView(context);
                RelativeLayout.LayoutParams creditProductTextParams = new RelativeLayout.LayoutParams(creditHalfTextWidth-Math.round(17.50f*onePct), rewardViewHeight - creditHeightMiddleText);
                creditProductText.setTextColor(Helper.getColor("0172e6"));
                creditProductText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B6));
                creditProductText.setText(R.string.creditsscreen_credits);
                creditProductText.setGravity(Gravity.CENTER);
                creditProductText.setTypeface(CaltavexResourceManager.getBoldFont());
                creditProductTextParams.setMargins(Math.round(24.30f*onePct) + Math.round(17.50f*onePct), rewardViewHeight - creditHeightMiddleText, 0, 0);
                creditProductText.setLayoutParams(creditProductTextParams);
                itemView.addView(creditProductText);

                // init price view
                TextView creditProductPriceText = new TextView(context);
                RelativeLayout.LayoutParams creditProductPriceTextParams = new RelativeLayout.LayoutParams(Math.round(26.02f*onePct), Math.round(8.52f*onePct));
                creditProductPriceText.setTextColor(Color.WHITE);
                creditProductPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
                creditProductPriceText.setGravity(Gravity.CENTER);
                creditProductPriceText.setTypeface(CaltavexResourceManager.getBoldFont());
                creditProductPriceTextParams.setMargins(Math.round(62.41f*onePct), Math.round(3.89f*onePct), 0, 0);
                creditProductPriceText.setLayoutParams(creditProductPriceTextParams);
                creditProductPriceText.setText(R.string.creditscreen_free);
                itemView.addView(creditProductPriceText);

                itemView.setTag(item);
                // The 150 passed to dimView here and in onUserEarnedReward marks the row as
                // unavailable until onAdLoaded undims it.
                if (rewardedAd == null)
                    dimView(rewardView, 150);
                setRewardsTouchListener(itemView);
                itemIndex++;
            }
        }
        return itemIndex;
    }

    /**
     * Acts only on finger release. It returns true for every event so the press is consumed and
     * not passed to views below.
     */
    private void setBannerTouchListener(View view) {
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    playButtonSound();

                    // Open registration dialog
                    openRegisterDialog();
                }

                return true;
            }
        });
    }


    /**
     * A press dims the row at once. The release plays a sound and either shows the loaded ad, with
     * this activity as the reward listener, or opens the unavailable dialog when no ad is held.
     */
    private void setRewardsTouchListener(View view) {
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stores the view in undim so that later result handlers know which row to
                // restore.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    undim = v;
                    dimView(v);
                }

                if(event.getAction() == MotionEvent.ACTION_UP){
                    undim = v;
                    // Without this check, a release while watchingVideo is true shows no ad and
                    // plays no sound.
                    if(watchingVideo ==false) {
                        playButtonSound();
                        if(rewardedAd !=null){
                            rewardedAd.show(BuyCreditsActivity.this,BuyCreditsActivity.this);
                        }else{
                            createRewardVideoUnavailableDialog();
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * A press dims the pack row. The release starts a purchase of that pack's store code. The
     * outcome comes back asynchronously in onShopPurchaseResult, which undims the row through
     * undim on failure.
     */
    private void setCreditsTouchListener(View view) {
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    undim = v;
                    dimView((View)v);
                }

                if(event.getAction() == MotionEvent.ACTION_UP){
                    undim = v;
                    playButtonSound();

                    App.WriteLog("Start purchase", UserLog.Catagory.SystemInfo);
                    // Reads the pack stored as the row's tag in SetCreditViewItems.
                    CreditStoreItem item = (CreditStoreItem)v.getTag();
                    ShopController.instance.purchase(item.getStoreCode());
                }

                return true;
            }
        });
    }

    /**
     * Uses the application context, so the toast does not depend on this activity staying alive.
     */
    private void CreatePurchaseToast(CharSequence text) {
        int duration = Toast.LENGTH_SHORT;
        Context appcontext = getApplicationContext();
        Toast toast = Toast.makeText(appcontext, text, duration);
        toast.show();
    }


    private int creditFooterHeight=0;
    private TutorialState tutorialState = TutorialState.None;
    private final int buttonPanelTopMargin=0;
    private final int buttonSize=0;
    private final Boolean showingPromoBanner =false;
    private final int promoBannerHeight=0;
    int fillerHeight=0;
    private String TAG ="BuyCreditsActivity";

    /**
     * Second step of loading. An empty or null reply keeps the earlier cache, which is the empty
     * array at first, so no reward rows are shown. The store items are requested either way.
     */
    @Override
    public void CreditRewardItemsReceived(CreditRewardItem[] items)
    {
        // Only check if one exists
        
        if (items != null && items.length > 0)
        {
            cachedCreditRewardItems = items;
        }

        // The reply arrives in CreditStoreItemsReceived.
        App.GetCreditStoreItems();
    }

    @Override
    public void CreditStoreItemsReceived(final CreditStoreItem[] items)
    {

        // Collects every pack's store code. A null items array would fail here, because there is
        // no check on it.
        int storeItemCount = items.length;
        String productList[] = new String[storeItemCount];
        for (int itemIndex = 0; itemIndex < storeItemCount; itemIndex++) {
            productList[itemIndex] = items[itemIndex].getStoreCode();
        }

        // Query product information before querying for previous purchases.
        ShopController.instance.setProducts(productList);
        // Rows are built only once prices are back, because showItems drops any pack missing from
        // productMap and each row shows the queried price. Previous purchases are fetched after
        // that, in the same callback.
        ShopController.instance.queryPrices(() -> {
            // Reads the reward-item field when the callback runs, so it sees whatever
            // CreditRewardItemsReceived stored.
            showItems(items, cachedCreditRewardItems);
            ShopController.instance.shopClient.getPreviousPurchased();
        });
    }

    @Override
    public void onShopPriceResult(String sku, String price)
    {   
    }

    /**
     * First stage of a purchase. A failure, or a result that does not start with "OK", undims the
     * pressed row. On success the user sees a popup and hears a sound, while credits are posted
     * only later, in onShopConsumeResult.
     */
    @Override
    public void onShopPurchaseResult(String sku, String result, boolean failed, Purchase purchase)
    {
        App.WriteLog("Handle purchase result activity", Catagory.Credits);
        
        Log.w("NorthwindBUY", "HandlePurchaseResult "+sku+" "+result+ " " + failed);
        // A failure shows an error popup with the "credits_purchase_failed" string tag.
        if (failed)
        {
            App.WriteLog("Purchase failed", Catagory.Credits);
            createErrorPopup("credits_purchase_failed", true);
            unDimView(undim, false);
        }
        else
        {
            Log.w("NorthwindBUY", "HandlePurchaseResult "+sku);
            // The "OK" prefix means the purchase succeeded and now waits for the consume step. The
            // row stays dimmed until onShopConsumeResult undims it.
            if (result.startsWith("OK"))
            {
                App.WriteLog("Purchase succes, processing", Catagory.Credits);
                // Users with no email are reminded to register, using the same test as the banner
                // in onCreate. The others get the success popup.
                if (App.getUserData().getEmail() == null || App.getUserData().getEmail().length() == 0)
                {
                    createRegistrationReminderPopup();
                }
                else
                {
                    createErrorPopup("credits_purchase_success", false);
                }

                // The coin sound plays on success for both kinds of user.
                playCoinSound();

                Log.w("NorthwindBUY", "HandlePurchaseResult "+sku+" result OK waiting for consume");
            }
            else
            {
                App.WriteLog("Purchase failed, not OK", Catagory.Credits);
                unDimView(undim, false);
            }
        }
    }

    private void createRegistrationReminderPopup() {
        RemindRegisterDialog registrationReminder = new RemindRegisterDialog();
        mainView.addView(registrationReminder);
    }

    private void createRewardVideoUnavailableDialog()
    {
        RewardVideoUnavailableDialog unavailableDialog = new RewardVideoUnavailableDialog();
        mainView.addView(unavailableDialog);
    }

    /**
     * Every message is shown through ErrorDialog. An error gets the title "Error" and a success
     * message gets an empty title. The string tag picks the text.
     */
    public void createErrorPopup(String stringTag, boolean isError)
    {
        ErrorDialog dialog;
        // Init new dialog
        if(isError) {
            // Only the title differs between the two branches.
            dialog = new ErrorDialog(stringTag, 3, "Error");
        }else {
            dialog = new ErrorDialog(stringTag, 3, "");
        }

        mainView.addView(dialog);
    }

    
    private void playCoinSound() {
        App.playSound(R.raw.buy_credits1);
    }


    /**
     * Second stage of a purchase. It first undims the pressed row, then on success maps the SKU
     * back to a pack, splits the result and posts the order to the backend. It closes open dialogs
     * and shows the success popup last.
     */
    @Override
    public void onShopConsumeResult(String sku, String result, boolean failed)
    {
        App.WriteLog("Handle consume result activity", Catagory.Credits);
        Log.w("NorthwindBUY", "HandleConsumeResult "+sku+" "+result +" " +failed);
        // Runs before the checks, so the row is restored even on the early return for an unknown
        // SKU.
        unDimView(undim, false);

        if (failed) {
            App.WriteLog("Consume failed", Catagory.Credits);
            createErrorPopup("credits_consume_failed", true);
            unDimView(undim, false);

        }else {
            // The pack is looked up in the static list from the first load. A SKU that is not
            // there only gets logged, with no popup.
            CreditStoreItem item = getCreditStoreItem(sku);
            if (item == null) {
                App.WriteLog("Consume failed: no credit store item", Catagory.Credits);
                Log.w("NorthwindBUY", "HandleConsumeResult credit store item not found");
                return;
            }

            Log.w("NorthwindBUY", "HandleConsumeResult " + item.getStoreCode());
            // A success result that does not start with "CONSUMEOK#" falls through silently.
            if (result.startsWith("CONSUMEOK#")) {
                App.WriteLog("Consume succesful: call backend", Catagory.Credits);
                Log.w("NorthwindBUY", "HandleConsumeResult " + item.getStoreCode() + " result OK and consumed");
                // The result must split into at least five fields on '#'. Field 2 is the order
                // code and field 4 is the purchase data. In "CONSUMEOK#a#ORDER#b#DATA", they are
                // ORDER and DATA.
                String[] allData = result.split("#");
                String orderCode = allData[2];
                String purchaseData = allData[4];

                // The purchase is recorded before the dialogs are closed, and the success popup is
                // added last so that closeDialogs does not remove it.
                PostCreditStorePurchaseToBackend(item, orderCode, purchaseData);
                closeDialogs();
                createErrorPopup("credits_consume_success", false);
            }
        }
    }

    @Override
    public void UserDataReceived() {

        // The footer is updated on the UI thread, because this callback may arrive on another
        // thread. The null check covers user data that arrives before the layout pass has made the
        // footer.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (footerView != null)
                    footerView.UpdateCredits();
            }
        });
    }

    /**
     * Does a linear search of the static list for the first pack whose store code equals the SKU,
     * and returns null if none does.
     */
    private CreditStoreItem getCreditStoreItem(String itemSku)
    {
        CreditStoreItem item = null;
        for (int i = 0; i < creditStoreItems.length; i++)
        {
            if (creditStoreItems[i].getStoreCode().equals(itemSku))
            {
                item = creditStoreItems[i];
                break;
            }
        }
        return item;
    }

    /**
     * Sends the consumed order to the backend and marks the purchase achievement. The price is
     * copied from the queried product, so the pack's store code must still be in productMap.
     */
    public void PostCreditStorePurchaseToBackend(CreditStoreItem item, String orderCode, String purchaseData) {
        App.WriteLog("Store purchase", Catagory.Credits);
        CreditStoreItemPurchase itemPurchase = new CreditStoreItemPurchase(item.getId(), orderCode, purchaseData);
        // Attaches the queried price text to the purchase record.
        itemPurchase.price = ShopController.instance.productMap.get(item.getStoreCode()).price;

        Log.w("IAB- BuyCreditsActivity", "PostCreditStorePurchaseToBackend " + itemPurchase);

        App.BuyCreditStoreItem(itemPurchase);

        // Marks the achievement after the backend call returns. The result of the backend call is
        // not checked.
        App.getUserData().getAchievementData().setHasPurchasedCredits(true);
    }

    @Override
    public void openOpinionDialog()
    {
        OpinionDialog opinionDialog = new OpinionDialog(ratingListener);
        mainView.addView(opinionDialog);
    }

    @Override
    public void openContactDialog()
    {
        ContactUsDialog contactDialog = new ContactUsDialog();
        mainView.addView(contactDialog);
    }

    @Override
    public void openRateUsDialog(){
        RateUsDialog rateUsDialog = new RateUsDialog();
        mainView.addView(rateUsDialog);
    }

    /**
     * Each press undoes one layer only: first the newest dialog, then the drawer, then a running
     * tutorial. The activity finishes only when none of these is open.
     */
    @Override
    public void onBackPressed() {
        // First close open dialogs
        if(isDialogOpen()) {
            // Returns right away, so one press closes only one dialog.
            closeNewestDialog();
            return;
        }
        // Second closes side drawer
        if(this.isDrawerOpen()){
            closeDrawer();
            return;
        }
        // Third close tutorial
        if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
            // The stopper flag must be set before skipTutorial, so that a fade-in still running
            // does not call nextTutorialStep afterwards.
            tutorialStopper = true;
            skipTutorial();
            return;
        }

        // Checks again for open dialogs before finishing the activity.
        System.gc();
        if (!isDialogOpen()) {
            finish();
        }
    }

    /**
     * Turns off the credits tutorial in saved settings, so it is not shown again, and then removes
     * both tutorial layers.
     */
    @Override
    protected void endTutorial() {
        RelativeLayout homeView;
        homeView = (RelativeLayout)findViewById(R.id.generic_main);

        // Saves the setting first, so the tutorial will not come back even if removing the views
        // fails.
        SudokuSettings.showCreditsTutorial = false;
        SudokuSettings.saveSettings();

        homeView.removeView(tutorialBg);
        homeView.removeView(tutorialView);
        tutorialState = TutorialState.Finished;
    }

    /**
     * Starts the tutorial from the measured size of the main view.
     */
    public void initiateTutorial() {
        RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);

        int width = homeView.getWidth();
        int height = homeView.getHeight();
        // Passes the height left below a width-sized square as the footer height. For a 1080×1920
        // view that is 840.
        int footerHeight = height - width;

        startTutorial(width, height, footerHeight);
    }

    /**
     * The state moves from Animating to Introduction to Finished. Touches on the background or the
     * tutorial view are ignored while it is Animating. They call nextTutorialStep otherwise, and
     * call endTutorial once it is Finished. The skip view ends the tutorial when pressed.
     */
    public void startTutorial(final int width, final int height, final int footerHeight) {
        // Set before anything is posted, so onBackPressed already sees a running tutorial and
        // skips it instead of finishing the activity.
        tutorialState = TutorialState.Animating;
        final RelativeLayout homeView = (RelativeLayout)findViewById(R.id.generic_main);
        // Deferred so that the views are built after the main view's layout pass.
        homeView.post(new Runnable() {
            @Override
            public void run() {
                tutorialBg = new TutorialBg(BuyCreditsActivity.this, width, height, footerHeight);
                // Uses footerView.getFooterHeight, so it needs the footer from the layout pass to
                // exist.
                tutorialView = new NewPuzzleTutorialView(BuyCreditsActivity.this, width, height, footerHeight, footerView.getFooterHeight());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tutorialBg.setLayoutParams(layoutParams);
                homeView.addView(tutorialBg);

                tutorialView.setLayoutParams(layoutParams);
                homeView.addView(tutorialView);

                // The 300 ms delay lets the tutorial view lay itself out before its child
                // positions are read.
                tutorialView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageView animationSprite = tutorialView.getSumoView();
                        Point sumoCoords = tutorialView.getSumoRightOutsidePos();
                        animationSprite.setX(sumoCoords.x);
                        animationSprite.setY(sumoCoords.y);
                        animationSprite.setVisibility(View.VISIBLE);

                        // Both buttons start at the same outside point taken from the tutorial
                        // view, off to one side, like the mascot sprite.
                        sumoCoords = tutorialView.getButtonLeftOutsidePos();

                        ImageView freeButton = tutorialView.getFreeButton();
                        freeButton.setX(sumoCoords.x);
                        freeButton.setY(sumoCoords.y);
                        freeButton.setVisibility(View.VISIBLE);

                        ImageView buyButton = tutorialView.getBuyButton();
                        buyButton.setX(sumoCoords.x);
                        buyButton.setY(sumoCoords.y);
                        buyButton.setVisibility(View.VISIBLE);

                        TextView contentText = tutorialView.getContentView();
                        contentText.setText(R.string.tutorial_credits_scene_1);

                        // Fades the dark layer from 0 to 60% opacity over 1.5 s. Only when that
                        // ends does the panel slide in.
                        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0.0f, 0.6f);
                        fadeAnimation.setDuration(1500);
                        fadeAnimation.addListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The slide animates y from 0 to getY() − (getY() − slideDownY),
                                // which is the tutorial view's slide-down position apart from
                                // rounding.
                                int slideUpDistance = Math.round(tutorialView.getY() - tutorialView.getTutorialSlideDownY());

                                // Starts from y = 0 whatever the current y is.
                                ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(tutorialView, "y", 0, tutorialView.getY() - slideUpDistance);
                                slideAnimation.setDuration(400);
                                slideAnimation.addListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                });
                                slideAnimation.start();

                                tutorialView.getBalloonView().setVisibility(View.VISIBLE);

                                // Leaving Animating here is what allows touches to advance the
                                // tutorial.
                                tutorialState = TutorialState.Introduction;
                                // Unless a skip has been requested, it advances at once, and the
                                // introduction moves to Finished before any touch.
                                if (!tutorialStopper) {
                                    nextTutorialStep();
                                }
                            }
                        });
                        fadeAnimation.start();
                    }
                }, 300);

                // Returns true for every event, so taps do not reach the shop rows underneath
                // while the tutorial is showing.
                tutorialView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            }
                            else if (tutorialState != TutorialState.Animating){
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                tutorialBg.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (tutorialState == TutorialState.Finished) {
                                endTutorial();
                            }
                            else if (tutorialState != TutorialState.Animating){
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                // Acts on the press itself, not the release, and returns false for other events so
                // they fall through.
                tutorialView.getSkipView().setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
     * A failed show means no reward, so another ad is loaded. The same happens for the String
     * variant below.
     */
    @Override
    public void onAdFailedToShow(AdError adError) {
        loadAd();
    }

    @Override
    public void onAdFailedToShow(String s) {
        loadAd();
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoComplete() {

    }

    /**
     * Grants the reward, drops the spent ad and dims the row until onAdLoaded undims it for the
     * next ad. onAdClosed may also call loadAd after this.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d("Northwind","Admob: Give video reward.");
        giveVideoReward();
        // Cleared so that a tap before the next ad loads opens the unavailable dialog instead of
        // showing a spent ad.
        rewardedAd=null;
        dimView(rewardView, 150);
        loadAd();
    }

    @Override
    public void reportAdImpression() {

    }

    @Override
    public void reportAdClicked() {

    }

    /**
     * A dismissed ad is spent, with or without a reward: it is cleared and the next one is loaded.
     */
    @Override
    public void onAdClosed() {
        rewardedAd = null;
        loadAd();
    }

    /**
     * Steps of the credits tutorial: None before it starts, Animating while touches are ignored,
     * Introduction after the fade-in, and Finished when the next touch closes it.
     */
    private enum TutorialState {
        None,
        Animating,
        Introduction,
        Finished,
    }

    /**
     * From Introduction it sets the scene text and raises both tutorial layers above the shop
     * views, then moves to Finished. From any state other than Animating it ends the tutorial.
     */
    private void nextTutorialStep() {
        if (tutorialState == TutorialState.Introduction) {
            tutorialState = TutorialState.Finished;
            tutorialView.getContentView().setText(R.string.tutorial_credits_scene_1);
            bringViewToFront(tutorialBg);
            bringViewToFront(tutorialView);
        }
        else if (tutorialState != TutorialState.Animating){
            endTutorial();
        }

    }

    /**
     * Does nothing for a view that is null or detached. The parent is asked to lay out again so
     * that the new order takes effect.
     */
    private void bringViewToFront(View view) {
        if (view != null && view.getParent() != null) {
            view.bringToFront();
            view.getParent().requestLayout();
        }
    }

    /**
     * The log has the form "year-month-day-count", with the month zero-based as Calendar gives it.
     * The count is returned only when the date matches today. A log written on an earlier day
     * gives 0, which resets the limit each day.
     */
    private int getTodayRewardVideoCount() {
        String[] parts = Settings.rewardVideoLog.split("-");
        // A fixed GMT+2 offset is used, so a new day, and a new allowance, starts at 22:00 UTC
        // whatever the device's zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        // Compares the year, month and day as strings, in the same form that updateRewardVideoLog
        // writes them.
        if (parts[0].equals(Integer.toString(calendar.get(Calendar.YEAR))) && parts[1].equals(Integer.toString(calendar.get(Calendar.MONTH))) && parts[2].equals(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)))) {
            return Integer.parseInt(parts[3]);
        }
        return 0;
    }

    /**
     * Rewrites the log with today's date and the given count and saves it at once, so claims
     * survive a restart.
     */
    private void updateRewardVideoLog(int count) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        // Uses the same zone and the same fields as getTodayRewardVideoCount, so the two always
        // agree on which day it is.
        Settings.rewardVideoLog = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + count;
        SudokuSettings.saveSettings();
    }


    /**
     * Grants the first cached reward item's credits if today's count is under the limit. It then
     * claims the reward through App, updates the local balance and the footer, and increments the
     * daily log. When that claim uses up the day's allowance, it reloads the list so that the
     * reward rows disappear.
     */
    private void giveVideoReward() {
        int creditAmount = 0;

        CreditRewardItem rewardItem = null;
        // With no cached reward items, nothing is granted and no dialog is shown.
        if (cachedCreditRewardItems.length > 0) {
            rewardItem = cachedCreditRewardItems[0];
            maxDailyRewards = rewardItem.getMaxClaimsPerDay();
            if (Settings.rewardVideoLog == null || Settings.rewardVideoLog.equalsIgnoreCase("")) {
                updateRewardVideoLog(0);
            }

            int todaysClaims = getTodayRewardVideoCount();
            // With a limit of 2, a count of 0 grants and logs 1, a count of 1 grants and logs 2,
            // and a count of 2 grants nothing.
            if (todaysClaims <= 0 || todaysClaims < maxDailyRewards) {
                creditAmount = cachedCreditRewardItems[0].getCreditAmount();
                int oldCredits = App.getUserData().getCredits();
                int newCredits = App.getUserData().getCredits() + creditAmount;

                // The claim goes to App, and the local balance is raised at the same time, so the
                // footer shows the new amount without waiting for a reply.
                App.ClaimReward(cachedCreditRewardItems[0].getId());
                App.getUserData().setCredits(newCredits);
                footerView.setAmount(oldCredits, newCredits);
                footerView.UpdateCredits();
                playCoinSound();
                // The new count is based on the count read before the grant, so one reward always
                // adds exactly one claim.
                updateRewardVideoLog(todaysClaims + 1);

                // daily limit reached: reload the items
                if ((todaysClaims + 1) >= maxDailyRewards) {
                    // With a limit of 2, the second claim gives 1 + 1 ≥ 2 and the list is rebuilt.
                    // SetRewardViewItems then sees 2 < 2 as false and adds no reward rows.
                    getStoreItems();
                }

                // The popup is shown after the reload request, so it is on screen whether or not
                // the list is rebuilt.
                showRewardDialog();
            }
        }
    }

    /**
     * Shows the shared success popup. It is posted to the UI thread because the reward callback
     * may run on another thread.
     */
    private void showRewardDialog() {
        // Run on UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                createErrorPopup("credits_consume_success", false);
            }
        });
    }

    /**
     * Coming back to the screen, for example after an ad or another activity, clears
     * watchingVideo. It animates the footer from the shown balance to the stored one only when
     * they differ.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        watchingVideo = false;
        if (footerView != null) {
            int oldCredits = footerView.getDisplayedCredits();
            int newCredits = App.getUserData().getCredits();
            // When the balance has not changed, no animation runs.
            if (oldCredits != newCredits) {
                footerView.setAmount(oldCredits, newCredits);
                footerView.UpdateCredits();
            }
        }
    }
}
