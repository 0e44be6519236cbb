/*
 * Keeps keypad keys in two ordered lists, one for entering values and one for notes, creating each
 * key from its text. The getters return the lists themselves, so a caller's edits change the pad.
 */
package com.caltavex.android.apps.model;

import java.util.ArrayList;

public class Numpad {

    private ArrayList<NumpadKey> keys = new ArrayList<>();
    private ArrayList<NumpadKey> noteKeys = new ArrayList<>();

    public void AddKey(String value) {
        keys.add(new NumpadKey(value));
    }

    public void AddNoteKey(String value) {
        noteKeys.add(new NumpadKey(value));
    }

    public ArrayList<NumpadKey> getKeys() {
        return keys;
    }

    public ArrayList<NumpadKey> getNoteKeys() {
        return noteKeys;
    }
}
