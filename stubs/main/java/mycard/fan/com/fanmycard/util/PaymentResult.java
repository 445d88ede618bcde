/*
 * Stand-in for the MyCard SDK's payment result: paid or not, and why not.
 */
package mycard.fan.com.fanmycard.util;

public class PaymentResult {
    public PaymentResult(boolean result, String errorMsg) {
        m_result = result;
        m_errorMsg = errorMsg;
    }

    public boolean isResult() {
        return m_result;
    }

    public String getErrorMsg() {
        return m_errorMsg;
    }

    private final boolean m_result;
    private final String m_errorMsg;
}
