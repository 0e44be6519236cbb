/*
 * Hint menu whose buttons each close the dialog and then call one controller method, in order.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class HintDialog extends BaseDialog
{
    public HintDialog(final IIncorrectValuesDialogTarget controller, boolean showCellHints)
    {
        super(str(R.string.dialog_hint_title), str(R.string.dialog_hint_text));
        // The cell-solving option is added, as the first button, only when showCellHints is true.
        if (showCellHints)
            addButton(R.string.dialog_hint_solve_cells, controller::solveCell);
        addButton(R.string.dialog_show_incorrect, controller::ShowIncorrectFields);
        addButton(R.string.dialog_clear_incorrect, controller::clearIncorrectFields);
        addButton(R.string.dialog_solve_puzzle, controller::solvePuzzle);
        addButton(R.string.dialog_cancel, null);
    }
}
