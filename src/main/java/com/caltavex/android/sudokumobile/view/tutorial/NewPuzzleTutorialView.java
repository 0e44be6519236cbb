/*
 * Builds the overlay for the new-puzzle tutorial: a white speech balloon with a skip row, a
 * continue icon and the lesson text, a pointer arrow, a mascot image and two example images. The
 * constructor stores the parent and header sizes and calls init, which creates every child hidden
 * (INVISIBLE) so the caller can place and show them step by step. The public position getters
 * derive target points from the same stored sizes, so callers can move the mascot and example
 * images between on-screen and off-screen spots. The getters return views only after the
 * constructor has run init.
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

/**
 * Containing relativeLayout for the NewPuzzle tutorial lesson.
 * Contains the balloonview with skip and continue buttons, the sumo and textview with lesson text
 *
 */

public class NewPuzzleTutorialView extends RelativeLayout {

    RelativeLayout balloonView;
    TextView skipView;
    TextView contentView;
    ImageView balloonArrowView;
    ImageView sumoView;
    ImageView freeButton;
    ImageView buyButton;
    /**
     * Given to the balloon so the arrow's layout rule can position the arrow directly under it.
     */
    int balloonViewId = 151;
    int parentWidth;
    int parentHeight;
    int buttonSize;
    int mascotteWidth;
    int mascotteHeight;
    int headerHeight;
    int creditFooterHeight;
    /**
     * One percent of the parent width in pixels; for a 1080 px wide parent this is 10.8.
     */
    float onePct;

    public RelativeLayout getBalloonView() {
        return balloonView;
    }

    public ImageView getBalloonArrowView() {
        return balloonArrowView;
    }

    public ImageView getSumoView() {
        return sumoView;
    }

    public ImageView getFreeButton() {
        return freeButton;
    }

    public ImageView getBuyButton() {
        return buyButton;
    }

    public TextView getSkipView() {
        return skipView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public NewPuzzleTutorialView(Activity context, int parentWidth, int parentHeight, int headerHeight, int creditsFooterTotalHeight) {
        super(context);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.headerHeight = headerHeight;
        this.creditFooterHeight = creditsFooterTotalHeight;
        // Must be set before init, because the arrow height and the arrow placement are derived
        // from it.
        onePct = parentWidth / 100F;
        init();
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));

        //arrow
        int arrowHeight = Math.round(onePct * 5.28F);
        //balloon
        int balloonHeight = headerHeight - arrowHeight;
        // The balloon fills the header area minus the arrow strip; for example, a 300 px header
        // and a 57 px arrow give a 243 px tall balloon.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentWidth, balloonHeight);
        balloonView = new RelativeLayout(getContext());

        balloonView.setLayoutParams(lp);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(View.INVISIBLE);
        balloonView.setId(balloonViewId);
        addView(balloonView);

        balloonArrowView = new ImageView(getContext());
        RelativeLayout.LayoutParams arrwlp = new RelativeLayout.LayoutParams(parentWidth, arrowHeight);
        arrwlp.addRule(RelativeLayout.BELOW, balloonViewId);
        balloonArrowView.setLayoutParams(arrwlp);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the arrow image to the full parent width and its strip height.
        balloonArrowView.setImageResource(R.drawable.tutorial_arrow2);
        balloonArrowView.setVisibility(View.INVISIBLE);
        addView(balloonArrowView);


        //add balloon area
        addTopBar();
        //add content text
        float txtSize = parentWidth * 0.05F;
        // The 25% top margin pushes the lesson text below the skip row drawn by addTopBar.
        int marginTop = Math.round(headerHeight * 0.25F);
        int marginLeft = Math.round(headerHeight * 0.10F);
        int width = parentWidth;
        int height = Math.round(headerHeight * 0.70F);
        lp = new RelativeLayout.LayoutParams(width, height);
        lp.setMargins(0, marginTop, 0, 0);
        contentView = new TextView(getContext());
        contentView.setLayoutParams(lp);
        contentView.setText(R.string.tutorial_newpuzzle_introduction);
        contentView.setTextColor(SudokuApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        // Text size is in raw pixels at 5% of the parent width, so 54 px on a 1080 px parent,
        // independent of the density setting.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        contentView.setPadding(marginLeft, 0, marginLeft, 0);
        balloonView.addView(contentView);

        //sumo
        mascotteWidth = Math.round(0.40F * parentWidth);
        // Height keeps the 496 to 458 proportion of the width; a 1080 px parent gives width 432
        // and height round(467.8) = 468.
        mascotteHeight = Math.round((float) mascotteWidth / 458 * 496);
        sumoView = new ImageView(getContext());
        RelativeLayout.LayoutParams sumolp = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        sumoView.setLayoutParams(sumolp);
        sumoView.setImageResource(R.drawable.new_puzzle_tutorial_sumo_r);
        sumoView.setVisibility(View.INVISIBLE);
        addView(sumoView);

        //buttons
        buttonSize = Math.round(0.50F * parentWidth);
        // The drawable names get a country suffix, so each region can show its own example images;
        // the ids are then looked up by name at runtime.
        String freeBtnName = "new_puzzle_tutorial_examplefree" + Helper.getCountryString();
        String buyBtnName = "new_puzzle_tutorial_examplepaid" + Helper.getCountryString();

        freeButton = new ImageView(getContext());
        RelativeLayout.LayoutParams freeImLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        freeButton.setLayoutParams(freeImLp);
        int id = App.context().getResources().getIdentifier(freeBtnName, "drawable",
                App.context().getPackageName());
        freeButton.setImageResource(id);
        freeButton.setVisibility(View.INVISIBLE);
        addView(freeButton);

        buyButton = new ImageView(getContext());
        RelativeLayout.LayoutParams buyImLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        buyButton.setLayoutParams(buyImLp);
        int resourceId = getResources().getIdentifier(buyBtnName, "drawable",
                App.context().getPackageName());
        buyButton.setImageResource(resourceId);
        buyButton.setVisibility(View.INVISIBLE);
        addView(buyButton);

    }

    public void setArrowAbove() {
        // Scales 57 px at a 1080 px reference width to the actual width, so the offset stays
        // proportional on other screens.
        int top = Math.round(parentWidth / 1080F * 57F);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) balloonView.getLayoutParams();
        // The params objects are edited in place: the balloon moves down by that offset, and the
        // arrow's margins are cleared.
        lp.setMargins(0, top, 0, 0);

        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) balloonArrowView.getLayoutParams();
        arrowParams.setMargins(0, 0, 0, 0);
    }

    /**
     * arrowPos is a percentage of the parent width, and the arrow's right edge lands there; for
     * example, 50 on a 1080 px parent puts it at 540. It reads the arrow's measured size, so call
     * it only after layout has run, or the width and height are still zero.
     */
    public void setArrowToPosition(float arrowPos, boolean above) {
        balloonArrowView.setX(onePct * arrowPos - balloonArrowView.getWidth());
        Log.w("arrowwidth", " Y=" + balloonArrowView.getY() + " X=" + balloonArrowView.getX());
        if (above) {
            // When above, the arrow sits right over the balloon's top and is flipped vertically to
            // point up. Otherwise it sits at the balloon's bottom, unflipped.
            balloonArrowView.setY(balloonView.getY() - balloonArrowView.getHeight());
            balloonArrowView.setScaleY(-1F);
        } else {
            balloonArrowView.setY(balloonView.getBottom());
            balloonArrowView.setScaleY(1F);
        }
    }

    private void addTopBar() {
        // On a 1080 px parent the icon is 65 px and the padding 32 px, giving a 97 px bar height.
        int iconSize = Math.round(parentWidth * 0.06F);
        int iconPadding = Math.round(parentWidth * 0.03F);
        int barHeight = iconSize + iconPadding;
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);

        skipView = new TextView(App.context());
        skipView.setLayoutParams(skipParams);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.65F);
        skipView.setTextColor(Color.rgb(124, 122, 123));
        skipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        skipView.setPadding(0, iconPadding, 0, 0);
        skipParams.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);

        //image SKIP
        Drawable drawable = App.context().getResources().getDrawable(R.drawable.icon_skip);
        // Bounds start at iconPadding, so the skip icon is inset from the left edge, and the
        // compound padding adds extra space before the text.
        drawable.setBounds(iconPadding, 0, iconSize + iconPadding, iconSize);
        skipView.setCompoundDrawablePadding(2 * iconPadding);
        skipView.setCompoundDrawables(drawable, null, null, null);
        balloonView.addView(skipView);

        //image continue
        ImageView rightButton = new ImageView(App.context());
        rightButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int imHeight = Math.round(iconSize * 1);
        // The continue icon is 0.63 times as wide as it is tall, aligned to the right edge with
        // twice the padding as the right margin.
        int imWidth = Math.round(iconSize * 0.63F);
        int top = Math.round(iconPadding);
        RelativeLayout.LayoutParams contLp = new RelativeLayout.LayoutParams(imWidth, imHeight);
        contLp.setMargins(0, top, 2 * iconPadding, 0);
        contLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightButton.setLayoutParams(contLp);
        rightButton.setImageResource(R.drawable.icon_next);
        rightButton.setId(155);
        balloonView.addView(rightButton);
    }


    /**
     * Places the mascot flush against the right edge, with its top a quarter of its height above
     * the header bottom; with a 1080 px parent and a 300 px header this gives (648, 183).
     */
    public Point getSumoRightInsidePos() {
        int x = Math.round(parentWidth - mascotteWidth);
        int y = Math.round(headerHeight - mascotteHeight * 0.25F);
        return new Point(x, y);
    }

    public Point getSumoRightOutsidePos() {
        Point insidePos = getSumoRightInsidePos();
        // Shifting by the full mascot width puts it just past the right edge, ready to slide in.
        return new Point(insidePos.x + mascotteWidth, insidePos.y);
    }

    public Point getSumoLeftOutsidePos() {
        // Left-side equivalents: the outside point is one mascot width left of zero, and the
        // inside point is x = 0, with the same y as the right side.
        int x = Math.round(-mascotteWidth);
        int y = Math.round(headerHeight - mascotteHeight * 0.25F);
        return new Point(x, y);
    }

    public Point getSumoLeftInsidePos() {
        Point outsidePos = getSumoLeftOutsidePos();
        return new Point(outsidePos.x + mascotteWidth, outsidePos.y);
    }

    /**
     * Centres the example image horizontally, and vertically in the space below the header; for
     * example, parent 1080x1920, header 300 and button 540 give (270, 840).
     */
    public Point getButtonCenterPos() {
        int x = Math.round((parentWidth - buttonSize) / 2);
        int midSpace = parentHeight - (headerHeight + buttonSize);
        int y = Math.round(headerHeight + midSpace / 2);
        return new Point(x, y);
    }

    public Point getButtonLeftOutsidePos() {
        Point insidePos = getButtonCenterPos();
        // The off-screen points keep the centre y and put the image fully left of 0 or starting at
        // the right edge.
        return new Point(-buttonSize, insidePos.y);
    }

    public Point getButtonRightOutsidePos() {
        Point insidePos = getButtonCenterPos();
        return new Point(parentWidth, insidePos.y);
    }

    public int getTutorialSlideDownY() {
        // Y at which the header, three quarters of the mascot and the credit footer end together
        // at the parent's bottom.
        return Math.round(parentHeight - (headerHeight + mascotteHeight * 0.75F + creditFooterHeight));
    }

    public int getCreditsTutorialY() {
        int top = Math.round(parentWidth / 1080F * 57F);
        // A quarter of the width minus the same scaled 57 px offset used by setArrowAbove; on a
        // 1080 px parent this is 270 - 57 = 213.
        return Math.round(0.25F * parentWidth) - top;
    }

}
