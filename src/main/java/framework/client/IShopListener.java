package framework.client;

import com.android.billingclient.api.Purchase;

/** Receives the shop's results, always on the UI thread. */
public interface IShopListener {
    void onShopPriceResult(String sku, String price);

    /** result starts with "OK" on success; failed signals an error. */
    void onShopPurchaseResult(String sku, String result, boolean failed, Purchase purchase);

    /** result is "CONSUMEOK#sku#orderCode#token#purchaseData" on success. */
    void onShopConsumeResult(String sku, String result, boolean failed);
}
