package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The user's record of one owned puzzle (current or finished), kept in the UserData.
 */
public class PuzzleHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int puzzleId;
    private final String level;
    private int progress;
    private long timePlayed;
    private int hintsUsed;
    private boolean solved;
    private Date lastPlayedDate = new Date();

    public PuzzleHeader(int puzzleId, String level) {
        this.puzzleId = puzzleId;
        this.level = level;
    }

    public int getPuzzleId() { return puzzleId; }
    public String getLevel() { return level; }
    public int getProgress() { return progress; }
    public long getTimePlayed() { return timePlayed; }
    public int getHintsUsed() { return hintsUsed; }
    public boolean isSolved() { return solved; }
    /** For a finished puzzle: the time it was finished. */
    public Date getLastPlayedDate() { return lastPlayedDate; }

    /** Records a save of the game; last played becomes now. */
    public void update(int progress, long timePlayed, int hintsUsed, boolean solved) {
        this.progress = progress;
        this.timePlayed = timePlayed;
        this.hintsUsed = hintsUsed;
        this.solved = solved;
        lastPlayedDate = new Date();
    }
}
