/*
 * One undo step: snapshots of every cell passed in, taken at construction time.
 */
package com.caltavex.android.sudokumobile.model.undo;

import com.caltavex.android.sudokumobile.model.SudokuCell;

import java.util.ArrayList;

public class UndoStepData {

    public ArrayList<UndoCellData> stepCells;

    public UndoStepData(ArrayList<SudokuCell> cellsToSave) {
        stepCells = new ArrayList<>();

        for (SudokuCell cell : cellsToSave) {
            UndoCellData undoData = new UndoCellData();
            undoData.filledValue = cell.filledValue;
            // Copies the notes list so later toggles on the live cell do not change the snapshot.
            undoData.notes = new ArrayList<>(cell.notes);
            undoData.cellX = cell.x;
            undoData.cellY = cell.y;
            stepCells.add(undoData);
        }
    }
}
