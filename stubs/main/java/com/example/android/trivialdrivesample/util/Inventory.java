/*
 * Stand-in for the billing helper's inventory: the purchases owned and not yet consumed, and the
 * details of the skus asked for.
 */
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        return m_skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return m_purchases.get(sku);
    }

    final Map<String, SkuDetails> m_skuDetails = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();
}
