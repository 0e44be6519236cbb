/*
 * Builds a full-size tutorial overlay sized from one percent of parentWidth. It holds a hidden
 * white balloon with a skip row, text area and arrow, a square mascot, and two square example
 * images whose drawables are chosen by country. Position methods return inside and off-screen
 * points for the mascot and the example images, for callers to animate between. setBalloonViewTop
 * moves the balloon. setArrowToPosition and moveMascotteWithBalloon read the balloon's current y
 * and size, so they line up only once the balloon is placed and laid out.
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

public class MyPuzzleTutorialView extends RelativeLayout {

    /**
     * Used by both setId and the arrow's BELOW rule, so the two stay in step.
     */
    int balloonViewId = 151;

    RelativeLayout balloonView;
    TextView contentView;
    ImageView balloonArrowView;
    ImageView mascotteView;
    TextView skipView;

    ImageView freeButton;
    ImageView buyButton;

    int parentWidth;
    int parentHeight;
    float onePct;
    float padding;
    float headerHeight;

    int mascotteWidth;
    int mascotteHeight;

    int buttonSize;

    int creditFooterHeight;

    public MyPuzzleTutorialView(Activity activity, int parentWidth, int parentHeight) {
        super(activity);

        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        // Every size is a percentage of parentWidth. A 1080 width gives onePct 10.8, padding 24.84
        // and header height 112.968, kept as floats and rounded where a view needs whole pixels.
        onePct = ((float)parentWidth) / 100.0f;
        padding = onePct * 2.3f;
        headerHeight = onePct * 10.46f;


        init();
    }

    public RelativeLayout getBalloonView() { return balloonView;}
    public ImageView getBalloonArrowView() {
        return balloonArrowView;
    }
    public ImageView getMascotteView() {
        return mascotteView;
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


    private void init() {

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        setLayoutParams(rootParams);

        // For a 1080 width the arrow band is 57 px and the balloon 810 px tall.
        int balloonArrowSize = Math.round(onePct * 5.28f);
        int balloonHeight = Math.round(onePct * 75.00f);

        RelativeLayout.LayoutParams balloonViewParams = new RelativeLayout.LayoutParams(parentWidth, balloonHeight);
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(balloonViewParams);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(INVISIBLE);
        balloonView.setId(balloonViewId);
        addView(balloonView);

        // balloon arrow
        balloonArrowView = new ImageView(getContext());
        RelativeLayout.LayoutParams balloonArrowViewParams = new RelativeLayout.LayoutParams(parentWidth, balloonArrowSize);
        balloonArrowViewParams.addRule(RelativeLayout.BELOW, balloonViewId);
        balloonArrowView.setLayoutParams(balloonArrowViewParams);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.tutorial_arrow2);
        balloonArrowView.setVisibility(INVISIBLE);
        addView(balloonArrowView);

        // Must follow the balloon's creation, since it adds the skip row and the next arrow into
        // the balloon, ahead of contentView.
        addTopBar();

        // The text fills the balloon below the header: round(810 - 112.968) = 697 px tall. The
        // setY below shifts it down by the header height so it starts under the skip row.
        RelativeLayout.LayoutParams rulesTextViewParams = new RelativeLayout.LayoutParams(parentWidth,
                Math.round(balloonHeight - headerHeight));
        contentView = new TextView(getContext());
        contentView.setLayoutParams(rulesTextViewParams);
        contentView.setText("");
        contentView.setTextColor(SudokuApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B6));
        contentView.setPadding(Math.round(padding), 0, Math.round(padding), 0);
        contentView.setY(headerHeight);
        balloonView.addView(contentView);

        // Square, round(250.02) = 250 px for a 1080 width, whatever the drawable's proportions.
        mascotteWidth = Math.round(onePct * 23.15f);
        mascotteHeight = Math.round(onePct * 23.15f);

        mascotteView = new ImageView(getContext());
        RelativeLayout.LayoutParams sumo_layout = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(sumo_layout);
        mascotteView.setImageResource(R.drawable.new_puzzle_tutorial_sumo_r);
        mascotteView.setVisibility(INVISIBLE);
        addView(mascotteView);


        // Both example images are square with a side of half the parent width, 540 px for 1080.
        buttonSize = Math.round(parentWidth * 0.5f);


        // country-specific example images
        String freeImage="new_puzzle_tutorial_examplefree"+Helper.getCountryString();
        String paidImage="new_puzzle_tutorial_examplepaid"+Helper.getCountryString();

        freeButton = new ImageView(this.getContext());
        RelativeLayout.LayoutParams buttonsLayout =
                new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        freeButton.setLayoutParams(buttonsLayout);
        // getIdentifier finds the drawable by name at runtime and returns 0 when no drawable has
        // that name.
        int identifier = App.context().getResources().getIdentifier(freeImage, "drawable", App.context().getPackageName());
        freeButton.setImageResource(identifier);
        freeButton.setVisibility(INVISIBLE);
        addView(freeButton);

        buyButton = new ImageView(this.getContext());
        buttonsLayout =  new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buyButton.setLayoutParams(buttonsLayout);
        int paidIdentifier = this.getResources().getIdentifier(paidImage, "drawable", App.context().getPackageName());
        buyButton.setImageResource(paidIdentifier);
        buyButton.setVisibility(INVISIBLE);
        addView(buyButton);

    }

    private void addTopBar() {

        // TODO duplication, shared with HomeTutorialView
        int skipIconSize = Math.round(parentWidth * 0.06f);
        int skipIconPadding  = Math.round(parentWidth * 0.03f);
        int skipViewHeight = skipIconSize + skipIconPadding;
        int arrowIconSize = Math.round(parentWidth * 0.06f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, skipViewHeight);

        skipView = new TextView(App.context());
        skipView.setLayoutParams(layoutParams);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        // text size is 65% of the icon size
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipIconSize * 0.65f);
        skipView.setTextColor(Color.rgb(124, 122, 123));
        skipView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        skipView.setPadding(0, skipIconPadding, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);

        Drawable skipIcon = App.context().getResources().getDrawable(R.drawable.icon_skip);
        skipIcon.setBounds(skipIconPadding, 0, skipIconPadding + skipIconSize, skipIconSize);

        skipView.setCompoundDrawablePadding(skipIconPadding * 2);
        skipView.setCompoundDrawables(skipIcon, null, null, null);

        balloonView.addView(skipView);

        ImageView arrow = new ImageView(App.context());
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        int arrow_height = Math.round(arrowIconSize);
        int arrow_width = Math.round(arrowIconSize * 0.63f);

        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(arrow_width, arrow_height);
        arrowLayoutParams.setMargins(0, skipIconPadding, 2 * skipIconPadding, 0);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow.setLayoutParams(arrowLayoutParams);
        arrow.setImageResource(R.drawable.icon_next);
        arrow.setId(155);

        balloonView.addView(arrow);
    }

    /**
     * Right edge, straddling the header line: x is 1080 - 250 = 830 and y is round(112.968 - 62.5)
     * = 50, so three quarters of the mascot lies below the header.
     */
    public Point getMascotteRightInsidePos() {
        int pos_x = Math.round(parentWidth - mascotteWidth);
        int pos_y = Math.round(headerHeight - mascotteHeight * 0.25f);
        return new Point(pos_x, pos_y);
    }

    /**
     * One width further right, x 1080, just off screen, as a point to slide in from or out to.
     */
    public Point getMascotteRightOutsidePos() {
        Point pt = getMascotteRightInsidePos();
        return new Point(pt.x + mascotteWidth, pt.y);
    }

    /**
     * Fully off the left edge at x -250 on the same row. The inside point adds one width, giving x
     * 0.
     */
    public Point getMascotteLeftOutsidePos() {
        int pos_x = Math.round(-mascotteWidth);
        int pos_y = Math.round(headerHeight - mascotteHeight * 0.25f);
        return new Point(pos_x, pos_y);
    }
    public Point getMascotteLeftInsidePos() {
        Point pt = getMascotteLeftOutsidePos();
        return new Point(pt.x + mascotteWidth, pt.y);
    }

    /**
     * Centers the image across and splits the height below the header evenly. A 1080 by 1600
     * parent gives x (1080 - 540) / 2 = 270 and y round(112.968 + 473.516) = 586.
     */
    public Point getButtonCenterPos() {
        int pos_x = Math.round((parentWidth - buttonSize) / 2);
        float halfFreeSpace = (parentHeight - (headerHeight + buttonSize)) / 2.0f; // balance

        int pos_y = Math.round(headerHeight + halfFreeSpace);
        return new Point(pos_x, pos_y);
    }
    /**
     * Off-screen points on the centered row: x -540 on the left and x 1080 on the right.
     */
    public Point getButtonLeftOutsidePos() {
        Point pt = getButtonCenterPos();
        return new Point(-buttonSize, pt.y);
    }
    public Point getButtonRightOutsidePos() {
        Point pt = getButtonCenterPos();
        return new Point(parentWidth, pt.y);
    }

    /**
     * A y that leaves room below for the header height, three quarters of the mascot and
     * creditFooterHeight. With parent height 1600, mascot 250 and creditFooterHeight 0, this is
     * round(1600 - 300.468) = 1300.
     */
    public int getTutorialSlideDownY() {
        float mascotteSpace = mascotteHeight * 0.75f;
        return Math.round(parentHeight - (headerHeight + mascotteSpace + creditFooterHeight));
    }

    /**
     * arrowPos is a percentage of the width, and the arrow view's right edge is placed there.
     * getWidth is 0 until layout and parentWidth after it. On a 1080 width, pos 100 gives x 0 and
     * pos 50 gives x -540.
     */
    public void setArrowToPosition(float arrowPos, boolean invert) {
        balloonArrowView.setX(arrowPos * onePct - balloonArrowView.getWidth());
        Log.w("arrowwidth"," Y="+balloonArrowView.getY()+ " X=" + balloonArrowView.getX());

        if (invert) {
            // The arrow is placed above the balloon and flipped; the else branch flips it back.
            balloonArrowView.setY(balloonView.getY() - balloonArrowView.getHeight());
            // A scale of -1 flips around the view's center pivot, so the arrow stays inside the
            // band it was just moved to.
            balloonArrowView.setScaleY(-1.0f);
        } else {
            // getY() includes a translation set with setBalloonViewTop.
            balloonArrowView.setY(balloonView.getY() + balloonView.getHeight());
            balloonArrowView.setScaleY(1.0f);
        }
    }

    /**
     * pct is a percentage of the width, not the height: 20 on a 1080 width puts the balloon top at
     * y 216. setY sets a translation, so the layout rules are left unchanged.
     */
    public void setBalloonViewTop(float pct) {
        float y = pct * onePct;
        balloonView.setY(y);
    }

    /**
     * Moves the mascot over 400 ms to the balloon's bottom, as moved by setBalloonViewTop, plus one
     * mascot height. That is 1060 when the balloon is 810 tall at y 0.
     */
    public void moveMascotteWithBalloon() {
        // The animation starts wherever the mascot currently is, so any earlier move sets the
        // start point.
        float oldHeadLocation = mascotteView.getY();
        float newLoc = balloonView.getY() + balloonView.getHeight() + mascotteHeight;

        ObjectAnimator mascotteMovingDown = ObjectAnimator.ofFloat(mascotteView, "y", oldHeadLocation, newLoc);
        mascotteMovingDown.setDuration(400);
        mascotteMovingDown.start();
    }

    /**
     * scaleX -1 mirrors the image around the view center, so the mascot turns without moving.
     */
    public void setMascotteFacingRight(boolean facingRight) {
        if (facingRight )
            mascotteView.setScaleX(1.0f);
        else
            mascotteView.setScaleX(-1.0f);
    }
}
