/*
 * Offers choices for a wrong grid: the first three buttons forward to methods of the controller,
 * and the last button has no action of its own.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

/** The grid is full but not solved. */
public class IncorrectValuesDialog extends BaseDialog
{
    /**
     * controller must not be null, because the bound method references below throw
     * NullPointerException during construction if it is.
     */
    public IncorrectValuesDialog(final IIncorrectValuesDialogTarget controller)
    {
        super(str(R.string.dialog_incorrect_title), str(R.string.dialog_incorrect_text));
        addButton(R.string.dialog_show_incorrect, controller::ShowIncorrectFields);
        addButton(R.string.dialog_clear_incorrect, controller::clearIncorrectFields);
        addButton(R.string.dialog_solve_puzzle, controller::solvePuzzle);
        addButton(R.string.dialog_close, null);
    }
}
