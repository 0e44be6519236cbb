/*
 * Maps item type ids to available counts. A type that was never set reads as 0, and setting it
 * again overwrites the previous count.
 */
package com.caltavex.android.apps.model;

import java.util.HashMap;

/**
 * Number of puzzles available per item type.
 */
public class StockSet {
    private final HashMap<Integer, Integer> counts = new HashMap<>();

    public int getStockCountForItemType(int itemTypeId) {
        Integer count = counts.get(itemTypeId);
        return count == null ? 0 : count;
    }

    public void setStockCountForItemType(int itemTypeId, int count) {
        counts.put(itemTypeId, count);
    }
}
