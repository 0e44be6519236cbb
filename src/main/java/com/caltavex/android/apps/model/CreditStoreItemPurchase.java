package com.caltavex.android.apps.model;

/**
 * A consumed Play purchase of a credit pack, posted to the server by App.BuyCreditStoreItem.
 */
public class CreditStoreItemPurchase {
    public final int id;
    public final String orderCode;
    public final String purchaseData;
    public String price;

    public CreditStoreItemPurchase(int id, String orderCode, String purchaseData) {
        this.id = id;
        this.orderCode = orderCode;
        this.purchaseData = purchaseData;
    }
}
