package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem (not available here): the reward of a watched ad. */
public class RewardItem {
}
