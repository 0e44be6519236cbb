/*
 * Groups finished puzzles by numeric level in ascending order. Each level gets a section header, a
 * column-title row, one row per entry of puzzleRanges and, when App has global averages for that
 * level, an all-players row. The field y is the running vertical position that the constructor and
 * addRow share: addRow places each row at y and then advances it. Column starts come from COLUMNS,
 * in percent of the width.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.SudokuApp;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Statistics per level: for each range (the last 10, 20, … finished puzzles of that level, the
 * last range meaning all) the number solved, the average time and the average hints, followed by
 * the averages of all players.
 */
public class MyStatisticsView extends RelativeLayout
{
    /**
     * Left edges of the four columns in percent; each column ends where the next one starts, and
     * the last ends at 100.
     */
    private static final float[] COLUMNS = {3, 36, 58, 80};
    private final float onePct;
    private final int margin;
    /**
     * Next free vertical position; addRow reads and advances it, so rows must be added in display
     * order.
     */
    private int y;

    public MyStatisticsView(FrameLayout.LayoutParams params, int height, ArrayList<Integer> puzzleRanges) {
        super(App.context());
        onePct = params.width / 100f;
        margin = Math.round(2.31f * onePct);
        y = margin;

        // Finished puzzles per level, each list newest first.
        TreeMap<Integer, ArrayList<PuzzleHeader>> levels = new TreeMap<Integer, ArrayList<PuzzleHeader>>();
        for (PuzzleHeader header : App.getFinishedPuzzlesByRecency()) {
            // Each level must parse as an integer, or NumberFormatException is thrown. Integer
            // keys sort 10 after 9, which string keys would not.
            int level = Integer.parseInt(header.getLevel());
            if (!levels.containsKey(level))
                levels.put(level, new ArrayList<PuzzleHeader>());
            levels.get(level).add(header);
        }
        // With no finished puzzles, one single-cell row holds the empty message and no level
        // sections follow.
        if (levels.isEmpty())
            addRow(params.width, Color.WHITE, getContext().getString(R.string.views_statistics_empty));

        Map<String, double[]> global = App.getGlobalAverageValues();
        for (Map.Entry<Integer, ArrayList<PuzzleHeader>> entry : levels.entrySet()) {
            ArrayList<PuzzleHeader> puzzles = entry.getValue();
            y = MyPuzzlesView.addSectionHeader(this, getContext().getString(R.string.views_level, Integer.toString(entry.getKey())), y, params.width);
            addRow(params.width, SudokuApp.ChooseLevelBGColor, "", getContext().getString(R.string.views_solved),
                    getContext().getString(R.string.views_average_time), getContext().getString(R.string.views_average_hints));
            for (int i = 0; i < puzzleRanges.size(); i++) {
                // Each range takes the newest puzzles of the level, capped by how many exist. With
                // ranges 10 and 20 and 7 puzzles, both rows use 7.
                int count = Math.min(puzzleRanges.get(i), puzzles.size());
                // A long sum of the played times; the hints are summed separately as an int.
                long time = 0;
                int hints = 0;
                for (PuzzleHeader header : puzzles.subList(0, count)) {
                    time += header.getTimePlayed();
                    hints += header.getHintsUsed();
                }
                // The last entry is labelled as all whatever its number, yet its count is still
                // capped by that number.
                String label = i == puzzleRanges.size() - 1 ? getContext().getString(R.string.views_all) : getContext().getString(R.string.views_last_n, puzzleRanges.get(i));
                // The average time uses integer division: 3 puzzles totalling 100000 give 33333.
                // With no puzzles both averages show a dash instead of dividing by zero.
                addRow(params.width, Color.WHITE, label, Integer.toString(count), count == 0 ? "-" : Helper.GetTimespanString(time / count),
                        count == 0 ? "-" : String.format(Locale.getDefault(), "%.1f", (double) hints / count));
            }
            // Global averages are keyed by the level as a string. Index 0 is read as the player
            // count, truncated to an int, index 1 as the time and index 2 as the hints.
            double[] averages = global.get(Integer.toString(entry.getKey()));
            if (averages != null)
                addRow(params.width, SudokuApp.ChooseLevelBGColor, getContext().getString(R.string.views_all_players), Integer.toString((int) averages[0]),
                        Helper.GetTimespanString((long) averages[1]), String.format(Locale.getDefault(), "%.1f", averages[2]));
            // Leaves a margin between one level's rows and the next level's header.
            y += margin;
        }
        // The view's minimum height comes from the separate height argument, not from
        // params.height.
        setLayoutParams(new FrameLayout.LayoutParams(params.width, Math.max(height, y)));
    }

    // One table row: the cells go into the columns, a single cell spans the row.
    private void addRow(int width, int background, String... cells) {
        RelativeLayout row = new RelativeLayout(getContext());
        int rowHeight = Math.round(8 * onePct);
        row.setLayoutParams(new RelativeLayout.LayoutParams(width, rowHeight));
        row.setY(y);
        row.setBackgroundColor(background);
        addView(row);
        for (int i = 0; i < cells.length; i++) {
            // The last cell runs to the right edge, so a single cell spans the whole row. Four
            // cells span 3–36, 36–58, 58–80 and 80–100 percent. More than four cells would index
            // past COLUMNS.
            float end = cells.length == 1 || i == cells.length - 1 ? 100 : COLUMNS[i + 1];
            // The first cell is bold and in the tutorial colour; the other cells are plain.
            MyPuzzlesView.addText(row, cells[i], COLUMNS[i] * onePct, 0, Math.round((end - COLUMNS[i]) * onePct), rowHeight,
                    i == 0 ? SudokuApp.TextColorTutorial : SudokuApp.TextColor, Helper.FontType.B6, i == 0);
        }
        // Advances the shared position so the next row starts directly below this one, with no
        // gap.
        y += rowHeight;
    }
}
