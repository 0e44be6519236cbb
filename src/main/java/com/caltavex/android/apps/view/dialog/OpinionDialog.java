/*
 * Asks whether the user likes the app: yes opens the rate-us dialog and no opens the contact
 * dialog, both through the target.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class OpinionDialog extends BaseDialog
{
    public OpinionDialog(final IRatingDialogTarget target)
    {
        super(str(R.string.dialog_opinion_title), str(R.string.dialog_opinion_text));
        addButton(R.string.dialog_yes, target::openRateUsDialog);
        addButton(R.string.dialog_no, target::openContactDialog);
    }
}
