/*
 * Each test drives billing through JniBridge messages or direct parse calls and reads its answers
 * from the recorded native messages. The test acts as the store by reading the purchase intent and
 * answering it with signed data. init sends the generated public key with a sku list, answerStore
 * returns a result for the store intent, and sign makes the signature that billing must verify.
 */
package com.renmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.ShadowJniBridge;
import com.renmetra.targeted.GooglePlayBilling;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowActivity;

/**
 * The test plays the store with its own key pair. Billing keeps its state from test to test, so
 * they run in name order and the init without skus, which leaves billing unavailable, comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GooglePlayBillingTest extends GameTestCase {
    private static final String INIT_FINISHED = "on_google_iab_init_finished";
    private static final String PURCHASE_FINISHED = "on_google_iab_purchase_finished";
    /**
     * Generated once and kept for the whole class, so every init sends the same public key that
     * sign's signatures match.
     */
    private static KeyPair s_storeKeys = null;

    @Test
    public void a_purchaseBeforeInitFails() throws Exception {
        startGame();
        JniBridge.postUiMessage("{\"opr\":\"google_iab_purchase\",\"sku\":\"coins_100\",\"extraData\":\"order-0\"}");
        JSONObject purchase = awaitGlMessage(PURCHASE_FINISHED);
        assertFalse(purchase.getBoolean("isSuccess"));
        assertEquals("Google Play billing must be initialized first.", purchase.getString("message"));
    }

    @Test
    public void b_initAnswersSkuDetailsAndQueriesAgain() throws Exception {
        startGame();
        // The answer maps each sku to its details, keyed by sku.
        JSONObject details = init("[\"coins_100\",\"coins_500\"]").getJSONObject("skuDetails");
        assertEquals("coins_100", details.getJSONObject("coins_100").getString("productId"));
        assertEquals("inapp", details.getJSONObject("coins_500").getString("type"));

        ShadowJniBridge.s_glMessages.clear();
        // A second init with a new list is answered too, with details for the new sku.
        assertTrue(init("[\"coins_900\"]").getJSONObject("skuDetails").has("coins_900"));
    }

    @Test
    public void c_signedPurchaseIsConsumedAndReported() throws Exception {
        startGame();
        init("[\"coins_100\"]");
        JniBridge.postUiMessage("{\"opr\":\"google_iab_purchase\",\"sku\":\"coins_100\",\"extraData\":\"order-1\"}");
        // The store screen is a started-for-result intent carrying the sku and the order's
        // extraData as developerPayload.
        ShadowActivity.IntentForResult store = awaitStoreScreen();
        assertEquals("coins_100", store.intent.getStringExtra("sku"));
        assertEquals("order-1", store.intent.getStringExtra("developerPayload"));

        String purchaseJson = "{\"productId\":\"coins_100\",\"developerPayload\":\"order-1\",\"purchaseToken\":\"t1\"}";
        String signature = sign(purchaseJson);
        // RESULT_OK with data signed by the test's private key passes the check, and the answer
        // echoes the purchase JSON and signature unchanged.
        answerStore(store, Activity.RESULT_OK, purchaseJson, signature);
        JSONObject purchase = awaitGlMessage(PURCHASE_FINISHED);
        assertTrue(purchase.getBoolean("isSuccess"));
        assertEquals(purchaseJson, purchase.getString("originalJson"));
        assertEquals(signature, purchase.getString("signature"));
    }

    @Test
    public void d_secondOrderCancelledOrBadSignatureFail() throws Exception {
        startGame();
        init("[\"coins_100\"]");
        // Direct parse calls on the test thread make both orders arrive before any store result,
        // so the second finds the first still open.
        GooglePlayBilling.parse(new JniBridgeParameter("{\"opr\":\"google_iab_purchase\",\"sku\":\"coins_100\",\"extraData\":\"order-2\"}"));
        GooglePlayBilling.parse(new JniBridgeParameter("{\"opr\":\"google_iab_purchase\",\"sku\":\"coins_500\",\"extraData\":\"order-3\"}"));
        assertFailedPurchase("Another order is being processed.");

        // The still-open first order is then cancelled at the store screen.
        answerStore(awaitStoreScreen(), Activity.RESULT_CANCELED, null, null);
        assertFailedPurchase("User canceled.");

        JniBridge.postUiMessage("{\"opr\":\"google_iab_purchase\",\"sku\":\"coins_100\",\"extraData\":\"order-4\"}");
        String purchaseJson = "{\"productId\":\"coins_100\",\"developerPayload\":\"order-4\"}";
        // The signature covers JSON with order-5 while the data says order-4, so verification
        // fails.
        answerStore(awaitStoreScreen(), Activity.RESULT_OK, purchaseJson, sign(purchaseJson.replace("order-4", "order-5")));
        assertFailedPurchase("Signature verification failed.");
    }

    @Test
    public void e_initWithoutSkusFails() throws Exception {
        startGame();
        // An empty sku list makes init fail; by name order this runs last, after the tests that
        // need billing available.
        JSONObject init = init("[]");
        assertFalse(init.getBoolean("isSuccess"));
        assertEquals("Google service not available.", init.getString("message"));
    }

    private JSONObject init(String skus) throws Exception {
        if (s_storeKeys == null) {
            s_storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        String publicKey = Base64.getEncoder().encodeToString(s_storeKeys.getPublic().getEncoded());
        // The key goes as a two-string array split at character 100, so init also covers a key
        // sent in pieces.
        JniBridge.postUiMessage("{\"opr\":\"google_iab_init\",\"skus\":" + skus + ",\"publicKey\":[\""
                + publicKey.substring(0, 100) + "\",\"" + publicKey.substring(100) + "\"]}");
        JSONObject init = awaitGlMessage(INIT_FINISHED);
        // Cleared after reading so later awaits only see answers to what follows.
        ShadowJniBridge.s_glMessages.clear();
        return init;
    }

    private static String sign(String purchaseJson) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded: the signature form billing must accept
        // for test c to pass.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(s_storeKeys.getPrivate());
        signer.update(purchaseJson.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private ShadowActivity.IntentForResult awaitStoreScreen() throws Exception {
        return await(new Callable<ShadowActivity.IntentForResult>() {
            @Override
            public ShadowActivity.IntentForResult call() {
                // Null until billing starts an activity for result; each call removes the intent
                // it returns, so one store screen is read only once.
                return shadowOf(m_activity).getNextStartedActivityForResult();
            }
        });
    }

    private void answerStore(ShadowActivity.IntentForResult store, int resultCode, String purchaseJson, String signature) {
        Intent data = new Intent();
        data.putExtra("INAPP_PURCHASE_DATA", purchaseJson);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        // Gives the activity the result for that intent, as the store would; the two extras carry
        // the purchase data and the signature.
        shadowOf(m_activity).receiveResult(store.intent, resultCode, data);
    }

    private void assertFailedPurchase(String message) throws Exception {
        JSONObject purchase = awaitGlMessage(PURCHASE_FINISHED);
        assertFalse(purchase.getBoolean("isSuccess"));
        assertEquals(message, purchase.getString("message"));
        ShadowJniBridge.s_glMessages.clear();
    }
}
