package com.caltavex.android.apps.model;

/**
 * Credits granted for one watched reward video, at most maxClaimsPerDay times a day.
 */
public class CreditRewardItem {
    private final int id;
    private final int creditAmount;
    private final int maxClaimsPerDay;

    public CreditRewardItem(int id, int creditAmount, int maxClaimsPerDay) {
        this.id = id;
        this.creditAmount = creditAmount;
        this.maxClaimsPerDay = maxClaimsPerDay;
    }

    public int getId() { return id; }
    public int getCreditAmount() { return creditAmount; }
    public int getMaxClaimsPerDay() { return maxClaimsPerDay; }
}
