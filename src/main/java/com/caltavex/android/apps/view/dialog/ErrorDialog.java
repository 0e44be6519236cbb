package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

/** Message from the string named messageKey; the title is literal text (may be empty). */
public class ErrorDialog extends BaseDialog
{
    public ErrorDialog(String messageKey, int n, String title)
    {
        super(title, keyText(messageKey));
        addButton(R.string.dialog_ok, null);
    }
}
