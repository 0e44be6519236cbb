/*
 * Immutable sale entry whose fields come only from the constructor.
 */
package com.caltavex.android.apps.model;

/**
 * One puzzle level on sale: its item type, button position, level text and price.
 */
public class StoreItem {
    private final int itemTypeId;
    private final int displayOrder;
    private final String displayValue;
    private final int creditPrice;

    /**
     * Nothing is validated. Price, order and text are kept exactly as passed, so code sorting by
     * displayOrder or charging creditPrice sees those values unchanged.
     */
    public StoreItem(int itemTypeId, int displayOrder, String displayValue, int creditPrice) {
        this.itemTypeId = itemTypeId;
        this.displayOrder = displayOrder;
        this.displayValue = displayValue;
        this.creditPrice = creditPrice;
    }

    public int getItemTypeId() { return itemTypeId; }
    public int getDisplayOrder() { return displayOrder; }
    public String getDisplayValue() { return displayValue; }
    public int getCreditPrice() { return creditPrice; }
}
