package framework.client;

/** A product of the store with its localized, formatted price. */
public class GoogleProduct {
    public String price;

    public GoogleProduct(String price) {
        this.price = price;
    }
}
