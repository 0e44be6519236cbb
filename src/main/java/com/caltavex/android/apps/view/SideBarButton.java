/*
 * Lays out one fixed-height row whose sizes are fractions of the screen width and keeps a 1-based
 * current option. SetOption stores the option and immediately calls the listener, so the listener
 * set through SetOptions decides what the row shows; owners set the listener first. Taps are
 * ignored until SetOptionCount gives a positive count, and after that each tap plays a sound and
 * advances the option cyclically.
 */
package com.caltavex.android.apps.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.listener.SideBarButtonListener;
import com.caltavex.android.apps.view.mypuzzles.MyPuzzlesView;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

/**
 * One row of the side bar: image, header text and bottom text. A tap steps through the options
 * 1..count and reports the new one to the listener; a button with one option is a plain action.
 */
public class SideBarButton extends RelativeLayout
{
    private final ImageView image;
    private final TextView headerText;
    private final TextView bottomText;
    private SideBarButtonListener listener;
    /**
     * 0 means nothing chosen yet; the first tap with count n gives 0 % n + 1 = 1.
     */
    private int option = 0;
    private int optionCount = 0;

    public SideBarButton(BaseSideBar parent) {
        super(parent.getContext());
        float onePct = Helper.getScreenSize().x / 100f;
        // At 1080 px width the row is 173 px tall, the image is 119 px square at a 54 px left
        // margin, and both texts start at x 227.
        int height = Math.round(16 * onePct);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(Color.WHITE);

        int imageSize = Math.round(11 * onePct);
        image = new ImageView(getContext());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageParams.addRule(CENTER_VERTICAL);
        imageParams.leftMargin = Math.round(5 * onePct);
        image.setLayoutParams(imageParams);
        addView(image);

        // The header starts 2% down in the top half; the bottom text starts at mid-height and is
        // shortened by the same 2%. At height 173 the header sits at y 22 with height 86, and the
        // bottom text at y 86 with height 64.
        headerText = MyPuzzlesView.addText(this, "", Math.round(21 * onePct), Math.round(2 * onePct), LayoutParams.MATCH_PARENT, height / 2,
                SudokuApp.TextColorTutorial, Helper.FontType.B8, true);
        bottomText = MyPuzzlesView.addText(this, "", Math.round(21 * onePct), height / 2, LayoutParams.MATCH_PARENT, height / 2 - Math.round(2 * onePct),
                SudokuApp.TextColor, Helper.FontType.B6, false);

        View separator = new View(getContext());
        // At least 1 px: 0.27% of 1080 is 2.9, rounded to 3, while a narrow screen that rounds to
        // 0 still gets 1.
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, Math.round(0.27f * onePct)));
        separatorParams.addRule(ALIGN_PARENT_BOTTOM);
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(SudokuApp.TextColorDisabled);
        addView(separator);

        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With a count of 0 a tap does nothing, not even the sound.
                if (optionCount > 0) {
                    App.playSound(R.raw.button);
                    // Cycles through 1..count; with 3 options the sequence is 1 to 2, 2 to 3, and
                    // 3 back to 1.
                    SetOption(option % optionCount + 1);
                }
            }
        });
    }

    public void SetHeaderText(String text) {
        headerText.setText(text);
    }

    public void SetBottomText(String text) {
        bottomText.setText(text);
    }

    /**
     * Only the bottom text changes colour; the header keeps its colour.
     */
    public void SetTextColor(int color) {
        bottomText.setTextColor(color);
    }

    public void SetImage(int drawableResId) {
        image.setImageResource(drawableResId);
    }

    public void SetOptions(SideBarButtonListener l) {
        listener = l;
    }

    /** Selects the option (1-based) and reports it; the count is not checked here. */
    public void SetOption(int option) {
        // Out-of-range values are kept as given; with a count of 2, a stored 5 becomes 5 % 2 + 1 =
        // 2 on the next tap.
        this.option = option;
        if (listener != null)
            listener.OnToggleOption(option);
    }

    public void SetOptionCount(int count) {
        optionCount = count;
    }
}
