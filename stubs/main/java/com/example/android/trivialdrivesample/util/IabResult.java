/*
 * Stand-in for the billing helper's result: a response code (0 is success) and a message.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {
    public IabResult(int response, String message) {
        m_response = response;
        // The message is kept exactly as given, while the real class appends the response
        // description to it.
        m_message = message;
    }

    public boolean isSuccess() {
        return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return m_message;
    }

    private final int m_response;
    private final String m_message;
}
