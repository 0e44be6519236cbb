/*
 * Acts as the splash and loading screen: it shows a spinner, a mascot and a progress bar while it
 * fetches startup data step by step. Each App callback received through AppListener calls
 * CheckStatus again. CheckStatus requests the first missing item (device registration, user data,
 * store items, free stock, achievements) and returns. Once all are present, it opens MainActivity
 * after a minimum splash time. isLoading and App.isAppClosing decide whether this screen finishes
 * itself when it is resumed later.
 */
package com.caltavex.android.sudokumobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.ShopController;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.general.SudokuSettings;

import framework.androidonly.AndroidS;
import framework.client.ShopClient;
import framework.util.UserLog;

import java.util.Date;

public class StartActivity extends com.caltavex.android.apps.activity.DrawerActivity implements AppListener {
    public static ShopClient shop = null;
    private ImageView spinnerView;
    private AnimationDrawable spinAnim;
    private ProgressBar progressbar;
    private TextView progressText;
    /**
     * While true, Back is ignored. Once MainActivity has been started it turns false, so the next
     * onResume finishes this screen.
     */
    private boolean isLoading = true;
    /**
     * Taken when the activity is created; CheckStatus uses it to keep the splash visible for at
     * least 1.5 s.
     */
    private Date startTime = null;
    /**
     * Used both as the progress bar maximum and as the divisor for the displayed percentage.
     */
    private int progressSteps = 7;

    private int screenWidth;
    private int screenHeight;

    @Override
    public void onBackPressed() {
        if (!isLoading)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.setContext(this);
        // When the game screen was left with Back, the activity returns without building a layout;
        // onResume then sees the flag, clears it and finishes.
        if (App.isAppClosing)
            return;
        AndroidS.context = this;

        ShopController.instantiate();
        startTime = new Date();
        isLoading = true;

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Registers this activity for the App callbacks below, each of which re-runs CheckStatus
        // to reach the next loading step.
        App.setAppListener(this);

        AndroidS.context = this;

        setContentView(R.layout.start);

        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setMax(progressSteps);
        progressbar.getProgressDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN);
        // A fixed id is given so that addProgressText can anchor the percentage text BELOW the
        // bar.
        progressbar.setId(123);

        SudokuSettings.loadSettings();

        App.init(R.id.generic_main);

        // Set the main view
        mainView = (RelativeLayout) findViewById(R.id.generic_start);
        mainView.setBackgroundResource(R.drawable.gameover_bg);


        // Runs after layout so that the screen size is known; the views are added in the order
        // spinner, mascot, text before loading starts.
        mainView.post(new Runnable() {

                          @Override
                          public void run() {
                              screenWidth = mainView.getWidth();
                              screenHeight = mainView.getHeight();

                              Helper.setScreenSize(new Point(mainView.getWidth(),
                                      mainView.getHeight()));
                              addSpinner();

                              // Add image
                              addMascotte();

                              // Adding text
                              addProgressText(mainView);

                              CheckStatus();
                          }
                      }

        );
    }

    private void addProgressText(RelativeLayout mainView) {
        progressText = new TextView(this);

        // Sizes the text from the screen width: 1080 px gives a 108 px line and a 54 px font (half
        // the line height).
        int textHeight = Math.round(mainView.getWidth() * 0.1f);
        int textMarginTop = Math.round(progressbar.getHeight() * 3f);

        LayoutParams progressTxtParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, textHeight);
        progressTxtParams.addRule(RelativeLayout.BELOW, progressbar.getId());

        progressText.setTextColor(Color.WHITE);
        progressText.setText("0%");
        progressText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        progressText.setTypeface(CaltavexResourceManager.getDefaultFont());
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.5f);
        progressTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressTxtParams.setMargins(0, 0, 0, 0);

        progressText.setLayoutParams(progressTxtParams);

        mainView.addView(progressText);
    }

    private void addSpinner() {
        // The spinner is a quarter of the width and is centred by 37.5% side margins (37.5 + 25 +
        // 37.5 = 100%). On a 1080×1920 screen this gives size 270, top margin 270, sides 405 and
        // bottom margin 1920 − 270 − 270 = 1380.
        int spinnerSize = Math.round(screenWidth * 0.25f);
        int spinnerMarginTop = Math.round(screenWidth * 0.25f);
        int spinnerMarginBottom = Math.round(screenHeight - spinnerSize
                - spinnerMarginTop);
        int spinnerMarginSides = Math.round(screenWidth * 0.375f);

        spinnerView = new ImageView(this);

        spinnerView.setMinimumWidth(spinnerSize);
        spinnerView.setMinimumHeight(spinnerSize);
        spinnerView.setAdjustViewBounds(true);
        spinnerView.setScaleType(ImageView.ScaleType.FIT_START);
        spinnerView.setBackgroundResource(R.drawable.spinner);

        mainView.addView(spinnerView);

        // The cast relies on addView having already given the spinner RelativeLayout params, so
        // the params are changed only after it is added.
        RelativeLayout.LayoutParams spinnerParams = (LayoutParams) spinnerView
                .getLayoutParams();
        spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        spinnerParams.setMargins(spinnerMarginSides, spinnerMarginTop,
                spinnerMarginSides, spinnerMarginBottom);

        // The spinner background must be an animation drawable for this cast and for start() to
        // work.
        spinAnim = (AnimationDrawable) spinnerView.getBackground();
        spinAnim.start();
    }

    private void addMascotte() {
        // The mascot is a square of 64.35% of the width, centred horizontally and vertically in
        // the space below half the width. On 1080×1920: size 695, left margin 192, minTopY 540,
        // top margin (1920 − 695 − 540) / 2 + 540 = 882 in integer division.
        int mascotWidth = Math.round(mainView.getWidth() * 0.6435f);
        int mascotHeight = Math.round(mainView.getWidth() * 0.6435f);
        int mascotMarginLeft = (mainView.getWidth() - mascotWidth) / 2;
        ImageView mascotte = new ImageView(this);
        mascotte.setImageResource(R.drawable.splashscreen_classic_sumo);
        int minTopY = Math.round(screenWidth * 0.5f);
        int mascotMarginTop = Math.round((mainView.getHeight() - mascotHeight - minTopY) / 2 + minTopY);

        LayoutParams mascotParams = new LayoutParams(mascotWidth, mascotHeight);
        mascotParams.setMargins(mascotMarginLeft, mascotMarginTop, 0, 0);
        mascotte.setLayoutParams(mascotParams);
        mainView.addView(mascotte);

        // Move progressbar object
        int progressMarginTop = Math.round(mainView.getWidth() * 0.0917f);
        LayoutParams progressBarParams = (LayoutParams) progressbar
                .getLayoutParams();
        progressBarParams.setMargins(0, progressMarginTop, 0, 0);
    }

    public void createErrorInternetPopup() {
        ErrorInternetDialog errorDialog = new ErrorInternetDialog();
        mainView.addView(errorDialog);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("startact", "resuming " + new java.util.Date().toString());
        // Returning here after loading has finished, or while the app is closing, ends this
        // screen. The closing flag is reset so that the next launch loads normally.
        if (!isLoading || App.isAppClosing) {
            App.isAppClosing = false;
            finish();
        }
    }


    @Override
    public void dialogCallbackFunction() {
        // Re-runs the checks, so closing the error dialog retries the connection.
        CheckStatus();
    }

    /**
     * Each call starts at most one asynchronous load and returns; the matching callback calls this
     * again, so the steps run in the order written. Without internet and without a registered
     * device, it shows the error dialog and stops. Percentages use integer division: 100 / 7 = 14,
     * so the steps show 14, 28, 42, 56, 70 and, at the end, 84% while the bar is full.
     */
    private void CheckStatus() {
        if (!Helper.internetConnectionActive() && !App.isDeviceRegistered()) {
            createErrorInternetPopup();
            return;
        }
        // The stock request is only started here; its callback re-enters this method, and nothing
        // waits for it.
        if (App.getStock() == null) {
            App.loadStock();
        }

        if (!App.isDeviceRegistered()) {
            progressbar.setProgress(1);
            setProgressText(Integer.toString(Math.round((100 / progressSteps)))
                    + "%");
            App.registerDevice();
        } else if (!App.hasUserData()) {
            progressbar.setProgress(2);
            setProgressText(Integer
                    .toString(Math.round(((100 / progressSteps) * 2))) + "%");
            App.loadUserData();
        } else if (!App.isStoreLoaded()) {
            progressbar.setProgress(3);
            setProgressText(Integer
                    .toString(Math.round((100 / progressSteps) * 3)) + "%");
            App.loadStoreItems();
        } else if (!App.hasFreeStock()) {
            progressbar.setProgress(4);
            setProgressText(Integer
                    .toString(Math.round((100 / progressSteps) * 4)) + "%");
            App.loadFreeStock();
        } else if (!App.hasAchievements()) {
            progressbar.setProgress(5);
            setProgressText(Integer
                    .toString(Math.round((100 / progressSteps) * 5)) + "%");
            App.loadAchievements();
        } else {
            App.checkUserLogSync();
            progressbar.setProgress(7);
            setProgressText(Integer
                    .toString(Math.round((100 / progressSteps) * 6)) + "%");

            // The listener is removed before the final actions, so later App callbacks no longer
            // call CheckStatus.
            App.removeAppListener(this);

            App.getUserData().getAchievementData()
                    .appStarted();
            App.GetGlobalAverages();
            App.WriteLog("App started", UserLog.Catagory.SystemInfo);

            // Progress finished, move to next act
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(StartActivity.this,
                            MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    StartActivity.this.startActivity(mainIntent);
                    // Cleared only after MainActivity has been started, so a later onResume
                    // finishes this screen and Back is no longer blocked.
                    isLoading = false;
                }
            }, Math.max(1500
                    - (new Date().getTime() - startTime.getTime()), 500));
        }
    }

    private void setProgressText(final String text) {
        // Runs on the UI thread, so the text can be updated whichever thread a callback uses to
        // call CheckStatus.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressText.setText(text);
            }
        });
    }

    @Override
    public void UserDataReceived() {
        CheckStatus();
    }

    @Override
    public void WeeklyPuzzleReceived() {
    }

    @Override
    public void AchievementsChanged() {
    }

    @Override
    public void FreeStockReceived() {
        CheckStatus();
    }

    @Override
    public void StockReceived() {
        CheckStatus();
    }

    @Override
    public void DeviceKeyReceived() {
        CheckStatus();
    }

    @Override
    public void StoreItemsReceived() {
        CheckStatus();
    }

    @Override
    public void ActionFailed() {

        // Re-runs the checks, so whichever step is still missing is requested again.
        CheckStatus();
    }

    @Override
    public void AchievementsReceived() {
        CheckStatus();
    }

    @Override
    public void CreditStoreItemsReceived(CreditStoreItem[] item) {
    }

    @Override
    public void CreditRewardItemsReceived(CreditRewardItem[] item) {
    }

    @Override
    public void NewStockItemTypeReceived() {
    }

    @Override
    public void UserItemsChanged() {
    }

}
