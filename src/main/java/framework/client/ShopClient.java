package framework.client;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.ShopController;

import java.util.function.Consumer;

/**
 * Talks to the billing service for the ShopController: prices, purchases and consumes. A paid
 * purchase is consumed at once; every result goes to the shop listener on the UI thread.
 */
public class ShopClient {
    private final BillingClient billing = new BillingClient();
    private final ShopController controller;

    public ShopClient(ShopController controller) {
        this.controller = controller;
    }

    /** Puts every sku the store knows into the product map, then runs onDone. */
    public void queryPrices(String[] skus, Runnable onDone) {
        for (String sku : skus) {
            String price = billing.getPrice(sku);
            if (price != null) {
                controller.productMap.put(sku, new GoogleProduct(price));
                report(l -> l.onShopPriceResult(sku, price));
            }
        }
        App.context().runOnUiThread(onDone);
    }

    public void purchase(String sku) {
        Purchase purchase = billing.launchBillingFlow(sku);
        if (purchase == null)
            report(l -> l.onShopPurchaseResult(sku, "ERROR#" + sku + "#not paid", true, null));
        else
            handlePurchase(purchase);
    }

    /** Purchases paid but not yet consumed (e.g. the app stopped in between) are handled now. */
    public void getPreviousPurchased() {
        for (Purchase purchase : billing.queryPurchases())
            handlePurchase(purchase);
    }

    private void handlePurchase(Purchase p) {
        String sku = p.getSku();
        report(l -> l.onShopPurchaseResult(sku, "OK#" + sku + "#" + p.getOrderId(), false, p));
        billing.consume(p);
        report(l -> l.onShopConsumeResult(sku, "CONSUMEOK#" + sku + "#" + p.getOrderId() + "#" + p.getPurchaseToken() + "#" + p.getOriginalJson(), false));
    }

    private void report(Consumer<IShopListener> call) {
        App.context().runOnUiThread(() -> call.accept(controller.shopListener));
    }
}
