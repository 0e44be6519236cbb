package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.sudokumobile.R;

/** Asks for a store rating. Rating keeps the prompt off (state 1); later re-arms it (state 2). */
public class RateUsDialog extends BaseDialog
{
    public RateUsDialog()
    {
        super(str(R.string.dialog_rate_title), str(R.string.dialog_rate_text));
        addButton(R.string.dialog_rate_now, () -> Helper.LoadUrl("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        addButton(R.string.dialog_later, () -> {
            Settings.ratingState = 2;
            Settings.saveSettings();
        });
    }
}
