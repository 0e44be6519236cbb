/*
 * Shows a modal overlay inside the given parent layout, listing the promotions that
 * App.GetPromotions passes to its callback. Each promotion is a String array whose index 0 is the
 * row text and index 1 the link opened by Helper.LoadUrl. The overlay field remembers the last
 * overlay built, so a request while it is still attached does nothing. The close row unregisters
 * the overlay from the activity's dialog tracking and removes it, and the next request builds a
 * fresh one.
 */
package com.caltavex.android.apps.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

import java.util.List;

/**
 * The promotion view the page curl opens: a dimmed overlay on the main view listing the server's
 * promotions; a row opens its link. The overlay counts as a dialog of the activity.
 */
public class PromotionCenter
{
    private final DrawerActivity activity;
    private final RelativeLayout parent;
    /**
     * Null before the first show; after closing it still points at the removed overlay, whose
     * parent is then null.
     */
    private RelativeLayout overlay;

    public PromotionCenter(DrawerActivity activity, RelativeLayout parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void ShowPromotionView() {
        App.GetPromotions(promotions -> {
            // Builds only when nothing is attached, so repeated page-curl requests do not stack
            // overlays.
            if (overlay == null || overlay.getParent() == null)
                show(promotions);
        });
    }

    private void show(List<String[]> promotions) {
        // With a 1080 px screen onePct is 10.8, so the panel is round(864) = 864 px wide, and rows
        // are at least 130 px tall with 32 px side padding.
        float onePct = Helper.getScreenSize().x / 100f;
        overlay = new RelativeLayout(activity);
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Black at alpha 0x80, about half opacity, dims the main view behind the panel.
        overlay.setBackgroundColor(0x80000000);
        // Takes every touch, so nothing below the overlay reacts.
        overlay.setClickable(true);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(Math.round(80 * onePct), RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        panel.setLayoutParams(panelParams);
        overlay.addView(panel);

        // The title is an ordinary row, restyled in blue with white text.
        TextView title = addRow(panel, activity.getString(R.string.views_promotions_title), onePct);
        title.setBackgroundColor(Helper.getColor(SudokuApp.SudokuBlue));
        title.setTextColor(Color.WHITE);
        // An empty list gets a placeholder row instead of leaving only the title and close rows.
        if (promotions.isEmpty())
            addRow(panel, activity.getString(R.string.views_promotions_empty), onePct);
        for (final String[] promotion : promotions) {
            // Row text comes from index 0 when building; the link at index 1 is read only on tap.
            addRow(panel, promotion[0], onePct).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Helper.LoadUrl(promotion[1]);
                }
            });
        }
        // The close row is always the last row, below every promotion.
        TextView close = addRow(panel, activity.getString(R.string.views_close), onePct);
        close.setTextColor(Helper.getColor(SudokuApp.SudokuGreen));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unregistering comes before removal, mirroring the add-then-register order used
                // when showing.
                activity.dialogClosed(overlay);
                parent.removeView(overlay);
            }
        });

        parent.addView(overlay);
        // The activity is told about the overlay only after it is in the parent, as it is with
        // other dialogs.
        activity.dialogOpened(overlay);
    }

    private TextView addRow(LinearLayout panel, String text, float onePct) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(Math.round(12 * onePct));
        row.setPadding(Math.round(3 * onePct), 0, Math.round(3 * onePct), 0);
        row.setTextColor(SudokuApp.TextColor);
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B6));
        row.setTypeface(CaltavexResourceManager.getBoldFont());
        panel.addView(row);
        return row;
    }
}
