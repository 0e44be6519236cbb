/*
 * Supplies the Sudoku app's text for achievements: a progress string per achievement id, and a
 * name and description looked up from string resources. Progress comes from the user's
 * AchievementData, the store item list and the user email, partly through helper methods of the
 * base class. Ids 1 to 24 each have a case; any other id keeps the defaults.
 */
package com.caltavex.android.sudokumobile.util;

import android.content.res.Resources;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.util.AchievementsUtil;

public class SudokuAchievementsUtil extends AchievementsUtil {

    /**
     * Returns progress as "current/max". An id with no case keeps the starting values and yields
     * "0/1"; when completed is true the current value is raised to the maximum, so a finished
     * achievement shows for example "10/10" whatever the stored counts say.
     */
    @Override
    public String getAchievementProgress(int id, boolean completed) {
        int currentProgress = 0;
        int maxProgress = 1;

        AchievementData achievementData = App.getUserData().getAchievementData();

        switch (id) {
            // Ids 1 to 5 count solved puzzles against targets of 1, 10, 20, 50 and 100; each
            // target is passed to the helper as well.
            case 1:
                currentProgress = getPuzzlesSolvedProgress(achievementData, 1);
                maxProgress = 1;
                break;
            case 2:
                currentProgress = getPuzzlesSolvedProgress(achievementData, 10);
                maxProgress = 10;
                break;
            case 3:
                currentProgress = getPuzzlesSolvedProgress(achievementData, 20);
                maxProgress = 20;
                break;
            case 4:
                currentProgress = getPuzzlesSolvedProgress(achievementData, 50);
                maxProgress = 50;
                break;
            case 5:
                currentProgress = getPuzzlesSolvedProgress(achievementData, 100);
                maxProgress = 100;
                break;
            case 6:
                // Levels solved against the number of store items, so the maximum changes with the
                // store list.
                currentProgress = achievementData.getLevelsSolved().size();
                maxProgress = App.getStoreItems().size();
                break;
            case 7:
                // Flag-style achievements map a true check to 1 of 1 and false to 0 of 1.
                if (achievementData.hasSolvedPuzzleWithoutHints()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 8:
                if (achievementData.hasSolvedPuzzleWithoutNotes()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 9:
                // Ids 9 to 11 pass their target of 5, 10 or 20 to the helper and use the same
                // number as the maximum.
                currentProgress = getPuzzlesSolvedInOneDay(5);
                maxProgress = 5;
                break;
            case 10:
                currentProgress = getPuzzlesSolvedInOneDay(10);
                maxProgress = 10;
                break;
            case 11:
                currentProgress = getPuzzlesSolvedInOneDay(20);
                maxProgress = 20;
                break;
            case 12:
                if (achievementData.isHiddedAchievementFound()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 13:
                if (achievementData.hasPurchasedCredits()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 14:
                if (achievementData.hasSolvedWithoutCorrections()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 15:
                if (achievementData.hasSharedResult()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 16:
                // Counts as done once the user data holds any non-null email.
                if (App.getUserData().getEmail() != null) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 17:
                // App starts against a target of 3.
                currentProgress = getAppStartedCount(achievementData, 3);
                maxProgress = 3;
                break;
            case 18:
                if (achievementData.hasPurchasedTwelveStarPuzzle()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 19:
                // Ids 19 and 20 use the purchased-puzzle count with targets of 10 and 20.
                currentProgress = getPuzzlesPurchasedCount(achievementData, 10);
                maxProgress = 10;
                break;
            case 20:
                currentProgress = getPuzzlesPurchasedCount(achievementData, 20);
                maxProgress = 20;
                break;
            case 21:
                if (achievementData.hasSolvedWithin5Minutes()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 22:
                if (achievementData.hasSolvedWithin10Minutes()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 23:
                if (achievementData.hasSolvedWithin15Minutes()) {
                    currentProgress = 1;
                } else {
                    currentProgress = 0;
                }
                maxProgress = 1;
                break;
            case 24:
                // The maximum 23 equals the number of other ids handled here, 1 to 23.
                currentProgress = getCompletedAchievements();
                maxProgress = 23;
                break;
        }

        if (completed) {
            currentProgress = maxProgress;
        }

        return Integer.toString(currentProgress) + "/" + Integer.toString(maxProgress);
    }

    /**
     * Treats the achievement's name as a string resource name in the app package; getIdentifier
     * returns 0 when none exists, and then the same name prefixed with "_" is tried. If neither
     * exists, getString(0) throws Resources.NotFoundException.
     */
    @Override
    public String getAchievementName(Achievement achievement) {
        Resources res = App.context().getResources();

        int resId = res.getIdentifier(achievement.getName(), "string", App.context().getPackageName());
        if (resId <= 0) {
            resId = res.getIdentifier("_" + achievement.getName(), "string", App.context().getPackageName());
        }

        return res.getString(resId);
    }

    /**
     * Same two-step lookup as the name, applied to the description key.
     */
    @Override
    public String getAchievementDescription(Achievement achievement) {
        Resources res = App.context().getResources();
        int resId = res.getIdentifier(achievement.getDescription(), "string", App.context().getPackageName());
        if (resId <= 0) {
            resId = res.getIdentifier("_" + achievement.getDescription(), "string", App.context().getPackageName());
        }

        return res.getString(resId);
    }
}
