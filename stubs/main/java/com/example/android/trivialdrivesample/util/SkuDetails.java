/*
 * Stand-in for the billing helper's product details: its JSON names the sku as an in-app product.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONObject;

public class SkuDetails {
    public SkuDetails(String sku) {
        m_sku = sku;
    }

    @Override
    public String toString() {
        // Builds bare JSON here; the real toString returns the stored JSON after a "SkuDetails:"
        // prefix.
        JSONObject json = new JSONObject();
        try {
            json.put("productId", m_sku);
            json.put("type", "inapp");
        } catch (Exception Ex) {
            // put with a String key and value does not fail
        }
        return json.toString();
    }

    private final String m_sku;
}
