/*
 * Collects the player's lifetime counters and flags, which achievement checks read. puzzleSolved
 * and puzzlePurchased each update several values in one call. The without-hints, without-notes,
 * without-corrections and time flags only ever turn on, because each is ORed with the new result.
 * Since serialVersionUID is fixed, a field added later reads back as zero or false from older
 * saved user data.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The counters and flags the achievements are checked against; saved with the UserData.
 */
public class AchievementData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * One minute in milliseconds, the unit puzzleSolved assumes for timePlayed.
     */
    private static final long MINUTE = 60000;

    private int nrPuzzlesSolved;
    /**
     * A set, so solving the same level again adds no second entry, while nrPuzzlesSolved still
     * counts every solve.
     */
    private final HashSet<String> levelsSolved = new HashSet<>();
    private boolean solvedWithoutHints;
    private boolean solvedWithoutNotes;
    private boolean solvedWithoutCorrections;
    private boolean hiddedAchievementFound;
    private boolean purchasedCredits;
    private boolean sharedResult;
    private int timesAppStarted;
    private boolean purchasedTwelveStarPuzzle;
    private int puzzlesPurchased;
    private boolean within5Minutes;
    private boolean within10Minutes;
    private boolean within15Minutes;

    public int getNrPuzzlesSolved() { return nrPuzzlesSolved; }
    public HashSet<String> getLevelsSolved() { return levelsSolved; }
    public boolean hasSolvedPuzzleWithoutHints() { return solvedWithoutHints; }
    public boolean hasSolvedPuzzleWithoutNotes() { return solvedWithoutNotes; }
    public boolean hasSolvedWithoutCorrections() { return solvedWithoutCorrections; }
    public boolean isHiddedAchievementFound() { return hiddedAchievementFound; }
    public boolean hasPurchasedCredits() { return purchasedCredits; }
    public void setHasPurchasedCredits(boolean purchased) { purchasedCredits = purchased; }
    public boolean hasSharedResult() { return sharedResult; }
    public void setHasSharedResult(boolean shared) { sharedResult = shared; }
    public int getTimesAppStarted() { return timesAppStarted; }
    public void appStarted() { timesAppStarted++; }
    public boolean hasPurchasedTwelveStarPuzzle() { return purchasedTwelveStarPuzzle; }
    public int getPuzzlesPurchased() { return puzzlesPurchased; }
    public boolean hasSolvedWithin5Minutes() { return within5Minutes; }
    public boolean hasSolvedWithin10Minutes() { return within10Minutes; }
    public boolean hasSolvedWithin15Minutes() { return within15Minutes; }

    /** Records a solved puzzle (App.saveProgress). */
    public void puzzleSolved(String level, boolean usedHints, boolean usedNotes, boolean usedCorrections, long timePlayed) {
        nrPuzzlesSolved++;
        levelsSolved.add(level);
        // OR-assignment keeps a flag true once earned; a later puzzle that used hints cannot clear
        // it.
        solvedWithoutHints |= !usedHints;
        solvedWithoutNotes |= !usedNotes;
        solvedWithoutCorrections |= !usedCorrections;
        // The limits are inclusive and nested. A 4-minute solve (240000 ms) sets all three flags,
        // and an 8-minute solve (480000 ms) sets only the 10- and 15-minute flags.
        within5Minutes |= timePlayed <= 5 * MINUTE;
        within10Minutes |= timePlayed <= 10 * MINUTE;
        within15Minutes |= timePlayed <= 15 * MINUTE;
    }

    /** Records a puzzle bought for credits (App.GetItemFromStock). */
    public void puzzlePurchased(String level) {
        puzzlesPurchased++;
        // The constant comes first, so a null level gives false instead of throwing.
        purchasedTwelveStarPuzzle |= "12".equals(level);
    }
}
