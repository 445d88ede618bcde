/*
 * Stand-in for the MyCard SDK's payment notice: the Observable that carries a PaymentResult.
 */
package mycard.fan.com.fanmycard.util;

import java.util.Observable;

public class PaymentObserver extends Observable {
    private static final PaymentObserver s_instance = new PaymentObserver();

    public static PaymentObserver getInstance() {
        return s_instance;
    }

    public void notifyResult(PaymentResult result) {
        setChanged();
        notifyObservers(result);
    }
}
