/*
 * Builds one fixed-height white row per achievement from App.getAchievements(), placed by absolute
 * x and y positions sized in percent of the given width. Each row holds a check cell, the name, a
 * two-line description and a progress cell on the right, and the AchievementsUtil supplies all of
 * their texts. The rows stack downwards, and the view grows to fit them, never below the height it
 * was given.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.util.AchievementsUtil;
import com.caltavex.android.sudokumobile.SudokuApp;

/**
 * Every achievement with its name, description and progress; achieved ones carry a green check
 * mark and a green name.
 */
public class MyAchievementsView extends RelativeLayout
{
    public MyAchievementsView(FrameLayout.LayoutParams params, AchievementsUtil util) {
        super(App.context());
        // All sizes are percentages of the width. For a 1000 px width, onePct is 10, the margin is
        // 23 px and each row is 170 px high.
        float onePct = params.width / 100f;
        int margin = Math.round(2.31f * onePct);
        int width = params.width - 2 * margin;
        int height = Math.round(17 * onePct);
        // Text starts 12% in and leaves 30% for the check and progress cells. For 1000 px the rows
        // are 954 px wide and the text is 654 px wide.
        int textWidth = width - Math.round(30 * onePct);
        int green = Helper.getColor(SudokuApp.SudokuGreen);
        int y = margin;
        for (Achievement a : App.getAchievements()) {
            boolean achieved = a.isAchievedByUser();
            RelativeLayout row = new RelativeLayout(getContext());
            row.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            row.setX(margin);
            row.setY(y);
            row.setBackgroundColor(Color.WHITE);
            addView(row);

            // The check cell covers the left 12% at full row height; unachieved rows get empty
            // text there.
            MyPuzzlesView.addText(row, achieved ? "\u2713" : "", 0, 0, Math.round(12 * onePct), height, green, Helper.FontType.B12, true)
                    .setGravity(Gravity.CENTER);
            MyPuzzlesView.addText(row, util.getAchievementName(a), 12 * onePct, Math.round(2 * onePct), textWidth, Math.round(6.5f * onePct),
                    achieved ? green : SudokuApp.TextColorTutorial, Helper.FontType.B8, true);
            TextView description = MyPuzzlesView.addText(row, util.getAchievementDescription(a), 12 * onePct, Math.round(8.5f * onePct), textWidth,
                    Math.round(8 * onePct), SudokuApp.TextColor, Helper.FontType.B4, false);
            description.setSingleLine(false);
            description.setMaxLines(2);
            description.setGravity(Gravity.TOP);
            // The progress cell starts 16% before the row's right edge and is 14% wide, so it ends
            // 2% short of that edge.
            MyPuzzlesView.addText(row, util.getAchievementProgress(a.getId(), achieved), width - 16 * onePct, 0, Math.round(14 * onePct), height,
                    achieved ? green : SudokuApp.TextColor, Helper.FontType.B8, true).setGravity(Gravity.CENTER);
            // Each row advances y by its height plus a margin, so there is one margin above the
            // first row and between each pair of rows.
            y += height + margin;
        }
        // Taking the larger height lets a short list fill the given area and a long list extend
        // past it.
        setLayoutParams(new FrameLayout.LayoutParams(params.width, Math.max(params.height, y)));
    }
}
