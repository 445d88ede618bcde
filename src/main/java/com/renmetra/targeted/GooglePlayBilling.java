/*
 * Bridges the game's native side to Google Play in-app billing through IabHelper. parse receives
 * JniBridge messages and starts work on the helper, and every outcome goes back to native code
 * through JniBridge.postGlMessage. Initialization runs helper setup, then an inventory query over
 * the received SKU list that fills detailsOfAllSkus, sets iabAvailable and consumes any SKU the
 * user already owns. A purchase first queries inventory for its SKU: an unowned SKU starts the
 * purchase flow, an owned one is consumed, and only a successful consume reports the purchase as
 * successful. All state is static and shared by the listeners, and the activity must pass its
 * results to handleActivityResult for a purchase flow to finish.
 */
package com.renmetra.targeted;

import android.content.Intent;
import android.util.Log;

import com.renmetra.shared.EasyToast;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

final public class GooglePlayBilling {
    final private static String TAG = "GooglePlayBilling";
    /**
     * Request code given to launchPurchaseFlow; the helper matches it when the activity result
     * comes back through handleActivityResult.
     */
    final private static int RC_REQUEST = 10001;
    final private static int SKU_LIST_MAX_LENGTH = 20;
    final private static String OPR_GOOGLE_PLAY_BILLING_INIT = "google_iab_init";
    final private static String OPR_GOOGLE_PLAY_BILLING_PURCHASE = "google_iab_purchase";
    /**
     * init creates this only while it is null, and nothing here sets it back to null, so one
     * helper serves every later init and purchase.
     */
    private static IabHelper iabHelper = null;
    /**
     * SKU list from the latest init message; the setup callback and the init inventory listener
     * read it when they run, not when the message arrived.
     */
    private static String skus[] = null;
    /**
     * Maps each SKU to the JSON of its details; entries are only added or overwritten by SKU,
     * never removed, so repeated inits accumulate.
     */
    private static JSONObject detailsOfAllSkus = new JSONObject();
    /**
     * True only after an init inventory query succeeds with a non-empty SKU list; any setup or
     * query failure sets it back to false, and parse reads it to choose between re-query, setup
     * and rejection.
     */
    private static volatile boolean iabAvailable = false;
    /**
     * Non-null only while a purchase inventory query is pending; the purchase listener clears it
     * first, so the one-at-a-time check covers that query but not the purchase flow or consume
     * that follow.
     */
    private static volatile String skuToPurchase = null;
    /**
     * Passed as the last argument of launchPurchaseFlow for the pending SKU; set and cleared
     * together with skuToPurchase.
     */
    private static String extraData = null;

    /**
     * Returns true for the init and purchase opr values and false for anything else; every result
     * arrives later through the posted messages, not through this return value.
     */
    public static boolean parse(JniBridgeParameter messageParameter) {
        boolean isValidMessage = false;
        String opr = messageParameter.getStringForKey("opr");
        if (opr.equals(OPR_GOOGLE_PLAY_BILLING_INIT)) {
            isValidMessage = true;
            // Once billing is available, a new init skips setup and the key and only re-queries
            // inventory with the new SKU list.
            if (iabAvailable) {
                skus = messageParameter.getStringArrayForKey("skus");
                if (GlobalVariables.debuggable) {
                    Log.w(TAG, "skus.length: " + skus.length);
                }
                ArrayList<String> additionalSkuListForSkuDetails = new ArrayList<String>();
                int additionalSkuListLength = skus.length;
                for (int i = 0; i < additionalSkuListLength; i++) {
                    additionalSkuListForSkuDetails.add(skus[i]);
                }
                iabHelper.queryInventoryAsync(true, additionalSkuListForSkuDetails, queryInventoryFinishedListenerInit);
            } else {
                // The key arrives as an array of pieces joined in order, so ["AB", "CD"] becomes
                // "ABCD". If a helper already exists but billing is not yet available, init does
                // nothing, and only the replaced skus take effect when the pending setup callback
                // runs.
                String fullEncodedPublicKey = "";
                String encodedPublicKey[] = messageParameter.getStringArrayForKey("publicKey");
                skus = messageParameter.getStringArrayForKey("skus");
                if (GlobalVariables.debuggable) {
                    Log.w(TAG, "publicKey.length: " + encodedPublicKey.length);
                    Log.w(TAG, "skus.length: " + skus.length);
                }
                for (String encodedPublicKeySubString : encodedPublicKey) {
                    fullEncodedPublicKey += encodedPublicKeySubString;
                }
                init(fullEncodedPublicKey);
            }
        } else if (opr.equals(OPR_GOOGLE_PLAY_BILLING_PURCHASE)) {
            isValidMessage = true;
            String currentProduct = messageParameter.getStringForKey("sku");
            String extraDataOfCurrentProduct = messageParameter.getStringForKey("extraData");
            // A second purchase while one is pending is reported as failed under its own SKU; the
            // pending purchase's fields stay untouched.
            if (skuToPurchase != null) {
                postPurchaseFailedResultMessage(currentProduct, "Another order is being processed.");
                EasyToast.show("Another order is being processed.");
            }
            else if (iabAvailable) {
                // Recorded before the async query because queryInventoryFinishedListenerPurchase
                // reads the SKU and payload from these fields, not from its arguments.
                skuToPurchase = currentProduct;
                extraData = extraDataOfCurrentProduct;
                String skuArray[] = {currentProduct};
                iabHelper.queryInventoryAsync(true, Arrays.asList(skuArray), queryInventoryFinishedListenerPurchase);
            } else {
                postPurchaseFailedResultMessage(currentProduct, "Google Play billing must be initialized first.");
                EasyToast.show("Google Play billing must be initialized first.");
                skuToPurchase = null;
                extraData = null;
            }
        }
        return isValidMessage;
    }

    /**
     * Returns true only when a helper exists and claims the result; with no helper, or when it
     * throws (the exception is logged), this returns false so the caller can handle the result
     * elsewhere.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        try {
            if (iabHelper != null) {
                Log.w(TAG, "iabHelper.handleActivityResult");
                handled = iabHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getLocalizedMessage());
        }
        return handled;
    }

    /**
     * Needs GlobalVariables.currentGameActivity; when it is null, or a helper already exists,
     * nothing is created and no init result message is posted.
     */
    private static void init(String fullEncodedPublicKey) {
        final Cocos2dxActivity currentGameActivity = GlobalVariables.currentGameActivity;
        if (iabHelper == null && currentGameActivity != null) {
            if (GlobalVariables.debuggable) {
                Log.w(TAG, "publicKey: " + fullEncodedPublicKey);
            }
            iabHelper = new IabHelper(currentGameActivity, fullEncodedPublicKey);
            iabHelper.enableDebugLogging(GlobalVariables.debuggable, TAG);
            // Setup completes asynchronously in onIabSetupFinishedListener, which continues
            // initialization.
            iabHelper.startSetup(onIabSetupFinishedListener);
        }
    }

    /**
     * Sends every detail gathered so far, including SKUs from earlier inits, under skuDetails.
     */
    private static void postInitSuccessResultMessage() {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", "on_google_iab_init_finished");
        messageParameter.setValueForKey("isSuccess", true);
        messageParameter.setValueForKey("skuDetails", detailsOfAllSkus);
        JniBridge.postGlMessage(messageParameter);
    }

    /**
     * The message key is added only when errorMessage is non-null, so native code must allow for
     * it to be absent.
     */
    private static void postInitFailedResultMessage(String errorMessage) {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", "on_google_iab_init_finished");
        messageParameter.setValueForKey("isSuccess", false);
        if (errorMessage != null) {
            messageParameter.setValueForKey("message", errorMessage);
        }
        JniBridge.postGlMessage(messageParameter);
    }

    /**
     * Called only after a successful consume; originalJson and signature come from the consumed
     * Purchase.
     */
    private static void postPurchaseSuccessResultMessage(String sku, String originalJson, String signature) {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", "on_google_iab_purchase_finished");
        messageParameter.setValueForKey("sku", sku);
        messageParameter.setValueForKey("isSuccess", true);
        messageParameter.setValueForKey("originalJson", originalJson);
        messageParameter.setValueForKey("signature", signature);
        JniBridge.postGlMessage(messageParameter);
    }

    /**
     * Takes an empty productId from the purchase callback when the SKU is unknown; as with init
     * failures, the message key is omitted when the error is null.
     */
    private static void postPurchaseFailedResultMessage(String productId, String errorMessage) {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", "on_google_iab_purchase_finished");
        messageParameter.setValueForKey("sku", productId);
        messageParameter.setValueForKey("isSuccess", false);
        if (errorMessage != null) {
            messageParameter.setValueForKey("message", errorMessage);
        }
        JniBridge.postGlMessage(messageParameter);
    }

    /**
     * Returns false only for a null purchase; any non-null purchase passes, and its payload is
     * logged only in debuggable builds. All three consume paths are gated by this result.
     */
    private static boolean verifyDeveloperPayload(Purchase purchase) {
        boolean result = false;

        if (purchase == null) {
            return result;
        }

        if (GlobalVariables.debuggable) {
            Log.e(TAG, "purchase.getDeveloperPayload(): " + purchase.getDeveloperPayload());
        }

        result = true;

        return result;
    }

    /**
     * On success the inventory query is posted to the UI thread and uses skus as they are then; on
     * failure init is reported as failed and the error is shown as a toast.
     */
    final private static IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess()) {
                Log.d(TAG, "初始化成功。");
                GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> additionalSkuListForSkuDetails = new ArrayList<String>();
                        int additionalSkuListLength = skus.length;
                        for (int i = 0; i < additionalSkuListLength; i++) {
                            additionalSkuListForSkuDetails.add(skus[i]);
                        }
                        iabHelper.queryInventoryAsync(true, additionalSkuListForSkuDetails, queryInventoryFinishedListenerInit);
                    }
                });
            } else {
                Log.e(TAG, "初始化失败。");
                iabAvailable = false;
                postInitFailedResultMessage(result.getMessage());
                EasyToast.show(result.getMessage());
            }
        }
    };

    /**
     * Completes initialization: a failed query or an empty SKU list reports init failure;
     * otherwise details are stored, billing is marked available and already-owned SKUs are
     * consumed.
     */
    final private static IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListenerInit = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "查询库存失败。");
                iabAvailable = false;
                postInitFailedResultMessage(result.getMessage());
                EasyToast.show(result.getMessage());
            } else {
                Log.d(TAG, "查询库存成功。");
                // A successful query over zero SKUs still counts as failure, with a fixed message
                // and no toast.
                if (skus.length < 1) {
                    Log.e(TAG, "SKU列表为空。");
                    iabAvailable = false;
                    postInitFailedResultMessage("Google service not available.");
                }
                else {
                    for (String sku : skus) {
                        // Errors are caught per SKU, so one SKU whose details fail to parse is
                        // logged and skipped without failing init.
                        try {
                            Log.d(TAG, sku);
                            SkuDetails skuDetails = inventory.getSkuDetails(sku);
                            if (skuDetails != null) {
                                String detailsOfCurrentSku = skuDetails.toString();
                                detailsOfAllSkus.put(sku, new JSONObject(detailsOfCurrentSku));
                            }
                        } catch (Exception exception) {
                            Log.e(TAG, exception.getMessage());
                        }
                    }
                    // Set before the success message so a purchase sent in response to that
                    // message passes the iabAvailable check.
                    iabAvailable = true;
                    postInitSuccessResultMessage();
                    // Each owned SKU is consumed, and its consume callback posts a purchase
                    // success message, so a purchase left unconsumed earlier is reported to native
                    // code after init.
                    for (String sku : skus) {
                        final Purchase purchase = inventory.getPurchase(sku);
                        if (purchase != null && verifyDeveloperPayload(purchase)) {
                            GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iabHelper.consumeAsync(purchase, onConsumeFinishedListener);
                                    } catch (Exception exception) {
                                        Log.e(TAG, exception.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Second step of a purchase: decides between buying and consuming the SKU recorded in
     * skuToPurchase.
     */
    final private static IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListenerPurchase = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Copies and clears the pending fields before anything else, so a new purchase message
            // is accepted from this point on.
            final String sku = skuToPurchase;
            final String extraDataOfCurrentProduct = extraData;
            skuToPurchase = null;
            extraData = null;
            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "查询库存失败。");
                postPurchaseFailedResultMessage(sku, result.getMessage());
                EasyToast.show(result.getMessage());
            } else {
                Log.d(TAG, "查询库存成功。");
                final Purchase purchase = inventory.getPurchase(sku);
                // Not owned: the purchase flow is launched on the UI thread, and an exception
                // while launching is reported as a purchase failure.
                if (purchase == null) {
                    Log.d(TAG, "没有库存。");
                    GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                iabHelper.launchPurchaseFlow(GlobalVariables.currentGameActivity, sku, RC_REQUEST, onIabPurchaseFinishedListener, extraDataOfCurrentProduct);
                            } catch (Exception exception) {
                                String errorMessage = exception.getMessage();
                                Log.e(TAG, errorMessage);
                                postPurchaseFailedResultMessage(sku, errorMessage);
                                EasyToast.show(errorMessage);
                            }
                        }
                    });
                } else if (verifyDeveloperPayload(purchase)) {
                    Log.e(TAG, "有库存。");
                    GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                iabHelper.consumeAsync(purchase, onConsumeFinishedListener);
                            } catch (Exception exception) {
                                Log.e(TAG, exception.getMessage());
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "有假库存。");
                }
            }
        }
    };

    // Callback for when a purchase is finished
    final private static IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the purchase flow's end: failures are posted with the purchase's SKU, or an
        // empty SKU when result or purchase is null; success starts a consume on the UI thread and
        // posts nothing yet.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                if (result != null && purchase != null) {
                    final String sku = purchase.getSku();
                    final Purchase currentPurchase = purchase;
                    if (result.isFailure()) {
                        Log.e(TAG, "购买失败。");
                        postPurchaseFailedResultMessage(sku, result.getMessage());
                        EasyToast.show(result.getMessage());
                    }
                    else if (currentPurchase == null) {
                        Log.e(TAG, "购买失败。");
                        postPurchaseFailedResultMessage(sku, result.getMessage());
                        EasyToast.show(result.getMessage());
                    }
                    else if (verifyDeveloperPayload(currentPurchase)) {
                        Log.d(TAG, "购买成功。");
                        GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iabHelper.consumeAsync(currentPurchase, onConsumeFinishedListener);
                            }
                        });
                    }
                } else {
                    Log.e(TAG, "购买失败。");
                    postPurchaseFailedResultMessage("", result.getMessage());
                    EasyToast.show(result.getMessage());
                }
            } catch (Exception exception) {
                Log.e(TAG, exception.getLocalizedMessage());
                postPurchaseFailedResultMessage("", exception.getLocalizedMessage());
                EasyToast.show(exception.getLocalizedMessage());
            }
        }
    };

    // Called when consumption is complete
    final private static IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Final step for both restored and new purchases; the SKU comes from the Purchase itself,
        // so it does not depend on the cleared skuToPurchase.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            final String sku = purchase.getSku();
            // Success sends the purchase's original JSON and signature to native code; failure
            // posts the error and shows it as a toast.
            if (result.isSuccess()) {
                Log.d(TAG, "消费成功。");
                postPurchaseSuccessResultMessage(sku, purchase.getOriginalJson(), purchase.getSignature());
                try {
                    detailsOfAllSkus.getJSONObject(sku);
                } catch (Exception exception) {
                    Log.e(TAG, exception.getMessage());
                }
            } else {
                Log.e(TAG, "消费失败。");
                postPurchaseFailedResultMessage(sku, result.getMessage());
                EasyToast.show(result.getMessage());

            }
        }
    };
}
