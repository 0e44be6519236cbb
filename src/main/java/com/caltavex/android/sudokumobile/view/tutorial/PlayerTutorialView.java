/*
 * Builds a full-screen tutorial overlay for the puzzle player. It holds a white balloon panel with
 * a skip row, a next icon and text, an arrow image below the balloon, and a mascot image; init
 * creates the balloon, arrow and mascot invisible, and callers reach them through the getters.
 * setForButtonTutorial doubles headerHeight and rebuilds the balloon through reInit, adding four
 * help icons with labels stacked up from the balloon bottom. The position getters derive points
 * from the same sizes, so their results change once setForButtonTutorial has run, and the two
 * numpad and help-key getters read positions from PlayerActivity through App.context().
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;
import com.caltavex.android.sudokumobile.activity.PlayerActivity;

public class PlayerTutorialView extends RelativeLayout {

    /**
     * Overlay size in pixels as passed to the constructor; almost every other size is a fraction
     * of these, and headerHeight is doubled by setForButtonTutorial.
     */
    int parentWidth;
    int parentHeight;
    int headerHeight;

    /**
     * Set in init and reused by reInit and the position getters.
     */
    int mascotteWidth;
    int mascotteHeight;
    /**
     * Arrow height scaled from 57 px at a 1080 px width.
     */
    int balloonArrowHeight;
    /**
     * Side of the square used by getButtonCenterPos, half the overlay width.
     */
    int buttonSize;

    RelativeLayout balloonView;
    ImageView balloonArrowView;
    TextView contentView;
    ImageView sumoView;
    TextView skipView;
    /**
     * Lets the arrow be placed BELOW the balloon through a RelativeLayout rule.
     */
    int balloonViewId;
    boolean buttonMode = false;

    ImageView undoBtn;
    ImageView resetBtn;
    ImageView eraseBtn;
    ImageView hintBtn;

    /**
     * Overlay height minus the header and three quarters of the mascot, recomputed in init and
     * reInit.
     */
    int maxY = 0 ;

    public PlayerTutorialView(Activity parent, int width, int height, int headerHeight){
        super(parent);

        // Assigned before init because init gives this id to the balloon.
        balloonViewId = 151;
        this.parentWidth = width;
        this.parentHeight = height;
        this.headerHeight = headerHeight;
        // init needs the three sizes already stored.
        init();
    }

    public RelativeLayout getBalloonView(){
        return balloonView;
    }

    public ImageView getBalloonArrowView(){
        return balloonArrowView;
    }

    public ImageView getSumoView(){
        return sumoView;
    }

    public TextView getSkipView(){
        return skipView;
    }

    public TextView getContentView(){
        return contentView;
    }

    private void init(){
        buttonMode = false;
        LayoutParams l = new LayoutParams(parentWidth, parentHeight);
        this.setLayoutParams(l);
        // For a 1080 px width this is 57, for 720 it is 38; the balloon takes the rest of
        // headerHeight, so balloon plus arrow fill exactly the header.
        balloonArrowHeight = Math.round(57 * (parentWidth / 1080f));
        int balloonHeight = headerHeight - balloonArrowHeight;

        // Removes an earlier balloon if init runs again; on the first call balloonView is still
        // null.
        if(balloonView != null){
            this.removeView(balloonView);
            balloonView = null;
        }
        LayoutParams mainParams = new LayoutParams(parentWidth, balloonHeight );
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(mainParams);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(INVISIBLE);
        balloonView.setId(balloonViewId);

        this.addView(balloonView);

        // Must follow the balloon's creation because addTopBar adds its views into balloonView.
        addTopBar();

        balloonArrowView = new ImageView(getContext());
        LayoutParams mainParams3 = new LayoutParams(parentWidth, balloonArrowHeight );
        // Only works because the balloon id was set above.
        mainParams3.addRule(BELOW, balloonViewId);
        balloonArrowView.setLayoutParams(mainParams3);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.tutorial_arrow2);
        balloonArrowView.setVisibility(INVISIBLE);
        this.addView(balloonArrowView);

        // Text is 5% of the width in pixels, for example 54 px at 1080; the text box starts 30%
        // down the header and is 70% of it tall.
        float textSize = parentWidth*0.05f;
        int contentTopMargin = Math.round(headerHeight * 0.3f);
        int sidePadding = Math.round(headerHeight * 0.1f);
        LayoutParams contentParams = new LayoutParams(parentWidth, Math.round(headerHeight * 0.7f));
        contentParams.setMargins(0, contentTopMargin, 0, 0);

        contentView = new TextView(getContext());
        contentView.setLayoutParams(contentParams);
        contentView.setText(R.string.welcome_I_will_show_you_how_this_apps_works);
        contentView.setTextColor(SudokuApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(contentView);

        mascotteWidth = Math.round(parentWidth* 0.3f);
        // For a 1080 px width the mascot is 324 wide and round(324 / 458 * 496) = 351 tall.
        mascotteHeight = Math.round((mascotteWidth / 458f)*496f); // sumo image 458x496
        this.sumoView = new ImageView(getContext());
        LayoutParams mainParams2 = new LayoutParams(mascotteWidth, mascotteHeight );
        sumoView.setLayoutParams(mainParams2);
        sumoView.setImageResource(R.drawable.new_puzzle_tutorial_sumo_r);
        sumoView.setVisibility(INVISIBLE);
        this.addView(sumoView);

        buttonSize = Math.round(parentWidth * 0.5f);

        // For example 1920 - (400 + 351 * 0.75) = 1256.75, rounded to 1257.
        maxY = Math.round(parentHeight -(headerHeight + (mascotteHeight * 0.75f) ));
    }

    private void addTopBar(){
        // At a 1080 px width these come to 65, 32 and 65 px.
        int skipHeight = Math.round(parentWidth * 0.06f);
        int sidePadding = Math.round(parentWidth * 0.03f);
        int iconHeight = Math.round(parentWidth * 0.06f);

        // The row height adds sidePadding because the text's top padding below pushes it down by
        // that amount.
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, skipHeight +sidePadding);

        skipView = new TextView(App.context());
        skipView.setLayoutParams(skipParams);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        // Text takes 65% of the row height.
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipHeight * 0.65f);
        skipView.setTextColor(Color.rgb(124,122,123));
        skipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        skipView.setPadding(0,sidePadding,0,0);

        skipParams.addRule(RelativeLayout.ALIGN_LEFT);

        skipView.setId(11);

        // setCompoundDrawables uses the drawable's own bounds, so they are set here; the left
        // offset of sidePadding indents the icon.
        Drawable icon = App.context().getResources().getDrawable(R.drawable.icon_skip);
        icon.setBounds(sidePadding,0, iconHeight + sidePadding, iconHeight);

        skipView.setCompoundDrawablePadding(sidePadding * 2);
        skipView.setCompoundDrawables(icon,null,null,null);
        balloonView.addView(skipView);

        ImageView nextBtn = new ImageView(App.context());

        nextBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        // The next icon is 63% as wide as it is tall and sits at the balloon's right edge.
        LayoutParams nextParams = new LayoutParams(Math.round(iconHeight *0.63f), Math.round(iconHeight));
        nextParams.setMargins(0,sidePadding,sidePadding*2,0);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        nextBtn.setLayoutParams(nextParams);
        nextBtn.setImageResource(R.drawable.icon_next);

        nextBtn.setId(155);
        balloonView.addView(nextBtn);
    }

    /**
     * Rebuilds the balloon after headerHeight has been doubled; unlike init it leaves the new
     * balloon and arrow visible.
     */
    private void reInit(){
        LayoutParams l = new LayoutParams(parentWidth, parentHeight);
        this.setLayoutParams(l);
        int arrowHeight = Math.round(57 * (parentWidth / 1080f));
        int balloonHeight = headerHeight - arrowHeight;

        if(balloonView != null){
            this.removeView(balloonView);
            balloonView = null;
        }
        LayoutParams mainParams = new LayoutParams(parentWidth, balloonHeight );
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(mainParams);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setId(balloonViewId);

        this.addView(balloonView);

        addTopBar();

        balloonArrowView = new ImageView(getContext());
        LayoutParams mainParams3 = new LayoutParams(parentWidth, arrowHeight );
        mainParams3.addRule(BELOW, balloonViewId);
        balloonArrowView.setLayoutParams(mainParams3);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.tutorial_arrow2);
        this.addView(balloonArrowView);

        float textSize = parentWidth*0.05f;
        // With headerHeight doubled, 0.15, 0.05 and 0.35 give the same pixel offsets as 0.3, 0.1
        // and 0.7 did in init, so the welcome text keeps its place.
        int contentTopMargin = Math.round(headerHeight * 0.15f);
        int sidePadding = Math.round(headerHeight * 0.05f);
        LayoutParams contentParams = new LayoutParams(parentWidth, Math.round(headerHeight * 0.35f));
        contentParams.setMargins(0,contentTopMargin,0,0);

        contentView = new TextView(getContext());
        contentView.setLayoutParams(contentParams);
        contentView.setText(R.string.welcome_I_will_show_you_how_this_apps_works);
        contentView.setTextColor(SudokuApp.TextColorTutorial);
        contentView.setGravity(Gravity.START);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(contentView);

        maxY = Math.round(parentHeight - (headerHeight + (mascotteHeight * 0.75f) ));
        // The new balloon and arrow were added after the mascot and would draw over it, so the
        // mascot is moved back to the top of the child order.
        sumoView.bringToFront();
        sumoView.getParent().requestLayout();

        // help buttons are stacked upwards from the bottom of the balloon
        int imageSize = Math.round(parentWidth * 0.1f);
        // Example for width 1080 and a doubled header of 800: imageSize 108, margin 54, step 162,
        // balloonHeight 743, so erase sits at 581, hint 419, reset 257 and undo 95.
        int margin = imageSize/2 ;
        int step = margin + imageSize ;
        int startTop = Math.round(balloonHeight - step);

        int endTop = startTop;
        int resetTop = Math.round(startTop - 2 *step);
        int hintTop = Math.round(startTop - 1 *step);
        int undoTop = Math.round(startTop - 3 *step);

        // Icons and labels get the same top values so each label lines up with its icon.
        addBtnImages(imageSize, margin, undoTop, resetTop, hintTop, endTop);

        addBtnTexts(imageSize,  undoTop, resetTop, hintTop, endTop);
    }

    /**
     * Icons are added to this view, not the balloon, and placed with setX and setY; the balloon
     * starts at this view's top left, so these coordinates match the labels' margins inside it.
     */
    private void addBtnImages(int imageSize, int margin, int undoTop, int resetTop, int hintTop, int endTop){
        LayoutParams btnParams = new LayoutParams(imageSize, imageSize);

        undoBtn = new ImageView(getContext());
        undoBtn.setLayoutParams(btnParams);
        undoBtn.setImageResource(R.drawable.icon_undo);
        this.addView(undoBtn);
        // The left edge sits half an icon from the screen edge.
        undoBtn.setX(margin);
        undoBtn.setY(undoTop);

        resetBtn = new ImageView(getContext());
        resetBtn.setLayoutParams(btnParams);
        resetBtn.setImageResource(R.drawable.icon_reset);
        this.addView(resetBtn);
        resetBtn.setX(margin);
        resetBtn.setY(resetTop);

        hintBtn = new ImageView(getContext());
        hintBtn.setLayoutParams(btnParams);
        hintBtn.setImageResource(R.drawable.icon_hint);
        this.addView(hintBtn);
        hintBtn.setX(margin);
        hintBtn.setY(hintTop);

        eraseBtn = new ImageView(getContext());
        eraseBtn.setLayoutParams(btnParams);
        eraseBtn.setImageResource(R.drawable.icon_erase);
        this.addView(eraseBtn);
        eraseBtn.setX(margin);
        eraseBtn.setY(endTop);
    }

    /**
     * Each label spans the full width at its icon's height and top, and centers its text
     * vertically; the left padding of two icon sizes clears the icon, which ends at one and a
     * half.
     */
    private void addBtnTexts(int imageSize, int undoTop, int resetTop, int hintTop, int endTop){
        // 4% of the doubled header, for example 32 px for 800.
        float textSize = headerHeight* 0.04f;
        int sidePadding = Math.round(imageSize * 2);

        LayoutParams undoParams = new LayoutParams(parentWidth, imageSize);
        undoParams.setMargins(0, undoTop, 0, 0);
        TextView undoView = new TextView(getContext());
        undoView.setLayoutParams(undoParams);
        undoView.setText(R.string.tutorial_player_undo);
        undoView.setTextColor(SudokuApp.TextColorTutorial);
        undoView.setGravity(Gravity.CENTER_VERTICAL);
        undoView.setTypeface(CaltavexResourceManager.getDefaultFont());
        undoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        undoView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(undoView);

        LayoutParams resetParams = new LayoutParams(parentWidth, imageSize);
        resetParams.setMargins(0,resetTop,0,0);
        TextView resetView = new TextView(getContext());
        resetView.setLayoutParams(resetParams);
        resetView.setText(R.string.tutorial_player_reset);
        resetView.setTextColor(SudokuApp.TextColorTutorial);
        resetView.setGravity(Gravity.CENTER_VERTICAL);
        resetView.setTypeface(CaltavexResourceManager.getDefaultFont());
        resetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        resetView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(resetView);

        LayoutParams hintParams = new LayoutParams(parentWidth, imageSize);
        hintParams.setMargins(0,hintTop,0,0);
        TextView hintView = new TextView(getContext());
        hintView.setLayoutParams(hintParams);
        hintView.setText(R.string.tutorial_player_hint);
        hintView.setTextColor(SudokuApp.TextColorTutorial);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setTypeface(CaltavexResourceManager.getDefaultFont());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hintView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(hintView);

        LayoutParams endParams = new LayoutParams(parentWidth, imageSize);
        endParams.setMargins(0,endTop,0,0);
        TextView endView = new TextView(getContext());
        endView.setLayoutParams(endParams);
        endView.setText(R.string.tutorial_player_clear);
        endView.setTextColor(SudokuApp.TextColorTutorial);
        endView.setGravity(Gravity.CENTER_VERTICAL);
        endView.setTypeface(CaltavexResourceManager.getDefaultFont());
        endView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        endView.setPadding(sidePadding,0,sidePadding,0);
        balloonView.addView(endView);
    }

    /**
     * Doubles the header height and rebuilds the balloon with the help button explanations.
     */
    public void setForButtonTutorial(){
        // Must come before reInit, which sizes everything from headerHeight; each further call
        // doubles it again.
        headerHeight *= 2;
        buttonMode = true;
        reInit();
    }

     /**
      * Right-aligns the mascot and lets a quarter of its height hang above the header bottom, for
      * example x = 1080 - 324 = 756 and y = 400 - 87.75, rounded to 312.
      */
     public Point getSumoRightInsidePos()
     {
         int x = Math.round(parentWidth - mascotteWidth);
         int y = Math.round(headerHeight - (mascotteHeight * 0.25f));
         return new Point(x,y);
     }

    /**
     * Moves the mascot right by its width, so its left edge is at parentWidth, just off screen.
     */
    public Point getSumoRightOutsidePos(){
        Point p = getSumoRightInsidePos();
        p.x += mascotteWidth;
        return p;
    }

    /**
     * Centers the square horizontally and in the area below the header; the division is integer,
     * so Math.round has nothing left to round. For example 1080 by 1920 with header 400 gives x
     * 270 and y 490 + 400 = 890.
     */
    public Point getButtonCenterPos(){
        int x = Math.round((parentWidth - buttonSize)/2);
        int y = Math.round((parentHeight-(headerHeight+buttonSize))/2);
        y += headerHeight;
        return new Point(x,y);
    }

    /**
     * Same height as the center point, with x at minus the square's size so it sits just past the
     * left edge.
     */
    public Point getButtonLeftOutsidePos(){
        Point p = getButtonCenterPos();
        p.x = -buttonSize;
        return p;
    }

    /**
     * Numpad top in screen terms minus headerHeight; stays 0 when App.context() is not a
     * PlayerActivity.
     */
    public int getTutorialNumpadY(){
        int numpadY = 0;
        if(App.context() instanceof PlayerActivity) {
            numpadY = ((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadY + ((PlayerActivity) App.context()).headerView.getHeaderHeight();
            numpadY = Math.round(numpadY - headerHeight);
        }
        return numpadY;
    }

    public int getTutorialHelpKeysY(){
        // Casts without a type check, so App.context() must be a PlayerActivity; subtracts twice
        // headerHeight from the footer position.
        int helpY = ((PlayerActivity)App.context()).puzzlePlayerView.controller.footerY + ((PlayerActivity)App.context()).headerView.getHeaderHeight();
        return Math.round((helpY - headerHeight * 2) );
    }

    public int getSumoBottomRightY(){
        // For example (400 * 2) - (351 - 57) = 506.
        return Math.round((headerHeight * 2) - (mascotteHeight - balloonArrowHeight)) ;
    }
}
