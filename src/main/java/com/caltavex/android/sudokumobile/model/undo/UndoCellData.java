/*
 * A saved copy of one cell's value, notes and position for undo; notes stays null until set.
 */
package com.caltavex.android.sudokumobile.model.undo;

import java.util.ArrayList;

public class UndoCellData {

    public String filledValue;
    public ArrayList<Integer> notes;
    public int cellX;
    public int cellY;

    public UndoCellData() {
        cellX = 0;
        cellY = 0;
        filledValue = "";
    }
}
