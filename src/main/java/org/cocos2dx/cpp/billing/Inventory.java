/*
 * Holds the verified owned purchases keyed by SKU; IabHelper's inventory query fills it, and
 * callers read it by SKU or as a list.
 */
package org.cocos2dx.cpp.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reports as owned, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        // A second purchase of the same SKU replaces the first and keeps that SKU's original place
        // in the order.
        purchases.put(purchase.getSku(), purchase);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
