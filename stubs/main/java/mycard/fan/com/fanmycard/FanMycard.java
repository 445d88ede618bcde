/*
 * Stand-in for the publisher's MyCard payment screen (a payment service no registry serves, and
 * MyCard can't be reached here). It answers unpaid: on start it reports a failed payment and
 * finishes.
 */
package mycard.fan.com.fanmycard;

import android.app.Activity;
import android.os.Bundle;

import java.util.Observer;

import mycard.fan.com.fanmycard.util.PaymentObserver;
import mycard.fan.com.fanmycard.util.PaymentResult;

public class FanMycard extends Activity {

    public static void setObserver(Observer observer) {
        PaymentObserver.getInstance().addObserver(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userid = getIntent().getStringExtra("userid");
        String serverid = getIntent().getStringExtra("serverid");
        String message;
        if (userid == null || userid.isEmpty()) {
            message = "Missing userid.";
        } else if (serverid == null || serverid.isEmpty()) {
            message = "Missing serverid.";
        } else {
            message = "MyCard can't be reached: order of " + getIntent().getStringExtra("productid") + " for " + userid + " not paid.";
        }
        PaymentObserver.getInstance().notifyResult(new PaymentResult(false, message));
        finish();
    }
}
