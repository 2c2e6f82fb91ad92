/*
 * Wraps the SDK's HTTP and SOAP requests for one Context. Three tracking reports go through
 * AsyncTaskEntry, and their delegates parse a JSON "code" to update saved flags or a static log
 * id. The account, wallet, card and gift-code methods each start an inner AsyncTask on the thread
 * pool. Each task takes its OnRequestListener as its only argument, runs the request in
 * doInBackground, keeps the raw body in its own field and returns the listener, so onPostExecute
 * reports on the UI thread. An app-open report chains into the allow-notification report until
 * that report's flag has been saved.
 */
package com.dalrolia.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dalrolia.sdk.DialogMain;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends tracking reports and account, wallet and gift-code requests. Each request method stores
 * its inputs in fields and starts a task that reads them, so the fields must be set before the
 * task is created.
 */
public class OtherService {

    public OtherService(Context activity){
        mContext = activity;
        // new Handler() binds to the Looper of the thread running the constructor, so the object
        // must be built on a thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    public void gosuTrackingAppOpen(String server_id, String character_id, String character_name){

        // onStart and onFailure are empty, so a failed app-open request is dropped without a
        // callback, a retry or the notification follow-up in onSuccess.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int request_Id) {

            }

            @Override
            public void onFailure(int request_Id, String content_Err) {

            }

            @Override
            public void onSuccess(int request_Id, String content_Res) {
                try {
                    JSONObject content = new JSONObject(content_Res);

                    // The code is sent as a JSON value and read as a string before parsing; for
                    // example {"code":"1"} and {"code":1} both reach the code == 1 branch.
                    int code = Integer.parseInt(content.getString("code"));

                    if (code == 1) {
                        // The returned log id is kept in a static field, so it is shared by every
                        // OtherService instance and replaced on each successful app-open report.
                        GosuSDKConstant.logID = content.getString("data");
                    } else if (code == -200) {
                        // The Context given to the constructor is cast here, so this branch
                        // expects an Activity to have been passed in.
                        final Activity activity = (Activity) mContext;

                        if(activity != null) {
                            // The delegate callback is not assumed to run on the UI thread, so the
                            // floating view removal and the dialog are posted to it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Gosu.mGosu.removeFloatingView();
                                    AlertDialog.Builder alert;
                                    // The dialog uses the device default light theme, and
                                    // setIcon(0) leaves it without an icon.
                                    alert = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    alert.setIcon(0);
                                    // No button is added and cancel is disabled, so the user
                                    // cannot dismiss this dialog with the back key or a button.
                                    alert.setCancelable(false);
                                    // The same checkLanguage() result chooses the title and the
                                    // message: true gives the English pair, false the Vietnamese
                                    // pair.
                                    alert.setTitle(GosuSDKUtils.checkLanguage()?"Warning!":"Thông báo!");
                                    alert.setMessage(GosuSDKUtils.checkLanguage()? GosuSDKConstant.msg_block_en:GosuSDKConstant.msg_block_vi);
                                    alert.show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This check runs after the try block whatever the code was, and even after a JSON
                // error. Because gosuTrackingAllowNotification saves the flag only on code 1,
                // every app-open report retries it until one succeeds.
                if(!GosuSDKUtils.getFlagNotif(mContext))
                    gosuTrackingAllowNotification();
            }
        };

        String rawPost = GosuSDKUtils.getTrackingAppOpenParameter(mContext, server_id, character_id, character_name);
        String url = "https://id.vendor.example/api/appopeninforeport";
        // Request id 0 is used by all three tracking calls, and the delegates ignore the id, so
        // the id does not tell the responses apart.
        new AsyncTaskEntry(delegate).executePost(0, url, rawPost);
    }

    public void gosuTrackingInstallUser(){
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int request_Id) {

            }

            @Override
            public void onFailure(int request_Id, String content_Err) {

            }

            @Override
            public void onSuccess(int request_Id, String content_Res) {
                // The raw install response is written to logcat before parsing.
                Log.d("TrackingInstallUser", content_Res);

                try {
                    JSONObject content = new JSONObject(content_Res);
                    int code = Integer.parseInt(content.getString("code"));

                    if (code == 1) {
                        // Only code 1 saves the installed flag; any other code or a parse error
                        // leaves the stored value unchanged.
                        GosuSDKUtils.saveFlagInstalled(mContext, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String rawPost = GosuSDKUtils.getTrackingInstallUserParameter(mContext);
        String url = "https://id.vendor.example/api/installationuser";
        new AsyncTaskEntry(delegate).executePost(0, url, rawPost);
    }

    public void gosuTrackingAllowNotification(){
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int request_Id) {

            }

            @Override
            public void onFailure(int request_Id, String content_Err) {

            }

            @Override
            public void onSuccess(int request_Id, String content_Res) {
                try {
                    JSONObject content = new JSONObject(content_Res);
                    int code = Integer.parseInt(content.getString("code"));

                    if (code == 1) {
                        // Saving this flag is what stops gosuTrackingAppOpen from sending this
                        // report again on later app-open successes.
                        GosuSDKUtils.saveFlagNotif(mContext,true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String rawPost = GosuSDKUtils.getTrackingAllowNotiParameter(mContext);
        String url = "https://id.vendor.example/api/gamerallownotification";
        new AsyncTaskEntry(delegate).executePost(0, url, rawPost);
    }

    private DialogMain mDialogMain;

    private static final int PROTOCOL_VERSION = 20150314;
    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.katana.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID = "com.facebook.katana.extra.APPLICATION_ID";
    private Context mContext;
    private Handler mHandler;
    /**
     * amount and CardType are read by WalletATMChargeAsyncTask in doInBackground, so they must
     * hold the intended values before that task runs.
     */
    public String orderid, amount, transid;
    private static final String TAG = "PaymentActivity";
    private String AppotaCardVendor, Appota_CardCode, Appota_CardSerial;
    private String linkusername, linkpassword;
    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
    String[] permissions = new String[]{"public_profile," +
            "email"
    };


    public interface OnRequestListener {
        void onRequestSuccessful(String result);

        void onRequestFailed();
    }

    public interface OnLoginFBListener {
        void onLoginSuccessful(String result);

        void onLoginFailed();
    }

    /*
     * function call api send phonenumber
     */
    private String phonenumber;

    /**
     * The number is kept in a field, and SendPhoneNumberAsyncTask copies it in its field
     * initializer while the task is being constructed.
     */
    public void SendPhoneNumber(String phone_number, OnRequestListener listener) {
        this.phonenumber = phone_number;
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside the other tasks
        // instead of waiting in the serial default queue of AsyncTask.execute.
        new SendPhoneNumberAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    /*
     * function call api verify phonenumber
     */

    private String OTPCode;

    /**
     * The phone number and OTP are kept in fields shared with SendPhoneNumber; each task copies
     * them when it is created, so a later call does not change what an earlier task sends.
     */
    public void SendOTPCode(String otp_code, String phone_number, OnRequestListener listener) {
        this.phonenumber = phone_number;
        this.OTPCode = otp_code;
        new VerifyOTPAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    /**
     * Unlike the other request methods, this one reports through onRequestSuccessful on every
     * path, with the balance string or "0".
     */
    public void GetWalletInfor(OnRequestListener imlListener) {
        new GetWalletInforAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imlListener);
    }

    /**
     * The card list request is keyed by GosuSDKConstant.game_id instead of a username.
     */
    public void GetCardTelco(OnRequestListener imlListener) {
        new GetCardListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imlListener);
    }

    private String usernameRecovery;

    public void GetSmsStatus(String username, OnRequestListener listener) {
        // CheckSmsStatusAsyncTask copies this field when it is constructed on the next line.
        usernameRecovery = username;
        new CheckSmsStatusAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    private String CardPIN;
    private String CardSerial;
    private String CardType;

    /**
     * The card fields are not copied by WalletChargeAsyncTask; it reads CardType, CardSerial and
     * CardPIN from this instance when doInBackground runs.
     */
    public void WalletRecharge(String cardtype, String cardpin, String cardserial, OnRequestListener imlListener) {
        CardType = cardtype;
        CardPIN = cardpin;
        CardSerial = cardserial;
        new WalletChargeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imlListener);
    }

    private String passRecovery, OTPRecovery;

    /**
     * usernameRecovery is shared with GetSmsStatus; each task copies it when it is created, so
     * each sends the username of its own call.
     */
    public void RecoveryPass(String username, String newPass, String codeRecover, OnRequestListener listener) {
        usernameRecovery = username;
        passRecovery = newPass;
        OTPRecovery = codeRecover;

        new RecoveryPassAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    public void GetGiftCode(final OnRequestListener listener) {
        new GetGiftCodeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    /**
     * The listener is passed as the single Params element and returned as the Result, which is how
     * onPostExecute receives it on the UI thread.
     */
    public class SendPhoneNumberAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String phonenumber = OtherService.this.phonenumber;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // The account is taken from the global GosuSDKConstant.username, and the phone number
            // from this task's copy.
            http_result = ServiceHelper.post(APIGateway.API_GOSU_SEND_PHONENUMBER, GosuSDKUtils.getSENDPHONENUMBERparam(GosuSDKConstant.username, phonenumber));
            // params[0] requires the caller to pass exactly one listener; the public starter
            // methods always pass the one they were given.
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener listener) {
            // onPostExecute reads this task's own http_result. Only a null or empty body counts
            // as a failure. Any other body, including an error payload, goes to
            // onRequestSuccessful.
            if (http_result != null && http_result.length() > 0)
                listener.onRequestSuccessful(http_result);
            else
                listener.onRequestFailed();
            super.onPostExecute(listener);
        }

    }

    public class VerifyOTPAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String phonenumber = OtherService.this.phonenumber;
        private final String OTPCode = OtherService.this.OTPCode;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // Sends the global username with the phone number and OTP that this task copied, so
            // the OTP is checked against the number given in the same call.
            http_result = ServiceHelper.post(APIGateway.API_GOSU_VERIFY_OTP, GosuSDKUtils.getVERIFYPHONEparam(GosuSDKConstant.username, phonenumber, OTPCode));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener listener) {
            if (http_result != null && http_result.length() > 0)
                listener.onRequestSuccessful(http_result);
            else
                listener.onRequestFailed();
            super.onPostExecute(listener);
        }

    }

    /**
     * Reduces the wallet response to its Balance value and never calls onRequestFailed.
     */
    public class GetWalletInforAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            http_result = ServiceHelper.post(APIGateway.API_GOSU_WALLET_INFOR, GosuSDKUtils.getWALLETINFORparam(GosuSDKConstant.username));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener imlListener) {
            if (http_result != null && http_result.length() > 0) {
                try {
                    JSONObject jObj = new JSONObject(http_result);
                    // getString turns a numeric value into its text form; for example
                    // {"Balance":15000} passes "15000".
                    imlListener.onRequestSuccessful(jObj.getString("Balance"));
                } catch (JSONException e) {
                    // A body that is not JSON or has no Balance key is reported as a balance of
                    // "0".
                    imlListener.onRequestSuccessful("0");
                    e.printStackTrace();
                }
            } else imlListener.onRequestSuccessful("0");


            super.onPostExecute(imlListener);
        }

    }

    public class GetCardListAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            http_result = ServiceHelper.post(APIGateway.API_CARD_TELCO_STATUS, GosuSDKUtils.getCardTelcoParam(GosuSDKConstant.game_id));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener imlListener) {
            if (http_result != null && http_result.length() > 0)
                imlListener.onRequestSuccessful(http_result);
            else
                imlListener.onRequestFailed();
            super.onPostExecute(imlListener);
        }

    }

    /**
     * Sends only the copied recovery username, with no global username.
     */
    public class CheckSmsStatusAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String usernameRecovery = OtherService.this.usernameRecovery;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            http_result = ServiceHelper.post(APIGateway.API_GOSU_CHECK_SMS_STATUS, GosuSDKUtils.checkSmsStatusParam(usernameRecovery));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener listener) {
            if (http_result != null && http_result.length() > 0)
                listener.onRequestSuccessful(http_result);
            else
                listener.onRequestFailed();
            super.onPostExecute(listener);
        }

    }

    public class WalletChargeAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // The card fields are read here from the outer instance rather than from copies, so
            // their values at this moment are the ones sent.
            http_result = ServiceHelper.post(APIGateway.API_WALLET_RECHARGE, GosuSDKUtils.getWalletRechargeCardParam(GosuSDKConstant.username, CardType, CardSerial, CardPIN));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener imlListener) {
            if (http_result != null && http_result.length() > 0)
                imlListener.onRequestSuccessful(http_result);
            else
                imlListener.onRequestFailed();
            super.onPostExecute(imlListener);
        }

    }

    /**
     * Sends a GET request with a plain-text content type to the same API_WALLET_RECHARGE endpoint
     * as the card recharge, but with parameters built from CardType and amount.
     */
    public class WalletATMChargeAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // CardType and amount are read from the outer instance at this point, so a
            // WalletRecharge call made before this line runs changes the CardType that is sent.
            http_result = ServiceHelper.get(APIGateway.API_WALLET_RECHARGE, GosuSDKUtils.getWalletRechargeATMParam(GosuSDKConstant.username, CardType, amount), "text/plain; charset=utf-8");
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener imlListener) {
            if (http_result != null && http_result.length() > 0)
                imlListener.onRequestSuccessful(http_result);
            else
                imlListener.onRequestFailed();
            super.onPostExecute(imlListener);
        }

    }

    /**
     * Copies all three recovery values at construction, so a later RecoveryPass or GetSmsStatus
     * call cannot change what this task sends.
     */
    public class RecoveryPassAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String usernameRecovery = OtherService.this.usernameRecovery;
        private final String passRecovery = OtherService.this.passRecovery;
        private final String OTPRecovery = OtherService.this.OTPRecovery;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // The recovery request uses the copied username and does not read
            // GosuSDKConstant.username.
            http_result = ServiceHelper.post(APIGateway.API_GOSU_RECOVERY_PASS, GosuSDKUtils.getRECOVERYPASSparam(usernameRecovery, passRecovery, OTPRecovery));
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener listener) {
            if (http_result != null && http_result.length() > 0)
                listener.onRequestSuccessful(http_result);
            else
                listener.onRequestFailed();
            super.onPostExecute(listener);
        }

    }

    /**
     * Gets a gift code through a SOAP call and hands on only the JSON block found inside the
     * response.
     */
    public class GetGiftCodeAsyncTask extends AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String ws_result;

        @Override
        protected OnRequestListener doInBackground(OnRequestListener... params) {
            // The XML body is built from the Context in the background thread, just before the
            // SOAP post.
            String xml_param = GosuSDKUtils.getGiftCodeparam(mContext);
            // The SOAP action header and the endpoint both come from APIGateway, and the raw
            // response text is kept for onPostExecute.
            ws_result = ServiceHelper.PostSoap(APIGateway.WS_GETCODE_API, APIGateway.WS_GETCODE_SOAP_ACTION, xml_param);
            return params[0];
        }

        @Override
        protected void onPostExecute(OnRequestListener listener) {

            // For a response like <r>{"code":1}</r>, the text between the first '{' and the first
            // '}' is rewrapped, and {"code":1} is passed on. A nested object would be cut at its
            // first closing brace. Without a '{' before the first '}', the request has failed.
            if (ws_result != null && ws_result.indexOf("{") >= 0 && ws_result.indexOf("}") > ws_result.indexOf("{")) {
                // keep only the first {...} block of the SOAP response
                String json = "{" + ws_result.substring(ws_result.indexOf("{") + 1, ws_result.indexOf("}")) + "}";
                listener.onRequestSuccessful(json);
            }
            else listener.onRequestFailed();
            super.onPostExecute(listener);
        }


    }
}
