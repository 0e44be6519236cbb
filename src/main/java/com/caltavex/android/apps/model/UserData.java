package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The user's account and puzzles, kept locally by HDDClient. Puzzle maps are keyed by item id and
 * keep insertion order, so the finished puzzles run oldest to newest.
 */
public class UserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int credits;
    private String email;
    private final AchievementData achievementData = new AchievementData();
    private final LinkedHashMap<Integer, PuzzleHeader> currentPuzzles = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, PuzzleHeader> finishedPuzzles = new LinkedHashMap<>();
    private ArrayList<NotificationMessage> userMessages = new ArrayList<>();
    private boolean hasShownDefaultMessages;

    public int getCredits() { return credits; }
    public void setCredits(int credits) { this.credits = credits; }
    /** Null when unregistered. */
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email == null || email.isEmpty() ? null : email; }
    public AchievementData getAchievementData() { return achievementData; }

    public int getCurrentPuzzlesSize() { return currentPuzzles.size(); }
    public PuzzleHeader getCurrentPuzzle(int itemId) { return currentPuzzles.get(itemId); }
    public void addCurrentPuzzle(PuzzleHeader header) { currentPuzzles.put(header.getPuzzleId(), header); }
    public ArrayList<PuzzleHeader> getCurrentPuzzlesByRecency() { return byRecency(currentPuzzles.values()); }
    public LinkedHashMap<Integer, PuzzleHeader> getFinishedPuzzles() { return finishedPuzzles; }
    public Collection<PuzzleHeader> getFinishedPuzzlesValues() { return finishedPuzzles.values(); }

    /** Moves a current puzzle to the end of the finished ones. */
    public void finishPuzzle(int itemId) {
        PuzzleHeader header = currentPuzzles.remove(itemId);
        if (header != null)
            finishedPuzzles.put(itemId, header);
    }

    public void removePuzzle(int puzzleId) {
        currentPuzzles.remove(puzzleId);
        finishedPuzzles.remove(puzzleId);
    }

    /** The finished puzzles the statistics are computed from, newest first. */
    public ArrayList<PuzzleHeader> GetStatisticsData() { return byRecency(finishedPuzzles.values()); }

    public boolean HasShownDefaultMessages() { return hasShownDefaultMessages; }
    public void setHasShownDefaultMessages(boolean shown) { hasShownDefaultMessages = shown; }
    public ArrayList<NotificationMessage> getUserMessages() { return userMessages; }
    public void setUserMessages(ArrayList<NotificationMessage> messages) { userMessages = messages; }

    private static ArrayList<PuzzleHeader> byRecency(Collection<PuzzleHeader> headers) {
        ArrayList<PuzzleHeader> list = new ArrayList<>(headers);
        // Reversed first, so puzzles saved in the same millisecond still come newest first.
        Collections.reverse(list);
        Collections.sort(list, (a, b) -> b.getLastPlayedDate().compareTo(a.getLastPlayedDate()));
        return list;
    }
}
