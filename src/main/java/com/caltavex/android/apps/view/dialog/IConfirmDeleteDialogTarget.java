/*
 * Receiver of a request to show the puzzles, with a force flag.
 */
package com.caltavex.android.apps.view.dialog;

public interface IConfirmDeleteDialogTarget
{
    void showPuzzles(boolean force);
}
