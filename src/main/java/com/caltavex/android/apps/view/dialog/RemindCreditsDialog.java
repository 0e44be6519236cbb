package com.caltavex.android.apps.view.dialog;

import android.content.Intent;

import com.caltavex.android.sudokumobile.R;

/** Low-credits reminder; its button opens the activity class the caller gives. */
public class RemindCreditsDialog extends BaseDialog
{
    public RemindCreditsDialog(final Class<?> activityClass)
    {
        super(str(R.string.dialog_remind_credits_title), str(R.string.dialog_remind_credits_text));
        addButton(R.string.dialog_buy_credits, () -> activity.startActivity(new Intent(activity, activityClass)));
        addButton(R.string.dialog_later, null);
    }
}
