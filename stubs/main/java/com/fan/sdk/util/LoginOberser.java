/*
 * Stand-in for FanSDK's login notice: the result of a login and the Observable that carries it.
 */
package com.fan.sdk.util;

import java.util.Observable;

public class LoginOberser {

    public static class LoginResult {
        /**
         * A null account is a failed login.
         */
        public LoginResult(Account account, String errorMsg) {
            m_account = account;
            m_errorMsg = errorMsg;
        }

        public boolean isLoginSuccess() {
            return m_account != null;
        }

        public Account getLoginAccount() {
            return m_account;
        }

        public String getErrorMsg() {
            return m_errorMsg;
        }

        private final Account m_account;
        private final String m_errorMsg;
    }

    public static class LoginResultNotify extends Observable {
        private static final LoginResultNotify s_instance = new LoginResultNotify();

        public static LoginResultNotify getInstance() {
            return s_instance;
        }

        public void notifyResult(LoginResult result) {
            setChanged();
            notifyObservers(result);
        }
    }
}
