/*
 * Reports a denied purchase with the text keyText gives for messageKey and a single OK button.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class PurchaseDeniedDialog extends BaseDialog
{
    public PurchaseDeniedDialog(String messageKey)
    {
        super(str(R.string.dialog_purchase_denied_title), keyText(messageKey));
        addButton(R.string.dialog_ok, null);
    }
}
