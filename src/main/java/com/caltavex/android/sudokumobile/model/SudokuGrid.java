/*
 * Builds a width-by-height board of SudokuCells in nested maps keyed by column x, then row y, and
 * looks cells up by coordinates. init passes initialisation to each cell, and setCellSize derives
 * one cell's on-screen size from a drawing rectangle.
 */
package com.caltavex.android.sudokumobile.model;

import android.graphics.RectF;

import com.caltavex.android.apps.model.player.Grid;

import java.util.HashMap;

public class SudokuGrid extends Grid {

    static final long serialVersionUID = -5774907318074467544L;

    protected HashMap<Integer, HashMap<Integer, SudokuCell>> cells;

    public transient RectF drawRect;

    protected transient float cellSize;


    public SudokuGrid(int gridWidth, int gridHeight) {
        super(gridWidth, gridHeight);

        cells = new HashMap<>();

        for (int i = 0; i < gridWidth; i++) {
            cells.put(i, new HashMap<Integer, SudokuCell>());
            for (int ii = 0; ii < gridHeight; ii++) {
                SudokuCell cell = createCell(i, ii);
                cells.get(i).put(ii, cell);
            }
        }
    }


    public void init() {
        for (int i = 0; i < this.width; i++) {
            for (int ii = 0; ii < this.height; ii++) {
               this.cellAt(i, ii).init();
            }
        }
    }


    /**
     * Coordinates outside the board return null instead of throwing.
     */
    public SudokuCell cellAt(final int cx, final int cy) {
        if (cx >= 0 && cx < this.width && cy >= 0 && cy < this.height) {
            return cells.get(cx).get(cy);
        }

        return null;
    }

    public void setCellSize(RectF rect) {
        // Divides the rectangle width by the column count; a 900-wide rectangle on a 9-wide grid
        // gives cells of 100.
        cellSize = rect.width() / this.width;
    }

    /**
     * Called by the constructor for every position; being protected, it can be overridden to
     * create other cell types.
     */
    protected SudokuCell createCell(final int nx, final int ny) {
        return new SudokuCell(nx, ny);
    }
}
