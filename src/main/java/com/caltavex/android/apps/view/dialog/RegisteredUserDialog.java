/*
 * Confirms the registration, inserting the email from App.getUserData() into the message, with one
 * close button.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

public class RegisteredUserDialog extends BaseDialog
{
    public RegisteredUserDialog()
    {
        super(str(R.string.dialog_registered_title), str(R.string.dialog_registered_text, App.getUserData().getEmail()));
        addButton(R.string.dialog_close, null);
    }
}
