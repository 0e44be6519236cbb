/*
 * A grid cell that adds a list of note digits and transient animation and display flags to the
 * base Cell. toggleNote flips one digit in or out of the notes, and deserialization calls init
 * just as the constructor does.
 */
package com.caltavex.android.sudokumobile.model;

import com.caltavex.android.apps.model.player.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class SudokuCell extends Cell {

    static final long serialVersionUID = 6737787618012698554L;

    public transient boolean hideValue = false;
    public transient boolean isAnimated;
    public int animationColor;
    public int animationTextColor;
    public transient boolean isNumCompleteAnimating = false;
    public transient float animationAlpha = 100.0f;

    public ArrayList<Integer> notes = new ArrayList<>();


    public SudokuCell(int nx, int ny) {
        super(nx, ny);
        init();
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {

        // Restores the non-transient fields, including notes, before init runs.
        stream.defaultReadObject();
        init();
    }


    public void init() {

    }



    /**
     * Parses the digit, so a non-numeric string throws NumberFormatException. With notes [3, 5],
     * toggling "5" removes index 1 and returns false; toggling "7" appends it and returns true.
     */
    public boolean toggleNote(String noteValue) {
        int value = Integer.parseInt(noteValue);

        boolean didAdd;

        int index = -1;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i) == value) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            notes.remove(index);
            didAdd = false;
        } else {
            notes.add(value);
            didAdd = true;
        }

        return didAdd;
    }
}
