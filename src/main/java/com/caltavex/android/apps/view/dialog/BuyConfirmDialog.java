package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

/** Asks before credits are spent on a puzzle. */
public class BuyConfirmDialog extends BaseDialog
{
    private final IBuyConfirmDialogTarget target;

    public BuyConfirmDialog(int creditPrice, final int itemTypeId, final String level, final String options, final IBuyConfirmDialogTarget target)
    {
        super(str(R.string.dialog_buy_confirm_title), str(R.string.dialog_buy_confirm_text, level, creditPrice));
        this.target = target;
        addButton(R.string.dialog_buy, () -> target.BuyStoreItem(itemTypeId, level, options));
        addButton(R.string.dialog_cancel, null);
    }

    // The caller locked its buttons while asking; unlock them on cancel.
    @Override
    protected void onCancel()
    {
        target.setBuying(false);
    }
}
