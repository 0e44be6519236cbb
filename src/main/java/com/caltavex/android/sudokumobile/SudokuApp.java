/*
 * Holds the app's shared colours: most are packed ARGB ints built with Color.rgb, and two are
 * given as six-digit hex strings.
 */
package com.caltavex.android.sudokumobile;

import android.graphics.Color;

public class SudokuApp {
    public static final int TextColorDisabled = Color.rgb(217, 218, 219);

    /**
     * These two hold bare RRGGBB hex digits, with no leading '#' and no alpha, unlike the int
     * colours.
     */
    public static final String SudokuBlue = "54b2fe";
    public static final String SudokuGreen = "6cb615";

    public final static int TextColor = Color.rgb(135, 136, 138);
    public final static int TextColorTutorial = Color.rgb(65,65,65);
    public final static int FooterBGColor = Color.rgb(239, 239, 239);
    public static final int NewPuzzleLevelColor = Color.rgb(1, 97, 196);
    public static final int ButtonTextColor = Color.rgb(255, 255, 255);
    public static final int ChooseLevelBGColor = Color.rgb(237, 237, 237);
    public static final int MySudokuPlayingColor = Color.rgb(115,187,22);
    /**
     * Same value as TextColor.
     */
    public static final int MySudokuFinishedColor = Color.rgb(135, 136, 138);
    public static final int MySudokuFinishedItemColor = Color.rgb(255, 255, 255);
    public static final int MySudokuProgressbarColor = Color.rgb(121,190,34);
}
