/*
 * Confirmation dialog whose Reset button closes it and then calls the listener's ResetButtonClick,
 * while Cancel only closes it.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.listener.PlayerHeaderListener;
import com.caltavex.android.sudokumobile.R;

public class ConfirmResetDialog extends BaseDialog
{
    public ConfirmResetDialog(final PlayerHeaderListener listener)
    {
        super(str(R.string.dialog_reset_title), str(R.string.dialog_reset_text));
        addButton(R.string.dialog_reset, listener::ResetButtonClick);
        addButton(R.string.dialog_cancel, null);
    }
}
