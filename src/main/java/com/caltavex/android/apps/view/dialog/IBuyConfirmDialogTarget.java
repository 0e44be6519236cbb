/*
 * Callbacks from BuyConfirmDialog: the purchase on confirm, and setBuying(false) on cancel.
 */
package com.caltavex.android.apps.view.dialog;

public interface IBuyConfirmDialogTarget
{
    void setBuying(boolean buying);

    void BuyStoreItem(int itemtypeid, String level, String options);
}
