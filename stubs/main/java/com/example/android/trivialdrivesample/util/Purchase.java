/*
 * Stand-in for the billing helper's purchase: read from the purchase JSON the store signed.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * Reads only productId and developerPayload, unlike the real class, which also reads the
     * order, state and token.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        m_sku = json.getString("productId");
        m_developerPayload = json.optString("developerPayload");
        m_originalJson = jsonPurchaseInfo;
        m_signature = signature;
    }

    public String getSku() {
        return m_sku;
    }

    public String getDeveloperPayload() {
        return m_developerPayload;
    }

    public String getOriginalJson() {
        return m_originalJson;
    }

    public String getSignature() {
        return m_signature;
    }

    private final String m_sku;
    private final String m_developerPayload;
    private final String m_originalJson;
    private final String m_signature;
}
