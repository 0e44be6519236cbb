/*
 * Lists the user's puzzles as absolutely positioned rows under up to two section headers, with
 * current puzzles before finished ones and all sizes in percent of the given width. addRow builds
 * each row and records its header in items, so the index that the delete dialog captures maps back
 * to the puzzle. Delete removes that puzzle through App and asks the target to show the puzzles
 * again. Current rows open the player activity for their puzzle, and finished rows reveal their
 * time and hints on tap. The static addText and addSectionHeader helpers are shared with the
 * achievement and statistics views.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.dialog.BaseDialog;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;
import com.caltavex.android.apps.view.dialog.IDeleteTarget;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The user's puzzles, newest first: the current ones (tap to play on) and then the finished ones
 * (tap to see the result). Each row has a delete button that asks first.
 */
public class MyPuzzlesView extends RelativeLayout implements IDeleteTarget
{
    /**
     * Asked to show the puzzles again once Delete has removed one.
     */
    private final IConfirmDeleteDialogTarget target;
    // Rows in display order; a row's index is the one the delete dialog hands back.
    private final ArrayList<PuzzleHeader> items = new ArrayList<PuzzleHeader>();
    /**
     * One percent of the view's width in pixels; every size and offset in addRow is a multiple of
     * it.
     */
    private final float onePct;

    public MyPuzzlesView(FrameLayout.LayoutParams params, final Class<?> playerActivityClass, IConfirmDeleteDialogTarget target) {
        super(App.context());
        this.target = target;
        // For a 1080 px width onePct is 10.8, so the margin is round(24.948), which is 25 px.
        onePct = params.width / 100f;
        int margin = Math.round(2.31f * onePct);
        int y = margin;
        // Section 0 holds the current puzzles and section 1 the finished ones; an empty section
        // adds neither a header nor rows.
        for (int section = 0; section < 2; section++) {
            ArrayList<PuzzleHeader> headers = section == 0 ? App.getCurrentPuzzlesByRecency() : App.getFinishedPuzzlesByRecency();
            if (headers.isEmpty())
                continue;
            // addSectionHeader returns the y just below its bar, so the first row of a section
            // starts one margin lower.
            y = addSectionHeader(this, getContext().getString(section == 0 ? R.string.views_current_puzzles : R.string.views_finished_puzzles), y, params.width) + margin;
            for (PuzzleHeader header : headers) {
                // Rows take the full width less a margin on each side. Their height is read back
                // from the layout params that addRow set.
                RelativeLayout row = addRow(header, margin, y, params.width - 2 * margin, playerActivityClass);
                y += row.getLayoutParams().height + margin;
            }
        }
        // Taking the larger height keeps a short list filling the given area and lets a long list
        // run past it.
        setLayoutParams(new FrameLayout.LayoutParams(params.width, Math.max(params.height, y)));
    }

    private RelativeLayout addRow(final PuzzleHeader header, int x, int y, int width, final Class<?> playerActivityClass) {
        // The index is taken before the add, so rows are numbered 0, 1, 2 and so on across both
        // sections in display order, which is exactly what Delete looks up in items.
        final int index = items.size();
        items.add(header);
        // Rows are 20% of the width high, with text lines starting at 1.5%, 8.5% and 14% of the
        // width from the top.
        int height = Math.round(20 * onePct);
        RelativeLayout row = new RelativeLayout(getContext());
        row.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        row.setX(x);
        row.setY(y);
        row.setBackgroundColor(Color.WHITE);
        addView(row);

        int textX = Math.round(3 * onePct);
        // Text stops 16% before the right edge to clear the delete button, which spans from 13% to
        // 3% before that edge.
        int textWidth = width - Math.round(16 * onePct);
        int lineHeight = Math.round(5.5f * onePct);
        boolean solved = header.isSolved();
        addText(row, getContext().getString(R.string.views_level, header.getLevel()), textX, Math.round(1.5f * onePct), textWidth, Math.round(7 * onePct),
                solved ? SudokuApp.MySudokuFinishedColor : SudokuApp.MySudokuPlayingColor, Helper.FontType.B8, true);
        // The last-played date in the locale's short date and time form; finished rows present it
        // as the finish date.
        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(header.getLastPlayedDate());
        String time = Helper.GetTimespanString(header.getTimePlayed());
        if (solved) {
            addText(row, getContext().getString(R.string.views_finished_on, date), textX, Math.round(8.5f * onePct), textWidth, lineHeight, SudokuApp.TextColor, Helper.FontType.B6, false);
            // The third line shows a tap prompt until the row is tapped; the result text is
            // prepared now so the tap only has to swap it in.
            final TextView result = addText(row, getContext().getString(R.string.views_tap_for_result), textX, Math.round(14 * onePct), textWidth, lineHeight, SudokuApp.TextColor, Helper.FontType.B6, false);
            final String resultText = getContext().getString(R.string.views_result, time, header.getHintsUsed());
            // The listener only sets the same text and colour, so repeated taps change nothing
            // further.
            row.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    result.setText(resultText);
                    result.setTextColor(SudokuApp.MySudokuPlayingColor);
                }
            });
        }
        else {
            addText(row, getContext().getString(R.string.views_progress_time, header.getProgress(), time), textX, Math.round(8.5f * onePct), textWidth, lineHeight, SudokuApp.TextColor, Helper.FontType.B6, false);
            addText(row, getContext().getString(R.string.views_last_played, date), textX, Math.round(14 * onePct), textWidth, lineHeight, SudokuApp.TextColor, Helper.FontType.B6, false);
            View bar = new View(getContext());
            // The bar's width treats progress as a percentage of the row width. On a 954 px row,
            // 50 gives 477 px. The multiplication runs before the integer division, so small
            // values are not truncated to zero early.
            bar.setLayoutParams(new RelativeLayout.LayoutParams(width * header.getProgress() / 100, Math.round(onePct)));
            // A bar one percent of the width high, placed along the row's bottom edge.
            bar.setY(height - Math.round(onePct));
            bar.setBackgroundColor(SudokuApp.MySudokuProgressbarColor);
            row.addView(bar);
            row.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    App.playSound(R.raw.button);
                    // The puzzle id goes to App before the player activity starts, the same order
                    // RemindPuzzleDialog uses to continue a puzzle.
                    App.setCurrentItemId(header.getPuzzleId());
                    App.context().startActivity(new Intent(App.context(), playerActivityClass));
                }
            });
        }

        int deleteSize = Math.round(10 * onePct);
        ImageView delete = new ImageView(getContext());
        delete.setLayoutParams(new RelativeLayout.LayoutParams(deleteSize, deleteSize));
        delete.setX(width - deleteSize - Math.round(3 * onePct));
        delete.setY((height - deleteSize) / 2f);
        delete.setScaleType(ImageView.ScaleType.FIT_XY);
        // The delete icon is looked up by resource name at run time.
        delete.setImageResource(Helper.GetResourceDrawableID(getContext(), "message_delete"));
        delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The same buttons as the notification box's delete dialog, with a question about the puzzle.
                ((ViewGroup) App.context().findViewById(R.id.generic_main)).addView(new BaseDialog(getContext().getString(R.string.views_delete_puzzle_title),
                        getContext().getString(R.string.views_delete_puzzle_text)) {{
                    addButton(R.string.dialog_delete, () -> Delete(index));
                    addButton(R.string.dialog_cancel, null);
                }});
            }
        });
        row.addView(delete);
        return row;
    }

    /** The delete dialog's OK: removes the puzzle and has the screen rebuild the list. */
    @Override
    public void Delete(int elemID) {
        // items is not changed here, so the other rows' indexes stay valid until the list is shown
        // again; an index out of range throws IndexOutOfBoundsException.
        App.deletePuzzle(items.get(elemID).getPuzzleId());
        target.showPuzzles(true);
    }

    /**
     * Counts rows across both sections, so zero means no puzzle was listed.
     */
    public int GetItemCount() {
        return items.size();
    }

    /** A coloured bar across the width with a title; returns the y below it. */
    static int addSectionHeader(ViewGroup parent, String title, int y, int width) {
        // Sizes come from this width, not from any caller's onePct. The bar is 9% of the width
        // high, for example 90 px for a 1000 px width.
        float onePct = width / 100f;
        TextView text = addText(parent, title, 0, y, width, Math.round(9 * onePct), Color.WHITE, Helper.FontType.B8, true);
        text.setBackgroundColor(Helper.getColor(SudokuApp.SudokuBlue));
        text.setGravity(Gravity.CENTER);
        return y + text.getLayoutParams().height;
    }

    /** A one-line text view at (x, y) in parent; also used by the other views of this library. */
    public static TextView addText(ViewGroup parent, String value, float x, float y, int width, int height, int color, Helper.FontType font, boolean bold) {
        // The view takes the parent's context and adds itself to the parent, so callers keep the
        // returned view only to adjust it further.
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        text.setX(x);
        text.setY(y);
        // Defaults to vertically centred single-line text; callers override gravity or line count
        // afterwards, as the achievement description does.
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine(true);
        text.setText(value);
        text.setTextColor(color);
        // Pixel units keep the size that Helper.getFontSize gives from being scaled again by
        // display density.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(font));
        text.setTypeface(bold ? CaltavexResourceManager.getBoldFont() : CaltavexResourceManager.getDefaultFont());
        parent.addView(text);
        return text;
    }
}
