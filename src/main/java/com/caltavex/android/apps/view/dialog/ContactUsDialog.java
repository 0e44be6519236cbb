package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Config;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.sudokumobile.R;

/** Reached when the user does not like the app: offers a mail to support. */
public class ContactUsDialog extends BaseDialog
{
    public ContactUsDialog()
    {
        super(str(R.string.dialog_contact_title), str(R.string.dialog_contact_text));
        addButton(R.string.dialog_contact_button, () -> Helper.loadEmailAndSend(App.context(), Config.getSupportEmail(), Helper.GetAppName()));
        addButton(R.string.dialog_close, null);
    }
}
