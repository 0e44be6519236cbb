/*
 * Builds a banner view whose size and position are fractions of the screen width, with two stacked
 * lines of white bold text on a blue background. The public constructor builds the title from the
 * unlocked label and the achievement's name, and the protected one does the layout. The view
 * starts fully transparent and only appears once start() runs a single ObjectAnimator over y and
 * alpha. A listener must be set before start() to receive that animator's events.
 */
package com.caltavex.android.apps.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.util.AchievementsUtil;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

/**
 * Banner for a newly unlocked achievement: slides in at the top, stays two seconds and fades out,
 * then calls the listener once.
 */
public class AchievementToast extends RelativeLayout
{
    /**
     * Passed to the animator only inside start(), so setting it after start() does not affect that
     * run.
     */
    private AnimationEndListener listener;

    public AchievementToast(Activity activity, Achievement a, AchievementsUtil util) {
        this(activity, activity.getString(R.string.views_achievement_unlocked) + ": " + util.getAchievementName(a), util.getAchievementDescription(a));
    }

    /** A banner with a bold title line and a text line (also used by PurchaseToast). */
    protected AchievementToast(Activity activity, String title, String text) {
        super(activity);
        // One percent of the screen width: at 1080 px this is 10.8, giving a 972 px wide, 238 px
        // tall banner at x 54 and y 32.4, so the side margins are equal.
        float onePct = Helper.getScreenSize().x / 100f;
        int height = Math.round(22 * onePct);
        setLayoutParams(new RelativeLayout.LayoutParams(Math.round(90 * onePct), height));
        setX(5 * onePct);
        setY(3 * onePct);
        setBackgroundColor(Helper.getColor(SudokuApp.SudokuBlue));
        // The title fills the top half bottom-aligned and the text fills the bottom half
        // top-aligned, so the lines meet at the middle; at height 238 each half is 119 px.
        addLine(title, 0, height / 2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Helper.FontType.B8);
        addLine(text, height / 2, height / 2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, Helper.FontType.B6);
        // Stays invisible until the fade keyframe at time 0 sets alpha to 1.
        setAlpha(0);
    }

    private void addLine(String text, int y, int height, int gravity, Helper.FontType font) {
        TextView line = new TextView(getContext());
        line.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        line.setY(y);
        // Horizontal padding is a quarter of the line height, by integer division: 119 / 4 = 29
        // px.
        line.setPadding(height / 4, 0, height / 4, 0);
        line.setGravity(gravity);
        line.setText(text);
        line.setTextColor(Color.WHITE);
        line.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(font));
        line.setTypeface(CaltavexResourceManager.getBoldFont());
        addView(line);
    }

    public void setListener(AnimationEndListener l) {
        listener = l;
    }

    public void start() {
        // Slides in from above the screen, holds, then fades out: 2.8 s in all.
        float y = getY();
        // Keyframe 0 puts the banner's top one banner height above the parent's top, and it
        // reaches rest at 0.15 of 2800 ms (420 ms). Alpha holds at 1 until 0.85 (2380 ms), which
        // leaves about two seconds at rest.
        PropertyValuesHolder slide = PropertyValuesHolder.ofKeyframe("y", Keyframe.ofFloat(0, -getLayoutParams().height),
                Keyframe.ofFloat(0.15f, y), Keyframe.ofFloat(1, y));
        PropertyValuesHolder fade = PropertyValuesHolder.ofKeyframe("alpha", Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.85f, 1), Keyframe.ofFloat(1, 0));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, slide, fade);
        animator.setDuration(2800);
        if (listener != null)
            animator.addListener(listener);
        animator.start();
    }
}
