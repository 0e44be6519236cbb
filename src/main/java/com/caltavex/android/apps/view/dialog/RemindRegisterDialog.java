/*
 * Reminds the user to register; its register button swaps this dialog for a RegisterUserDialog in
 * the same parent.
 */
package com.caltavex.android.apps.view.dialog;

import android.view.ViewGroup;

import com.caltavex.android.sudokumobile.R;

public class RemindRegisterDialog extends BaseDialog
{
    public RemindRegisterDialog()
    {
        super(str(R.string.dialog_remind_register_title), str(R.string.dialog_remind_register_text));
        button(R.string.dialog_register_button, () -> {
            // The parent is read before close(), so the new dialog can still be added to it even
            // if closing detaches this view.
            ViewGroup parent = (ViewGroup) getParent();
            close();
            parent.addView(new RegisterUserDialog());
        });
        addButton(R.string.dialog_later, null);
    }
}
