/*
 * Immutable description of a credit pack offered in the store. All values are set once through the
 * constructor and read through getters.
 */
package com.caltavex.android.apps.model;

/**
 * A credit pack sold through the Play store under storeCode.
 */
public class CreditStoreItem {
    private final int id;
    private final String storeCode;
    private final int displayOrder;
    private final String imageType;
    private final int actionCredits;
    private final int creditAmount;

    /**
     * The arguments are stored as given without any checks, so a null store code or a negative
     * amount passes straight through to callers.
     */
    public CreditStoreItem(int id, String storeCode, int displayOrder, String imageType, int actionCredits, int creditAmount) {
        this.id = id;
        this.storeCode = storeCode;
        this.displayOrder = displayOrder;
        this.imageType = imageType;
        this.actionCredits = actionCredits;
        this.creditAmount = creditAmount;
    }

    public int getId() { return id; }
    public String getStoreCode() { return storeCode; }
    public int getDisplayOrder() { return displayOrder; }
    public String getImageType() { return imageType; }
    public int getActionCredits() { return actionCredits; }
    public int getCreditAmount() { return creditAmount; }
}
