/*
 * Each test drives LuckyWings through JniBridge messages and checks what it shows (dialogs,
 * toasts, started activities) and what it reports to the native game. Login goes through the shown
 * AlertDialog; payment starts FanMycard, whose create is run to see its answer, and payment
 * results arrive through PaymentObserver.
 */
package com.renmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.ShadowJniBridge;
import com.renmetra.targeted.LuckyWings;

import java.util.concurrent.Callable;

import mycard.fan.com.fanmycard.FanMycard;
import mycard.fan.com.fanmycard.util.PaymentObserver;
import mycard.fan.com.fanmycard.util.PaymentResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LuckyWingsTest extends GameTestCase {

    @Test
    public void guestLoginIsReportedAndCancelFails() throws Exception {
        startGame();
        AlertDialog dialog = showLoginDialog();
        // The positive button logs in as a guest.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = awaitGlMessage("on_luckywings_login_finished");
        assertTrue(login.getBoolean("isSuccess"));
        assertEquals("GUEST", login.getString("src"));
        assertFalse(login.getString("srcUID").isEmpty());
        // A successful login is also shown to the user as this toast.
        assertEquals("使用者成功登入", ShadowToast.getTextOfLatestToast());

        ShadowJniBridge.s_glMessages.clear();
        showLoginDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second guest login gives the same PUID as the first.
        assertEquals(login.getString("PUID"), awaitGlMessage("on_luckywings_login_finished").getString("PUID"));

        ShadowJniBridge.s_glMessages.clear();
        // Cancelling the dialog instead reports a failure with errMsg set.
        showLoginDialog().cancel();
        JSONObject cancelled = awaitGlMessage("on_luckywings_login_finished");
        assertFalse(cancelled.getBoolean("isSuccess"));
        assertEquals("Login cancelled.", cancelled.getString("errMsg"));
    }

    @Test
    public void paymentScreenAnswersUnpaidAndBothResultsAreReported() throws Exception {
        startGame();
        // price is a JSON number and arrives as an int extra.
        JniBridge.postUiMessage("{\"opr\":\"luckywings_payment\",\"userid\":\"u7\",\"serverid\":\"s1\",\"product\":\"gems_60\",\"price\":150}");
        Intent payment = awaitStartedActivity();
        assertEquals(FanMycard.class.getName(), payment.getComponent().getClassName());
        // gameid comes from the pw_game string resource, not from the message.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.renmetra.doomsday.luckywings.R.string.pw_game), payment.getStringExtra("gameid"));
        assertEquals("u7", payment.getStringExtra("userid"));
        assertEquals("s1", payment.getStringExtra("serverid"));
        assertEquals("gems_60", payment.getStringExtra("productid"));
        assertEquals(150, payment.getIntExtra("price", 0));

        // Creating FanMycard with that intent runs its own handling; under the test it answers
        // with a not-paid toast.
        Robolectric.buildActivity(FanMycard.class, payment).create();
        assertEquals("MyCard can't be reached: order of gems_60 for u7 not paid.", ShadowToast.getTextOfLatestToast());

        JniBridge.postUiMessage("{\"opr\":\"luckywings_payment\",\"serverid\":\"s1\",\"product\":\"monthly\"}");
        Intent unpriced = awaitStartedActivity();
        // Without price, neither productid nor price is put on the intent, even though product is
        // given.
        assertFalse(unpriced.hasExtra("productid") || unpriced.hasExtra("price"));
        Robolectric.buildActivity(FanMycard.class, unpriced).create();
        assertEquals("Missing userid.", ShadowToast.getTextOfLatestToast());
        // The missing-userid toast comes with a failed payment report.
        assertFalse(awaitGlMessage("on_luckywings_payment_finished").getBoolean("isSuccess"));

        ShadowJniBridge.s_glMessages.clear();
        // Notifying PaymentObserver directly reports success, since LuckyWings listens there.
        PaymentObserver.getInstance().notifyResult(new PaymentResult(true, ""));
        assertTrue(awaitGlMessage("on_luckywings_payment_finished").getBoolean("isSuccess"));
    }

    @Test
    public void iapInitIsTakenAsAValidMessage() {
        startGame();
        // parse returns true for luckywings_iap_init, meaning LuckyWings takes the message.
        assertTrue(LuckyWings.getInstance().parse(new JniBridgeParameter("{\"opr\":\"luckywings_iap_init\",\"skus\":[\"gems_60\"]}")));
    }

    private AlertDialog showLoginDialog() throws Exception {
        // Each call posts a new login request and waits for its dialog.
        JniBridge.postUiMessage("{\"opr\":\"luckywings_login\"}");
        return (AlertDialog) awaitShownDialog();
    }

    private Intent awaitStartedActivity() throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(m_activity).getNextStartedActivity();
            }
        });
    }
}
