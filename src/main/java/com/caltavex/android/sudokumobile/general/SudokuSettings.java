/*
 * Keeps the Sudoku-specific preferences as static flags: which tutorials still need showing and
 * whether default input is used. loadSettings reads them, after the base settings, from the
 * SharedPreferences that HDDClient supplies. saveSettings writes the base and Sudoku values
 * through one editor, applies it and reloads, while other code reads and sets the static fields
 * between these calls.
 */
package com.caltavex.android.sudokumobile.general;

import android.content.SharedPreferences;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.Settings;

public class SudokuSettings extends Settings {

    /**
     * Preference keys; each pairs with the flag of the same meaning below.
     */
    private static String SHOW_CREDITSTUTORIAL = "showcreditstutorial";
    private static String SHOW_MAINTUTORIAL = "showmaintutorial";
    private static String SHOW_MYPUZZLETUTORIAL = "showmypuzzletutorial";
    private static String SHOW_NEWPUZZLETUTORIAL = "shownewpuzzletutorial";
    private static String SHOW_PLAYERTUTORIAL = "showplayertutorial";
    private static String USE_DEFAULT_INPUT = "usedefaultinput";

    /**
     * Hold true until loadSettings reads a stored value or other code sets them.
     */
    public static boolean showCreditsTutorial = true;
    public static boolean showMainTutorial = true;
    public static boolean showMyPuzzleTutorial = true;
    public static boolean showNewPuzzleTutorial = true;
    public static boolean showPlayerTutorial = true;
    public static boolean useDefaultInput = true;


    public static void loadSettings() {
        Settings.loadSettings();

        SharedPreferences pref = new HDDClient(App.context()).getSharedPreferences();
        // A key with no stored value yields true, so every tutorial shows on first run.
        showMainTutorial = pref.getBoolean(SHOW_MAINTUTORIAL, true);
        showNewPuzzleTutorial = pref.getBoolean(SHOW_NEWPUZZLETUTORIAL, true);
        showPlayerTutorial = pref.getBoolean(SHOW_PLAYERTUTORIAL, true);
        showCreditsTutorial = pref.getBoolean(SHOW_CREDITSTUTORIAL, true);
        showMyPuzzleTutorial = pref.getBoolean(SHOW_MYPUZZLETUTORIAL, true);
        useDefaultInput = pref.getBoolean(USE_DEFAULT_INPUT, true);
    }


    public static void saveSettings() {
        SharedPreferences.Editor editor = new HDDClient(App.context()).getPreferencesEditor();

        Settings.addSettingsToPreferences(editor);
        addSudokuSettings(editor);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the reload below already sees the new values.
        editor.apply();

        loadSettings();
    }


    /**
     * Returns the same editor so calls can be chained; nothing is stored until the caller applies
     * or commits it.
     */
    public static SharedPreferences.Editor addSudokuSettings(SharedPreferences.Editor editor) {
        editor.putBoolean(SHOW_MAINTUTORIAL, showMainTutorial);
        editor.putBoolean(SHOW_NEWPUZZLETUTORIAL, showNewPuzzleTutorial);
        editor.putBoolean(SHOW_PLAYERTUTORIAL, showPlayerTutorial);
        editor.putBoolean(SHOW_CREDITSTUTORIAL, showCreditsTutorial);
        editor.putBoolean(SHOW_MYPUZZLETUTORIAL, showMyPuzzleTutorial);
        editor.putBoolean(USE_DEFAULT_INPUT, useDefaultInput);

        return editor;
    }
}
