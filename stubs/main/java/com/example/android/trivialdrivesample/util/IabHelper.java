/*
 * Stand-in for the Google Play in-app billing helper (sample code that no registry serves; the
 * store's billing service is not on these machines). It answers unpaid: nothing is bought unless a
 * purchase result, signed with the key given to the constructor, comes back from the purchase
 * screen through handleActivityResult.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        m_publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        m_debugLog = enable;
        m_debugTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Calls the listener at once on the caller's thread with success; the real helper first
        // binds to the Play billing service and reports when that connection is made.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        // Owned items come only from purchases that went through handleActivityResult on this same
        // helper, so a new helper starts with none; the real helper asks the billing service.
        inventory.m_purchases.putAll(m_owned);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                // These details hold only the sku, with no price or title, unlike the real ones,
                // which come from the store.
                inventory.m_skuDetails.put(sku, new SkuDetails(sku));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase screen for " + sku);
        m_requestCode = requestCode;
        m_purchaseListener = listener;
        // Starts an activity by plain action, unlike the real helper, which gets a buy intent from
        // the billing service and starts it with startIntentSenderForResult.
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != m_requestCode || m_purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_purchaseListener;
        m_purchaseListener = null;
        String purchaseData = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                Purchase purchase = new Purchase(purchaseData, signature);
                m_owned.put(purchase.getSku(), purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception Ex) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consuming only removes the sku from this helper's map; the real helper asks the billing
        // service.
        final boolean owned = (m_owned.remove(purchase.getSku()) != null);
        post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(IABHELPER_MISSING_TOKEN, "Item not owned: " + purchase.getSku()));
                }
            }
        });
    }

    /**
     * SHA1withRSA over the purchase JSON, with the X.509 public key given in base64.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception Ex) {
            logDebug("verifyPurchase: " + Ex);
            return false;
        }
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void logDebug(String message) {
        if (m_debugLog) {
            Log.d(m_debugTag, message);
        }
    }

    private final String m_publicKey;
    /**
     * Purchases owned and not yet consumed; used on the UI thread only.
     */
    private final Map<String, Purchase> m_owned = new HashMap<String, Purchase>();
    private boolean m_debugLog = false;
    private String m_debugTag = "IabHelper";
    private int m_requestCode = -1;
    private OnIabPurchaseFinishedListener m_purchaseListener = null;
}
