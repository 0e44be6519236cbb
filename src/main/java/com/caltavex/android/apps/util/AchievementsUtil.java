package com.caltavex.android.apps.util;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.model.PuzzleHeader;

import java.util.concurrent.TimeUnit;

/** Progress texts and localized names of achievements; the helpers return counts capped at target. */
public abstract class AchievementsUtil {

    public abstract String getAchievementProgress(int id, boolean completed);

    public abstract String getAchievementName(Achievement achievement);

    public abstract String getAchievementDescription(Achievement achievement);

    protected int getPuzzlesSolvedProgress(AchievementData data, int target) {
        return Math.min(data.getNrPuzzlesSolved(), target);
    }

    /** Finished puzzles whose last played date lies within the last 24 hours. */
    protected int getPuzzlesSolvedInOneDay(int target) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (PuzzleHeader header : App.getUserData().getFinishedPuzzlesValues()) {
            if (now - header.getLastPlayedDate().getTime() < TimeUnit.DAYS.toMillis(1)) {
                count++;
            }
        }
        return Math.min(count, target);
    }

    protected int getAppStartedCount(AchievementData data, int target) {
        return Math.min(data.getTimesAppStarted(), target);
    }

    protected int getPuzzlesPurchasedCount(AchievementData data, int target) {
        return Math.min(data.getPuzzlesPurchased(), target);
    }

    /** Achieved achievements among ids 1-23 (24 is the one for all others). */
    protected int getCompletedAchievements() {
        int count = 0;
        for (Achievement a : App.getAchievements()) {
            if (a.getId() >= 1 && a.getId() <= 23 && a.isAchievedByUser()) {
                count++;
            }
        }
        return count;
    }
}
