/*
 * Keeps the app's user settings in static fields. loadSettings fills them from the HDDClient
 * shared preferences, and saveSettings writes them back. Each setter changes its field and saves
 * at once. addSettingsToPreferences only stages the base values on an editor it is given, so a
 * caller can add its own writes and call apply once. Before loadSettings runs, reads return the
 * field initializers, which match the defaults loadSettings uses.
 */
package com.caltavex.android.apps.general;

import android.content.SharedPreferences;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;

import java.util.Locale;

/**
 * Shared app settings. The statics hold the live values; they are loaded from and saved to the
 * HDDClient preferences. Subclasses add their own settings on the same editor.
 */
public class Settings {

    // Stored preference keys.
    private static String SOUND_ENABLED = "soundenabled";
    private static String SHOW_TIMER = "showtimer";
    private static String CONFIRM_PURCHASES = "confirmpurchases";
    private static String SHOW_LOWCREDITSWARNING = "showlowcreditswarning";
    private static String RATING_STATE = "ratingstate";
    private static String HAS_CRASHED_BEFORE = "hascrashedbefore";
    /**
     * Changing any of these key strings leaves the value stored under the old key unread, and
     * loadSettings then falls back to its default.
     */
    private static String REWARD_VIDEO_LOG = "rewardvideolog";

    /**
     * These initial values equal the defaults passed in loadSettings, so behaviour is the same
     * before a load and after a load with nothing stored.
     */
    private static boolean soundEnabled = true;
    private static boolean showTimer = true;
    private static boolean confirmPurchases = true;
    private static boolean showLowCreditsWarning = true;

    /**
     * Assigning this public field does not store it; code that changes it directly must call
     * saveSettings afterwards.
     */
    public static boolean hasCrashedBefore = false;
    /** 0 = may ask for a rating, 1 = asked, 2 = ask again later. */
    public static int ratingState = 0;
    /** "year-month-day-count" with a zero-based month; null when unset. */
    public static String rewardVideoLog = null;


    public static void loadSettings() {
        SharedPreferences pref = new HDDClient(App.context()).getSharedPreferences();
        soundEnabled = pref.getBoolean(SOUND_ENABLED, true);
        showTimer = pref.getBoolean(SHOW_TIMER, true);
        confirmPurchases = pref.getBoolean(CONFIRM_PURCHASES, true);
        showLowCreditsWarning = pref.getBoolean(SHOW_LOWCREDITSWARNING, true);
        ratingState = pref.getInt(RATING_STATE, 0);
        hasCrashedBefore = pref.getBoolean(HAS_CRASHED_BEFORE, false);
        rewardVideoLog = pref.getString(REWARD_VIDEO_LOG, null);
    }


    /** Saves the base settings only. */
    public static void saveSettings() {
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        SharedPreferences.Editor editor = new HDDClient(App.context()).getPreferencesEditor();
        addSettingsToPreferences(editor);
        editor.apply();
    }


    /** Only stages the base settings on the editor; the caller applies it. */
    public static void addSettingsToPreferences(SharedPreferences.Editor editor) {
        // putString with a null rewardVideoLog removes that key, and loadSettings then reads it
        // back as null.
        editor.putBoolean(SOUND_ENABLED, soundEnabled);
        editor.putBoolean(SHOW_TIMER, showTimer);
        editor.putBoolean(CONFIRM_PURCHASES, confirmPurchases);
        editor.putBoolean(SHOW_LOWCREDITSWARNING, showLowCreditsWarning);
        editor.putInt(RATING_STATE, ratingState);
        editor.putBoolean(HAS_CRASHED_BEFORE, hasCrashedBefore);
        editor.putString(REWARD_VIDEO_LOG, rewardVideoLog);
    }


    /**
     * Returns the device's current default locale; nothing stored in these settings changes it.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Each setter saves the whole base set, not just the value that changed.
     */
    public static void setSoundEnabled(boolean b) {
        soundEnabled = b;
        saveSettings();
    }

    public static boolean getShowTimer() {
        return showTimer;
    }

    public static void setShowTimer(boolean b) {
        showTimer = b;
        saveSettings();
    }

    public static boolean getConfirmPurchases() {
        return confirmPurchases;
    }

    public static void setConfirmPurchases(boolean b) {
        confirmPurchases = b;
        saveSettings();
    }

    public static boolean getShowLowCreditsWarning() {
        return showLowCreditsWarning;
    }

    public static void setShowLowCreditsWarning(boolean b) {
        showLowCreditsWarning = b;
        saveSettings();
    }
}
