package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient (not available here), reduced to what
 * framework.client.ShopClient calls. No store can take payment, so every purchase ends unpaid
 * unless test code sets testPurchasesPaid.
 */
public class BillingClient {
    /** Set only from test code: purchases are then paid. */
    public static boolean testPurchasesPaid = false;

    private static final Map<String, String> PRICES = Map.of(
            "credits_pack_1", "€ 1,99",
            "credits_pack_2", "€ 4,99",
            "credits_pack_3", "€ 9,99",
            "credits_pack_4", "€ 19,99");

    private final List<Purchase> unconsumed = new ArrayList<Purchase>();

    /** Formatted price of a product; null for an unknown sku. */
    public String getPrice(String sku) {
        return PRICES.get(sku);
    }

    /** Buys the product: the new purchase, owned until consumed, or null when unpaid. */
    public Purchase launchBillingFlow(String sku) {
        if (!testPurchasesPaid)
            return null;
        String id = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(sku, "GPA." + id, "token-" + id);
        unconsumed.add(purchase);
        return purchase;
    }

    /** Paid purchases not consumed yet. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<Purchase>(unconsumed);
    }

    public void consume(Purchase purchase) {
        unconsumed.remove(purchase);
    }
}
