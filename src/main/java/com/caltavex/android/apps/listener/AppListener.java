/*
 * Callbacks for the answers to App's server calls. Most methods only signal that data arrived or
 * changed. The two credit methods hand over the received items, and ActionFailed reports a failed
 * call.
 */
package com.caltavex.android.apps.listener;

import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;

/** Answers of App's server calls, delivered on the UI thread. */
public interface AppListener {
    void UserDataReceived();
    void WeeklyPuzzleReceived();
    void AchievementsChanged();
    void FreeStockReceived();
    void StockReceived();
    void DeviceKeyReceived();
    void StoreItemsReceived();
    void ActionFailed();
    void AchievementsReceived();
    void CreditStoreItemsReceived(CreditStoreItem[] items);
    void CreditRewardItemsReceived(CreditRewardItem[] items);
    void NewStockItemTypeReceived();
    void UserItemsChanged();
}
