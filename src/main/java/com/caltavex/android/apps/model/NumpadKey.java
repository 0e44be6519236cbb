/*
 * Mutable key state: its text plus selected and disabled flags, both false at first.
 */
package com.caltavex.android.apps.model;

public class NumpadKey {

    public String value;
    public boolean isSelected = false;
    public boolean isDisabled = false;

    public NumpadKey(String value) {
        this.value = value;
    }
}
