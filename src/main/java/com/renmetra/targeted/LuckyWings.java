/*
 * Connects the game's native side to FanSDK login and to the FanMycard payment activity. parse
 * dispatches JniBridge messages by opr: login shows the FanSDK start dialog, and payment starts
 * FanMycard with user, server and product extras. doInit must run first, because it sets the
 * activity that login uses and registers GameActivity's instance as the login and payment
 * observer. update turns login and payment results into messages posted through
 * sendLoginFinishedMsg and sendPaymentFinishedMsg and shows any message text as a centered toast.
 * The instance holds no fields of its own, and the activity and dialog are static.
 */
package com.renmetra.targeted;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.renmetra.shared.GameActivity;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.ResourceManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fan.sdk.util.Account;
import com.fan.sdk.util.FanSDK;
import com.fan.sdk.util.LoginOberser.LoginResult;
import com.fan.sdk.util.LoginOberser.LoginResultNotify;

import java.util.Observable;

import mycard.fan.com.fanmycard.FanMycard;
import mycard.fan.com.fanmycard.util.PaymentObserver;
import mycard.fan.com.fanmycard.util.PaymentResult;


public final class LuckyWings {
    private final static String TAG = "LuckyWings";

    private final static String MSG_LUCKYWINGS_LOGIN_FINISHED = "on_luckywings_login_finished";
    private final static String MSG_LUCKYWINGS_PAYMENT_FINISHED = "on_luckywings_payment_finished";

    private final static String OPR_LUCKYWINGS_LOGIN = "luckywings_login";
    private final static String OPR_LUCKYWINGS_PAYMENT = "luckywings_payment";
    private final static String OPR_LUCKYWINGS_IAP_INIT = "luckywings_iap_init";

    /**
     * Set by doInit; login passes it to FanSDK and is null until doInit runs.
     */
    private static AppCompatActivity gameActivity = null;
    /**
     * Holds the most recent start dialog; each login call replaces it.
     */
    private static Dialog _dialog = null;

    private static LuckyWings _instance = null;
    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static LuckyWings getInstance(){
        if(_instance==null){
            _instance = new LuckyWings();
        }
        return _instance;
    }

    /**
     * Returns true for the three known opr values and false otherwise; results come back later as
     * posted messages.
     */
    public boolean parse(JniBridgeParameter messageParameter) {
        boolean isValidMessage = false;
        String opr = messageParameter.getStringForKey("opr");
        Log.w(TAG, "messageParameter.getStringForKey" + opr);
        if (opr.equals(OPR_LUCKYWINGS_IAP_INIT)) {
            String[] skus = messageParameter.getStringArrayForKey("skus");
            iapInit(skus);
            isValidMessage = true;
        } else if (opr.equals(OPR_LUCKYWINGS_LOGIN)) {
            login();
            isValidMessage = true;
        } else if (opr.equals(OPR_LUCKYWINGS_PAYMENT)) {
            String userid = messageParameter.getStringForKey("userid");
            String serverid = messageParameter.getStringForKey("serverid");
            String productid = messageParameter.getStringForKey("product");
            // Read as an int; a price of 0 changes which extras payment sends.
            int price = messageParameter.getIntForKey("price");
            payment( userid, serverid, productid, price);
            isValidMessage = true;
        }

        return isValidMessage;
    }

    /**
     * All SDK calls share one try, so a Throwable from an early call skips the later ones, such as
     * observer registration, and is only printed.
     */
    public void doInit(AppCompatActivity activity) {
        gameActivity = activity;

        try {
            FacebookSdk.sdkInitialize(activity);
            AppEventsLogger.activateApp(GlobalVariables.application);
            FanSDK.init(activity);
            // GameActivity's instance, not this object, is registered to receive login and payment
            // notifications.
            FanSDK.registerOnLoginNotify(GameActivity.getInstance());
            FanMycard.setObserver(GameActivity.getInstance());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void iapInit(String[] skus) {
    }

    /**
     * A failure here is only printed; no login result message is posted, so native code gets no
     * answer.
     */
    private void login() {
        try{
            _dialog = FanSDK.getStartDialog(gameActivity);
            _dialog.show();
        }catch(Throwable tr){
            tr.printStackTrace();
        }
    }


    /**
     * Launches FanMycard from GameActivity's instance with the game ID from the "pw_game" string
     * resource. When price is 0, productid and price are left out, and only game, user and server
     * IDs are sent.
     */
    private void payment(String userid, String serverid, String productid, int price) {
        Intent intent = new Intent(GameActivity.getInstance(), FanMycard.class);
        intent.putExtra("gameid", ResourceManager.getString("pw_game"));
        intent.putExtra("userid", userid);
        intent.putExtra("serverid", serverid);
        if (price != 0) {
            intent.putExtra("productid", productid);
            intent.putExtra("price", price);
        }

        GameActivity.getInstance().startActivity(intent);
    }

    /**
     * Every key is always set; the failure path passes empty strings for the account fields.
     */
    public void sendLoginFinishedMsg(boolean isSuccess, String PUID, String src, String srcUID, String errMsg) {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", MSG_LUCKYWINGS_LOGIN_FINISHED);
        messageParameter.setValueForKey("isSuccess", isSuccess);
        messageParameter.setValueForKey("PUID", PUID);
        messageParameter.setValueForKey("src", src);
        messageParameter.setValueForKey("srcUID", srcUID);
        messageParameter.setValueForKey("errMsg", errMsg);
        JniBridge.postGlMessage(messageParameter);
    }

    /**
     * update always passes an empty jsonStr and code 0, so only isSuccess differs between
     * outcomes.
     */
    public void sendPaymentFinishedMsg(boolean isSuccess, String jsonStr, int code) {
        JniBridgeParameter messageParameter = new JniBridgeParameter();
        messageParameter.setValueForKey("opr", MSG_LUCKYWINGS_PAYMENT_FINISHED);
        messageParameter.setValueForKey("isSuccess", isSuccess);
        messageParameter.setValueForKey("jsonStr", jsonStr);
        messageParameter.setValueForKey("code", code);
        JniBridge.postGlMessage(messageParameter);
    }


    /**
     * Forwarded to FanSDK, which needs the activity result to finish its own login flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FanSDK.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        FanSDK.cleanUp();
    }

    /**
     * Dispatches on the notifier's type. Login data that is not a LoginResult is ignored. A
     * successful login posts the account IDs and calls FanSDK.cleanUp, and a failed one posts the
     * error text. Each toast is shown only when a current game activity exists.
     */
    public void update(Observable observable, Object data) {
        if (observable instanceof LoginResultNotify) {
            //LoginResultNotify會將LoginResult回傳
            if (data != null && data instanceof LoginResult) {

                LoginResult result = (LoginResult) data;
                if (result.isLoginSuccess()) {//使用者成功登入
                    Account account = result.getLoginAccount();
                    String PUID = account.getPUID();					//取得該帳號的PUID
                    String src = account.getSrc().toString();		//取得該帳號的類型，例FB、TWITTER，用戶可由此判斷用戶是以哪種方式登入
                    String srcUID = account.getSrcUID();				//取得之類型的帳號ID，例:FB ID、Twitter ID
                    sendLoginFinishedMsg(true,PUID, src, srcUID, "");
                    final String message = "使用者成功登入";
                    Log.d(getClass().getName(), "使用者成功登入：" + data.toString());
                    // cleanUp runs only after a successful login; the failure path leaves FanSDK
                    // state in place.
                    FanSDK.cleanUp();
                    //執行緒延長執行、顯示Toast訊息
                    if (GlobalVariables.currentGameActivity != null) {
                        GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {


                            @Override
                            public void run() {
                                Toast authToast = Toast.makeText(GlobalVariables.application, message, Toast.LENGTH_SHORT);
                                authToast.setGravity(Gravity.CENTER, 0, 0);
                                authToast.show();
                            }});
                    }
                } else {
                    Log.d(getClass().getName(), "使用者登入失敗：" + "error:%s" + result.getErrorMsg());
                    final String message = result.getErrorMsg();
                    sendLoginFinishedMsg(false,"", "", "", message);
                    //執行緒延長執行、顯示Toast訊息
                    if (GlobalVariables.currentGameActivity != null) {
                        GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast authToast = Toast.makeText(GlobalVariables.application, message, Toast.LENGTH_SHORT);
                                authToast.setGravity(Gravity.CENTER, 0, 0);
                                authToast.show();
                            }});
                    }
                }



            }
        } else if (observable instanceof PaymentObserver) {
            // Data is cast without a type check, so this branch expects a PaymentResult.
            final PaymentResult paymentResult = (PaymentResult) data;

            boolean result = paymentResult.isResult();
            if (result) {
                sendPaymentFinishedMsg(true, "", 0);

            } else {
                // The error text is shown only in the toast; native code gets false with an empty
                // jsonStr and code 0.
                final String message = paymentResult.getErrorMsg();
                sendPaymentFinishedMsg(false, "", 0);
                if (GlobalVariables.currentGameActivity != null) {
                    GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast authToast = Toast.makeText(GlobalVariables.application, message, Toast.LENGTH_SHORT);
                            authToast.setGravity(Gravity.CENTER, 0, 0);
                            authToast.show();
                        }
                    });
                }
            }

        }
    }

}
