package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase (not available here): a paid product as the
 * stand-in BillingClient hands it out.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    public Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The purchase as the JSON text the store signs. */
    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }
}
