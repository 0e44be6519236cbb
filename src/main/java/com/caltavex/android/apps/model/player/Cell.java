package com.caltavex.android.apps.model.player;

import java.io.Serializable;

public class Cell implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    /** Solution digit. */
    public String value;
    /** Entered digit; null or "" when empty. */
    public String filledValue;
    public boolean isFixed;
    /** Not saved: the selection list of a loaded puzzle starts empty. */
    public transient boolean isSelected;
    /** -1 = no background. */
    public int backColor = -1;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
