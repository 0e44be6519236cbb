/*
 * Asks the user to confirm a deletion. The delete button calls target.Delete with the index
 * captured when the dialog is built; cancel has no action.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class NotificationDialog extends BaseDialog
{
    public NotificationDialog(final IDeleteTarget target, final int index)
    {
        super(str(R.string.dialog_delete_message_title), str(R.string.dialog_delete_message_text));
        // The index is fixed now, so the target must still map it to the same element when the
        // button is pressed.
        addButton(R.string.dialog_delete, () -> target.Delete(index));
        addButton(R.string.dialog_cancel, null);
    }
}
