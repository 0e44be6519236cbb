/*
 * Base record of a game in progress. It holds the level, id, hint and note counts, the used-hints,
 * used-notes and used-corrections flags, and the time played. Counts can be set outright or raised
 * with the add methods. The flags do not follow the counts and must be set separately.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * A game in play (Sudoku extends it). Saved with Java serialization by App.SavePuzzle.
 */
public class Puzzle implements Serializable {
    /**
     * A fixed version id lets games saved before a field was added still deserialize, with that
     * field at zero or false.
     */
    private static final long serialVersionUID = 1L;

    public String level;
    private int id;
    private int hintsUsedCount;
    private int notesUsedCount;
    private boolean hasUsedHints;
    private boolean hasUsedNotes;
    private boolean hasUsedCorrections;
    private long timePlayed;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getHintsUsedCount() { return hintsUsedCount; }
    public void setHintsUsedCount(int count) { hintsUsedCount = count; }
    public void addHintsUsed(int count) { hintsUsedCount += count; }
    public int getNotesUsedCount() { return notesUsedCount; }
    public void setNotesUsedCount(int count) { notesUsedCount = count; }
    public void addNotesUsed(int count) { notesUsedCount += count; }
    public boolean hasUsedHints() { return hasUsedHints; }
    public void setHasUsedHints(boolean used) { hasUsedHints = used; }
    public boolean hasUsedNotes() { return hasUsedNotes; }
    public void setHasUsedNotes(boolean used) { hasUsedNotes = used; }
    public boolean hasUsedCorrections() { return hasUsedCorrections; }
    public void setHasUsedCorrections(boolean used) { hasUsedCorrections = used; }
    public long getTimePlayed() { return timePlayed; }
    public void setTimePlayed(long timePlayed) { this.timePlayed = timePlayed; }
}
