/*
 * Holds one puzzle: its grid, descriptive strings, solve state and transient input state (numpad,
 * selected and highlighted cells). init rebuilds the transient parts, which Java serialization
 * skips, and GetFilledPercentage reports progress over the cells the player can edit.
 */
package com.caltavex.android.sudokumobile.model;

import com.caltavex.android.apps.model.Numpad;
import com.caltavex.android.apps.model.Puzzle;

import java.io.Serializable;
import java.util.ArrayList;

public class Sudoku extends Puzzle implements Serializable {

    private static final long serialVersionUID = 1L;

    public String puzzleType;
    public String variation;
    public String title;
    public String variationCode;
    public SudokuGrid grid;

    public boolean isFreePuzzle = false;
    public boolean showResetButton = true;
    public boolean isSolved = false;

    public transient ArrayList<SudokuCell> selectedSudokuCells = null;
    public ArrayList<Integer> completeValues = new ArrayList<>();

    public transient Numpad numpad;

    public transient ArrayList<SudokuCell> selectedCells;
    public transient ArrayList<SudokuCell> highlightedCells;

    public Sudoku() {
        selectedSudokuCells = new ArrayList<>();
        init();
    }


    /**
     * Runs from the constructor while grid is still null, so the grid is initialised only when one
     * is already set.
     */
    public void init() {
        if (grid != null)
            grid.init();

        String[] keysToAdd = {"1", "2", "3",
                "4", "5", "6",
                "7", "8", "9"};

        numpad = new Numpad();
        // Each digit 1 to 9 is added both as a value key and as a note key.
        for (String key : keysToAdd) {
            numpad.AddKey(key);
            numpad.AddNoteKey(key);
        }

        selectedCells = new ArrayList<>();
        highlightedCells = new ArrayList<>();
    }

    public boolean isCellSelected(SudokuCell cell) {
        // Membership is tested with indexOf, a linear scan of the list.
        return selectedCells.indexOf(cell) != -1;
    }


    public void addCellToSelection(SudokuCell cell) {
        // Does nothing before init has created the list.
        if (selectedCells != null)
            selectedCells.add(cell);
    }


    public int GetFilledPercentage() {
        int totalCells = 0;
        int filledCells = 0;

        for (int y = 0; y < grid.height; y++) {
            for (int x = 0; x < grid.width; x++) {
                SudokuCell cell = grid.cellAt(x, y);

                // Fixed cells are left out of both counts, so the result measures only cells the
                // player can fill.
                if (!cell.isFixed) {
                    totalCells++;

                    if (cell.filledValue != null && !cell.filledValue.equals(""))
                        filledCells++;
                }
            }
        }
        // For example 10 filled of 40 open cells gives 0.25 * 100 = 25; with no open cells the
        // division gives NaN and Math.round returns 0.
        return Math.round(((float) filledCells / (float) totalCells) * 100);
    }
}
