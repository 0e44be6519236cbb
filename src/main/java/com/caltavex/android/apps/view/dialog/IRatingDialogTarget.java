/*
 * Opens the follow-up dialogs of the rating flow; OpinionDialog routes its answers here.
 */
package com.caltavex.android.apps.view.dialog;

public interface IRatingDialogTarget
{
    void openOpinionDialog();

    void openContactDialog();

    void openRateUsDialog();
}
