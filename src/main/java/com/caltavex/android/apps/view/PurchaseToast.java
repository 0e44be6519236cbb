package com.caltavex.android.apps.view;

import android.app.Activity;

import com.caltavex.android.sudokumobile.R;

/**
 * Banner for a bought puzzle ("New puzzle", its level), animated like the achievement banner.
 */
public class PurchaseToast extends AchievementToast
{
    public PurchaseToast(Activity activity, String level) {
        super(activity, activity.getString(R.string.views_new_puzzle), activity.getString(R.string.views_level, level));
    }
}
