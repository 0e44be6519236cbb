package com.caltavex.android.apps.view.dialog;

import android.content.Intent;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

/** An unfinished puzzle of this level exists: continue it or buy a new one. */
public class RemindPuzzleDialog extends BaseDialog
{
    private final IBuyConfirmDialogTarget target;

    public RemindPuzzleDialog(final String level, final int oldPuzzleId, final int itemTypeId, final String options,
            final IBuyConfirmDialogTarget target, final Class<?> playerActivityClass, String messageKey)
    {
        super(str(R.string.dialog_remind_puzzle_title), keyText(messageKey));
        this.target = target;
        // Opens the old puzzle the way the screen opens a new one: start the player, finish the screen.
        addButton(R.string.dialog_continue, () -> {
            App.setCurrentItemId(oldPuzzleId);
            activity.startActivity(new Intent(activity, playerActivityClass));
            activity.finish();
        });
        addButton(R.string.dialog_new_puzzle, () -> target.BuyStoreItem(itemTypeId, level, options));
        addButton(R.string.dialog_cancel, null);
    }

    // The caller locked its buttons while asking; unlock them on cancel.
    @Override
    protected void onCancel()
    {
        target.setBuying(false);
    }
}
