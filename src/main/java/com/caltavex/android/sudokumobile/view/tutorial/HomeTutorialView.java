/*
 * Builds a full-size tutorial overlay, with every part created hidden: a white balloon whose body
 * and arrow image together fill the given header height, a skip row and a text area inside the
 * balloon, and a mascot image. The constructor stores the sizes and then calls init. init creates
 * the balloon first, so addTopBar and the text can be added into it and the arrow can be anchored
 * below it by id. Callers get the child views through the getters to show them. They pass the
 * corner-position points to MoveMascotteView, which animates the mascot between them.
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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

public class HomeTutorialView extends RelativeLayout {

    RelativeLayout balloonView;
    TextView contentView;
    ImageView balloonArrowView;
    ImageView mascotteView;
    TextView skipView;

    int parentWidth;
    int parentHeight;
    float onePct;
    /**
     * Height of the white body alone: headerHeight minus the scaled arrow height, so body and
     * arrow together take exactly headerHeight.
     */
    int balloonBodyHeight;
    int headerHeight;

    int mascotteWidth;
    int mascotteHeight;

    public HomeTutorialView(Activity activity, int parentWidth, int parentHeight, int headerHeight) {
        super(activity);

        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.headerHeight = headerHeight;

        init();
    }

    public RelativeLayout getBalloonView() { return balloonView;}
    public ImageView getBalloonArrowView() {
        return balloonArrowView;
    }
    public ImageView getMascotteView() {
        return mascotteView;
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

        // balloon bottom part
        final int BALLOON_ARROW_HEIGHT = 57;
        // The 57 px arrow is scaled by parentWidth/1080, so a 1080 px parent gets 57 px and a 540
        // px one gets round(28.5)=29. With headerHeight 300 and width 1080, the body is
        // 300-57=243.
        int balloonArrowHeight = Math.round(parentWidth / 1080.0f * BALLOON_ARROW_HEIGHT);
        balloonBodyHeight = headerHeight - balloonArrowHeight;

        // Unlike the other sizes, one percent comes from the screen width that Helper reports, not
        // from parentWidth. It is used only to size the mascot.
        onePct = Helper.getScreenSize().x / 100f;

        RelativeLayout.LayoutParams balloonViewParams = new RelativeLayout.LayoutParams(parentWidth, balloonBodyHeight);
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(balloonViewParams);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(INVISIBLE);
        // The id lets the arrow's BELOW rule refer to the balloon.
        balloonView.setId(151);
        addView(balloonView);
        // balloonView must exist first, because this adds the skip row and the next arrow as the
        // balloon's first children, ahead of contentView.
        addTopBar();

        // balloon arrow
        balloonArrowView = new ImageView(getContext());
        RelativeLayout.LayoutParams balloonArrowViewParams = new RelativeLayout.LayoutParams(parentWidth, balloonArrowHeight);
        balloonArrowViewParams.addRule(RelativeLayout.BELOW, balloonView.getId());
        balloonArrowView.setLayoutParams(balloonArrowViewParams);
        // FIT_XY stretches the arrow drawable over the full parent width and the scaled height,
        // ignoring its aspect ratio.
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.tutorial_arrow2);
        balloonArrowView.setVisibility(INVISIBLE);
        addView(balloonArrowView);

        // TODO symbolic values
        float fontSize = Helper.getFontSize(Helper.FontType.B8);
        // Text placement scales with headerHeight: for 300 px the side padding is 30, the top
        // margin 75 and the text height 210.
        int padding = Math.round(headerHeight * 0.1f);
        int topMargin = Math.round(headerHeight * 0.25f);
        int contentAreaHeight = Math.round(headerHeight * 0.7f);
        RelativeLayout.LayoutParams rulesTextViewParams = new RelativeLayout.LayoutParams(parentWidth, contentAreaHeight);
        rulesTextViewParams.setMargins(0, topMargin, 0, 0);
        contentView = new TextView(getContext());
        contentView.setLayoutParams(rulesTextViewParams);
        contentView.setText("");
        contentView.setTextColor(SudokuApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        contentView.setPadding(padding, 0, padding, 0);
        balloonView.addView(contentView);

        // sumo guy :D
        mascotteWidth = Math.round(onePct * 23.150002f);
        mascotteHeight = Math.round(mascotteWidth * Helper.GetImageAspectRatio(R.drawable.sumo_tutorial1));

        mascotteView = new ImageView(getContext());
        RelativeLayout.LayoutParams sumo_layout = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(sumo_layout);
        mascotteView.setImageResource(R.drawable.sumo_tutorial1);
        mascotteView.setVisibility(INVISIBLE);
        addView(mascotteView);

    }

    private void addTopBar() {

        // All sizes are fractions of parentWidth. For 1080 the icon is 65, the padding 32 and the
        // row height 97; the label text is 42.25 px and the icon-to-label gap is 64.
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
        // The bounds start at skipIconPadding, which shifts the icon right inside its slot.
        // setCompoundDrawables uses these bounds as given.
        skipIcon.setBounds(skipIconPadding, 0, skipIconPadding + skipIconSize, skipIconSize);

        skipView.setCompoundDrawablePadding(skipIconPadding * 2);
        skipView.setCompoundDrawables(skipIcon, null, null, null);

        balloonView.addView(skipView);

        ImageView arrow = new ImageView(App.context());
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        int arrow_height = Math.round(arrowIconSize);
        // The next arrow is 63% as wide as it is tall, 41 by 65 for 1080. It sits at the balloon's
        // right edge, one padding down and two paddings in.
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
     * Puts the mascot in the bottom-left corner with a quarter of its width past the left and
     * bottom edges. With width 250, height 250 and parent height 1600, x is round(-62.5)=-62 and y
     * is round(1412.5)=1413.
     */
    public Point getSumoLeftCornerTargetPos() {
        int sumoTargetX = Math.round(-1.0f * mascotteWidth * 0.25f);
        int sumoTargetY = Math.round(parentHeight - mascotteHeight + mascotteWidth * 0.25f);
        return new Point(sumoTargetX, sumoTargetY);
    }
    /**
     * Mirror of the left target: for a 1080 parent, x is round(892.5)=893, so a quarter of the
     * mascot hangs past the right edge.
     */
    public Point getSumoRightCornerTargetPos() {
        int sumoTargetX = Math.round(parentWidth - mascotteWidth + mascotteWidth * 0.25f);
        int sumoTargetY = Math.round(parentHeight - mascotteHeight + mascotteWidth * 0.25f);
        return new Point(sumoTargetX, sumoTargetY);
    }
    /**
     * One mascot width further right than the target, 1143 on a 1080 parent, so sliding from here
     * to the target brings the mascot in from off screen.
     */
    public Point getSumoRightCornerStartPos() {
        Point sumoCornerPoint = getSumoRightCornerTargetPos();
        return new Point(sumoCornerPoint.x + mascotteWidth, sumoCornerPoint.y);
    }

    /**
     * Same x as the left target but one mascot height lower, so the mascot rises into the corner
     * from below.
     */
    public Point getSumoLeftCornerStartPos() {
        Point sumoCornerPoint = getSumoLeftCornerTargetPos();
        return new Point(sumoCornerPoint.x, sumoCornerPoint.y + mascotteHeight);
    }
    /**
     * Fully off the left edge at x = -mascotteWidth, on the corner's row, as an end point for
     * sliding out.
     */
    public Point getSumoLeftCornerEndPos() {
        Point sumoCornerPoint = getSumoLeftCornerTargetPos();
        return new Point(-1 * mascotteWidth, sumoCornerPoint.y);
    }

    /**
     * Shows the mascot, then starts separate animators on its x and y properties with the same
     * duration. They run together, moving it in a straight line from startPos, whatever its
     * current place. Seconds become ms: 0.4 gives 400.
     */
    public void MoveMascotteView(PointF startPos, PointF endPos, float durationSec) {
        mascotteView.setVisibility(VISIBLE);

        ObjectAnimator animX = ObjectAnimator.ofFloat(mascotteView, "x", startPos.x, endPos.x)
                                                .setDuration(Math.round(1000.0f * durationSec));
        animX.start();

        ObjectAnimator animY = ObjectAnimator.ofFloat(mascotteView, "y", startPos.y, endPos.y)
                .setDuration(Math.round(1000.0f * durationSec));
        animY.start();


    }

    public int GetMascotteWidth() {
        return mascotteWidth;
    }
    public int GetMascotteHeight() { return mascotteHeight; }
    /**
     * getY includes any translation, so this follows the body's bottom edge after the balloon
     * moves: y 0 with a 243 px body gives 243. The arrow below is not counted.
     */
    public int GetBalloonBottom() { return Math.round(balloonView.getY() + balloonBodyHeight); }

    /**
     * A scale of -1 mirrors the image around its pivot, the view center by default, so flipping
     * does not move it.
     */
    public void SetMascotteFacingRight(boolean facingRight) {
        if (facingRight )
            mascotteView.setScaleX(1.0f);
        else
            mascotteView.setScaleX(-1.0f);
    }

}
