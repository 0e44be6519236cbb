package com.caltavex.android.apps.model;

/**
 * One of the server's achievements. Name and description are string resource names; the achieved
 * flag is kept locally (App.saveAchievements).
 */
public class Achievement {
    private final int id;
    private final String name;
    private final String description;
    private final int creditsOnUnlock;
    private boolean achievedByUser;

    public Achievement(int id, String name, String description, int creditsOnUnlock) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.creditsOnUnlock = creditsOnUnlock;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getCreditsOnUnlock() { return creditsOnUnlock; }
    public boolean isAchievedByUser() { return achievedByUser; }
    public void setAchievedByUser(boolean achieved) { achievedByUser = achieved; }
}
