package com.caltavex.android.apps.controller;

import framework.client.GoogleProduct;
import framework.client.IShopListener;
import framework.client.ShopClient;

import java.util.HashMap;
import java.util.Map;

/** The in-app credit shop: products by sku and the purchase flow. */
public class ShopController {
    public static ShopController instance;

    public IShopListener shopListener;
    public Map<String, GoogleProduct> productMap = new HashMap<String, GoogleProduct>();
    public ShopClient shopClient = new ShopClient(this);
    private String[] skus = new String[0];

    public static void instantiate() {
        instance = new ShopController();
    }

    public void setProducts(String[] skus) {
        this.skus = skus;
    }

    /** Fills productMap with the skus set before, then runs onDone on the UI thread. */
    public void queryPrices(Runnable onDone) {
        shopClient.queryPrices(skus, onDone);
    }

    /** The outcome arrives in shopListener.onShopPurchaseResult, then onShopConsumeResult. */
    public void purchase(String sku) {
        shopClient.purchase(sku);
    }
}
