/*
 * Drives a game's account, payment, sharing, analytics, ad and floating-button features through
 * one shared instance that the host activity calls into. initialize stores the activity and client
 * id in shared GosuSDKConstant fields and sets up Firebase, the Facebook share dialog and
 * tracking; most public entry points then require its isInitialized flag. showLogin asks the
 * server to confirm the setup, and on success stores game info, connects Google Play billing,
 * registers a purchase broadcast receiver and opens DialogMain, whose results return through
 * loginDelegate. A payment runs payment_iap → callInitIAP → callInitIAPAsyncTask, which picks an
 * external-app path, a DialogPay path or the Google Play flow, and Play purchases come back
 * through iapUpdateListener → handlePurchase → VerifyGApp. Most payment outcomes end in the
 * per-payment iapDelegate, which clears the in-flight flag, and the host must forward
 * onActivityResult and lifecycle calls for sharing, sign-in and ads to work.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrolia.gstracking.GTrackingManger;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.object.IAPInfo;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SDK object reached through getSharedInstance; its state mixes static fields (the
 * instance, the init flag, the payment guard, Firebase analytics) with instance fields tied to the
 * activity passed to initialize.
 */
public class Gosu {
    static {
        // Runs once when the class is first loaded, so a missing native library makes the first
        // reference to Gosu fail with UnsatisfiedLinkError before any method runs.
        System.loadLibrary("gsnative-lib");
    }

    /**
     * The single instance; several instance methods and ad callbacks reach it again through this
     * field rather than through this, so they expect it to be the object getSharedInstance
     * created.
     */
    public static Gosu mGosu;
    public Activity mActivity;
    /**
     * Set true at the end of initialize and checked by checkInitialization; nothing in the shown
     * code sets it back to false.
     */
    static boolean isInitialized;
    private static final Object lock = new Object();
    /**
     * Becomes true when the user refuses the overlay permission in checkResultForFloatingView;
     * while true showFloatingView does nothing, until the next initialize resets it.
     */
    public static boolean mFloatingBtnCancelState;
    /**
     * Sent as the advertising_id parameter of the ads init request; initGosuAds fills it before
     * that request is made.
     */
    private static String advertising_id = "";
    public static String SDK_TAG = "SDK_TAG";
    /**
     * Each showLoadingDialog(true) replaces this with a new ProgressDialog, so a later hide
     * dismisses only the most recent one.
     */
    private ProgressDialog mLoadingDialog;
    private ShareDialog fbShareDialog;
    /**
     * Created in initialize; onActivityResult passes results to it, and it hands them to the
     * callbacks registered on fbShareDialog by the share methods.
     */
    private CallbackManager fbShareCallbackManager = null;
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(String orderID);
        void onPaymentFailed(String orderID, int errorCode , String orderItem);
    }

    /**
     * The caller's login listener saved by showLogin; loginDelegate forwards to it, and
     * quickLogout reuses it to open the login dialog again.
     */
    DialogLoginID.OnLoginListener _onLoginListener;

    public interface OnDeleteAccountListener {
        void onDeleteAccountSuccessful(String message);
        void onDeleteAccountFailed(String message);
        void onDeleteAccountCancel();
    }

    /**
     * Callback for ad loading and display; loadGosuAds stores the caller's copy, and DialogGosuAds
     * receives it when an ad is built.
     */
    public interface OnGosuAdsListener {
        void onGosuAdsLoaded(boolean isLoaded);
        void onGosuAdsCompleted(int code, String message, String reward);
        void onGosuAdsClose();
        void onGosuAdsFailed(String message);
        void onGosuAdsClick(int code, String message, String reward);
    }

    /**
     * Result callback for the Firebase topic subscribe and unsubscribe helpers, given a fixed text
     * on success and the exception message on failure.
     */
    public interface OnFirebaseTopicListener {

        void onSuccessful(String message);

        void onFailed(String message);
    }

    // region Gosu iAp;
    private static final String IAP_TAG = "IAP_Tag";
    /**
     * Built once by initIAP and reused; it is null until showLogin's init request succeeds, which
     * DataO1 reports as error -1002.
     */
    private BillingClient billingClient;
    /**
     * Product details cache filled by queryProductDetails and read by getProductDetail; null until
     * the first query response arrives.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * Token of the last purchase seen by handlePurchase, cleared at the start of each payment and
     * passed to iapFail on VerifyGApp's exception paths.
     */
    private String mIapToken = "";
    /**
     * Guards against overlapping payments: payment_iap returns without any callback while it is
     * true, and the delegate callbacks, the DataO2 hand-off and the IAPTOW failure paths set it
     * back to false.
     */
    private static Boolean mIapProcessing = false;
    /**
     * Order data of the payment in progress, replaced by each payment_iap call and read by the
     * init request, DataO1, VerifyGApp and the purchase tracking calls.
     */
    protected IAPInfo mIapInfo = null;
    /**
     * Rebuilt by each payment_iap call around that call's listener; billing listener branches
     * null-check it, while the server callbacks call it directly and so rely on a payment having
     * started.
     */
    private IAPInfo.OnIAPDelegate iapDelegate = null;

    // endregion
    // region Gosu Ads;
    private Context mGosuAdsContext;
    /**
     * The ad type and screen are appended to the ad load request; both are set by loadGosuAds or
     * loadGosuAdsForFloating before connectToServerAds(1).
     */
    private String mGosuAdsType = "";
    private String mGosuAdsScreen = "";
    /**
     * Listener for the current ad load; the floating variant replaces it with its own, so the last
     * loader to run receives the results.
     */
    private OnGosuAdsListener mGosuAdsListener = null;

    /**
     * Holds the last ad built from a successful load; showGosuAds and the pause and resume hooks
     * act on it, and each new load replaces it.
     */
    public DialogGosuAds dgGosuAds = null;

    // endregion

    private OtherService mService;
    /**
     * Not assigned in the shown code.
     */
    private String http_result;
    /**
     * Login dialog created anew on each successful init in showLogin; onActivityResult passes
     * sign-in results to it.
     */
    protected DialogMain mDialogMain = null;
    /**
     * Set when DataO2 opens the alternative payment dialog, and dismissed by the verify callback
     * when the server accepts the payment.
     */
    private DialogPay dialogPay = null;
    /**
     * Static so the static trackingEventOnFirebase can use it; it stays null if Firebase setup
     * threw in initialize, which the Firebase helpers check.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Chooses which success and failure wording callVerifyIAPAsyncTask uses, with 2 selecting the
     * non-Google-Play text; DataO1 sets it to 1, and it is protected so other classes of the
     * package can change it.
     */
    protected int type_p = 1;
    /**
     * Client id given to initialize and used to build the init query in showLogin.
     */
    private String ClientID;

    /**
     * The full-size layout last returned by addView.
     */
    RelativeLayout mainView = null;
    ImageView image18 = null;
    /**
     * Wraps the caller's listener so that isLogging is cleared before the result is forwarded;
     * without that reset, every later showLogin would fail at once.
     */
    DialogLoginID.OnLoginListener loginDelegate = new DialogLoginID.OnLoginListener() {

        @Override
        public void onLoginSuccessful( String userId,
                                       String username, String accessToken) {
            isLogging = false;
            if (_onLoginListener != null)
                _onLoginListener.onLoginSuccessful( userId,
                        username,accessToken);
        }

        @Override
        public void onLoginFailed() {
            isLogging = false;
            if (_onLoginListener != null)
                _onLoginListener.onLoginFailed();
        }
    };
    /**
     * True from the start of showLogin until loginDelegate reports a result or quickLogout clears
     * it; a second showLogin in that window fails immediately.
     */
    boolean isLogging = false;

    /**
     * Lazily creates the instance under the class lock; the second null check inside the lock
     * stops two threads that both passed the first check from building two objects.
     */
    public static Gosu getSharedInstance() {
        if (null == mGosu) {
            synchronized (Gosu.class) {
                if (null == mGosu) {
                    mGosu = new Gosu();
                }
            }
        }
        return mGosu;
    }

    public void initialize(Activity mActivity) {
        // Reads the client id already held in GosuSDKConstant; the overload below calls
        // loadGosuService again and stores the same id back.
        GosuSDKUtils.loadGosuService(mActivity);
        initialize(mActivity, GosuSDKConstant.client_id);
    }

    public void initialize(Activity mActivity, String client_id) {
        // The activity is stored first because OtherService, the share dialog, tracking and the
        // billing and dialog code later read mActivity.
        this.mActivity = mActivity;
        GosuSDKUtils.loadGosuService(mActivity);
        mService = new OtherService(mActivity);
        ClientID = client_id;
        // Shared copy read by callInitIAP and VerifyGApp when they build their signatures.
        GosuSDKConstant.client_id = client_id;
        mService = new OtherService(mActivity);
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();

        // Screen size in pixels at initialization time, stored in the shared constants under the
        // field names as they stand.
        GosuSDKConstant.sizeWight = displayMetrics.widthPixels;
        GosuSDKConstant.sizeHeight = displayMetrics.heightPixels;

        // Failures here are swallowed, leaving mFirebaseAnalytics as it was; the Firebase helpers
        // test it for null before logging.
        try {
            FirebaseApp.initializeApp(mActivity);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        } catch (Exception e) {
        }

        // Each initialize lets the floating button be offered again after an earlier permission
        // refusal.
        mFloatingBtnCancelState = false;
        fbShareCallbackManager = CallbackManager.Factory.create();
        fbShareDialog = new ShareDialog(mActivity);
        // The tracking key is copied into the shared constants before the tracking manager is
        // initialized.
        GosuSDKConstant.af_dev_key = APIGateway.af_dev_key;
        GTrackingManger.getInstance().init(mActivity);

        // Only the flag is guarded: all of the setup above runs again on every call, and a repeat
        // call simply returns here with the flag already set.
        synchronized (Gosu.class) {
            if (isInitialized) {
                return;
            }
            isInitialized = true;
        }
    }

    private static void checkInitialization() {
        // Throws an unchecked IllegalStateException, which reaches the host's call since the
        // public methods that call this do so outside their try blocks.
        if (!isInitialized) {
            throw new IllegalStateException("You must call Gosu.initialize() before using GosuSDK ");
        }
    }

    // region Gosu SDK
    public void showLogin(final DialogLoginID.OnLoginListener delegate) {
        // Requires initialize first; asks the init endpoint whether this client may start, and
        // only on a code of 1 builds billing and shows the login dialog, with every failure ending
        // in loginDelegate.onLoginFailed so isLogging is cleared.
        checkInitialization();

        // The extra caller is failed directly, leaving isLogging and the stored listener of the
        // login already in progress untouched.
        if (isLogging) {
            delegate.onLoginFailed();
            return;
        }

        isLogging = true;
        // Stored before the request so loginDelegate can forward the eventual result to this
        // caller.
        _onLoginListener = delegate;

        final AsyncTaskEntryDelegate initDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onSuccess(int requestCode, String response) {

                try {

                    // The response must hold integer "code" and string "message"; if either is
                    // missing, the JSONException below fails the login.
                    JSONObject obj = new JSONObject(response);

                    int code = obj.getInt("code");
                    String msg = obj.getString("message");

                    if (code == 1) {
                        //Initialize Successfully, carry on
                        JSONObject gameInfo = new JSONObject(obj.getString("AndroidVersion").trim());
                        Log.d("j_data",gameInfo.toString());
                        GosuSDKUtils.setGameInfoServer(mActivity,gameInfo);
                        //init Gosu In in App Purchase, track gosu sdk in/out game

                        initIAP(mActivity);
                        IapCheo();

                        Log.d(SDK_TAG, "GOSU SDK initialization successful");
                        // A fresh dialog each time, wired to loginDelegate so that its result
                        // clears isLogging before reaching the caller.
                        mDialogMain = new DialogMain(mActivity, loginDelegate);

                        if (!mDialogMain.isShowing())
                            mDialogMain.showDialog();

                        // When the server config sets isadults to 0, the 18+ floating badge is
                        // dismissed.
                        if (GosuSDKConstant.isadults == 0) {
                            Floating18Plus.getInstance().dismiss();
                        }

                        // Install tracking runs only while the installed flag read from
                        // GosuSDKUtils is false.
                        if (!GosuSDKUtils.getFlagInstalled(mActivity)) {
                            // track install
                            if (mService != null) mService.gosuTrackingInstallUser();
                        }

                        Log.d(SDK_TAG, "GOSU SDK call method showLogin");
                        // The app-open tracking call is posted to the UI thread rather than run
                        // inside this callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gosuTrackingAppOpen("","","");
                            }
                        });

                    } else {
                        // Initialize failed
                        showConfirmDialog("GOSU SDK Error Initialize!", msg);
                        loginDelegate.onLoginFailed();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    loginDelegate.onLoginFailed();
                }
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onFailure(int requestCode, String message) {
                // Network failures fail the login without any dialog.
                loginDelegate.onLoginFailed();
            }
        };

        AsyncTaskEntry entry = new AsyncTaskEntry(initDelegate);
        // The init parameters travel in the query string built by getInitParams and appended to
        // the URL; the request code 1 is echoed back to the callbacks but not checked there.
        entry.setContentType("application/json");
        String data = GosuSDKUtils.getInitParams(mActivity, ClientID);
        entry.executeGet(1, APIGateway.API_CHECK_INIT + data, "");
    }

    public void showFloating18Plus(final Activity activity) {
        // Any error while showing the 18+ badge is ignored.
        try {
            Floating18Plus.getInstance().show(activity);
        } catch (Exception ex) {
        }
    }

    public View addView(final Context context) {
        // Builds a match-parent RelativeLayout, keeps it in mainView and returns it; if
        // construction throws, an empty TextView is returned instead so the caller still gets a
        // View.
        try {
            mainView = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(params);
            return mainView;
        } catch (Exception ex) {
            return new TextView(context);
        }
    }

    private void setBackground18(final ImageView img, final Context context) {
        // The selected state switches between a 44×44 dp translucent badge (alpha 0.6) and a
        // 140×60 dp opaque full logo; the dp values are turned into pixels by CommonUtilities.
        if (!img.isSelected()) {
            int width18 = (int) CommonUtilities.convertDpToPixel(44.0f, context);
            int height18 = (int) CommonUtilities.convertDpToPixel(44.0f, context);
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(width18, height18);
            img.setLayoutParams(paramsImg);
            img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo18));
            img.setAlpha(0.6f);
        } else {
            int width18 = (int) CommonUtilities.convertDpToPixel(140.0f, context);
            int height18 = (int) CommonUtilities.convertDpToPixel(60.0f, context);
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(width18, height18);
            img.setLayoutParams(paramsImg);
            img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo18_full));
            img.setAlpha(1.0f);
        }
    }

    public void quickLogout() {
        // Clears isLogging first so that the showLogin call below is not refused as a duplicate
        // login.
        isLogging = false;
        // The stored access token is emptied locally without any server call, unlike logOut, which
        // waits for the server.
        GosuSDKUtils.saveAccessToken(mActivity, "");
        GosuSDKConstant.isShowDialogLogin = true;
        LoginManager.getInstance().logOut();
        mGosu.removeFloatingView();
        Log.d("DEV: link logout", "GOSU SDK initialization successful");
        // Opens the login flow again with the listener of the previous login, which repeats the
        // whole init request; Google and Facebook sign-out start after it.
        mGosu.showLogin(_onLoginListener);
        try {
            // Google sign-out needs a client built with options; any error from it is ignored.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignIn.getClient(mActivity, gso).signOut();
        } catch (Exception e) {

        }
        // Only an active Facebook token is revoked: DELETE on /me/permissions removes the app's
        // permissions, and the callback clears the local token whatever the response holds.
        if (AccessToken.isCurrentAccessTokenActive()) {
            try {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
            } catch (Exception e) {

            }
        }
    }

    public void logOut(final DialogLoginID.OnLogoutListener delegate) {
        // Unlike quickLogout, the stored token is cleared only when the server logout request
        // succeeds, isLogging is not reset, and the result reaches the caller from the async
        // callbacks.
        checkInitialization();
        removeFloatingView();
        GosuSDKConstant.isShowDialogLogin = true;
        LoginManager.getInstance().logOut();

        AsyncTaskEntryDelegate logoutDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {

                GosuSDKUtils.saveAccessToken(mActivity, "");
                delegate.onLogoutSuccessful();
            }

            @Override
            public void onFailure(int requestCode, String message) {
                delegate.onLogoutFailed();
            }
        };

        AsyncTaskEntry entry = new AsyncTaskEntry(logoutDelegate);
        // The logout parameters are appended to the URL; Google sign-out and the Facebook revoke
        // below start at once, without waiting for the server result.
        entry.executeGet(1, APIGateway.WEBVIEW_LOGOUT + GosuSDKUtils.getLogoutparam(mActivity), "");
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignIn.getClient(mActivity, gso).signOut();
        } catch (Exception e) {

        }
        if (AccessToken.isCurrentAccessTokenActive()) {

            try {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logOut();
                    }
                }).executeAsync();
            } catch (Exception e) {

            }
        }
    }

    public void InviteFacebook() {
    }

    public String version() {
        // Reads the shared sdk_version constant, which getVersion does not use.
        return GosuSDKConstant.sdk_version;
    }

    public void gosuTrackingAppOpen(String serverId, String characterId, String characterName) {
        // mService is created by initialize, so this must run after initialize.
        mService.gosuTrackingAppOpen(serverId, characterId, characterName);
    }

    // region Facebook sharing
    public void sharePhotoToFacebook(Bitmap image, FacebookCallback<Sharer.Result> callback) {
        // When the Facebook share dialog cannot show photo content, nothing happens and the
        // callback is never called; otherwise the callback is registered on the shared dialog and
        // its result arrives through onActivityResult.
        checkInitialization();
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, callback);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the photo share, for a link; Uri.parse does not check the address, so a
     * malformed string only surfaces in the share dialog.
     */
    public void shareLinkToFacebook(String contentUrl, FacebookCallback<Sharer.Result> callback) {
        checkInitialization();
        try {
            Uri url = Uri.parse(contentUrl);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(url)
                        .build();
                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, callback);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareVideoToFacebook(Uri localUrl, FacebookCallback<Sharer.Result> callback) {
        // Same flow as the photo share, for a local video Uri; any exception is printed and the
        // callback is not called.
        checkInitialization();
        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(localUrl)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, callback);
                    fbShareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    // IAP SDK
    private void initIAP(final Context context) {
        // The client is built only once, and a connection is started only when it is not ready;
        // after a good setup, owned purchases are consumed and the configured product details are
        // loaded.
        try {
            if (billingClient == null) {
                // Purchase results from launchBillingFlow arrive in iapUpdateListener;
                // enablePendingPurchases lets pending purchases be reported, which handlePurchase
                // treats as error -7.
                billingClient = BillingClient.newBuilder(context)
                        .setListener(iapUpdateListener)
                        .enablePendingPurchases()
                        .build();
            }

            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            queryPurchases();
                            queryProductDetails(GosuSDKConstant.iap_product_ids);
                        } else {
                            // A failed setup is only logged, so product details stay null and
                            // later purchases fail in DataO1 with -1003.
                            Log.d(IAP_TAG, billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // On disconnect the whole setup runs again, which starts a new connection
                        // because the client is no longer ready.
                        initIAP(context);
                    }
                });
            }
        } catch (Exception ex) {
            // An exception is only logged; billingClient may stay null, which DataO1 reports as
            // -1002.
            Log.d(IAP_TAG, ex.getMessage());
        }
    }

    private void queryPurchases() {
        // Not being ready is only logged; the query is still sent.
        if (!billingClient.isReady()) {
            Log.e(IAP_TAG, "queryPurchases: BillingClient is not ready");
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Each in-app purchase still owned on the device is consumed so the same product
                // can be bought again; results go to consumeListener, which only logs them.
                for (Purchase purchase : list) {
                    // consume any on-device purchase still owned
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        });
    }

    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // Only logs whether a consume worked; a failed consume is not retried here.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                Log.d(IAP_TAG, "renew item success!");
            } else {
                Log.d(IAP_TAG, "renew item fail!");
            }
        }
    };

    private void queryProductDetails(List<String> productIds) {
        // Builds one INAPP product entry per configured id; a sku missing from this list is never
        // cached, so buying it fails in DataO1 with -1003.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String ProductId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(ProductId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                // Each response replaces the whole cache, whatever its response
                                // code.
                                productDetails = productDetailsList;
                                Log.d("productDetails",productDetails.toString());
                            }
                        });
    }

    public List<ProductDetails> getAllProductDetails() {
        // Returns the cache as is, which is null before the first product details response.
        return productDetails;
    }


    private ProductDetails getProductDetail(String productId) {
        // Returns the first cached product whose id matches ignoring case, or null when the cache
        // is null or holds no match; for example "Gem_100" matches a product id "gem_100".
        ProductDetails mprod = null;
        try {
            if (productDetails != null) {
                for (ProductDetails product : productDetails) {
                    if (product.getProductId().equalsIgnoreCase(productId)) {
                        mprod = product;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mprod;
    }

    private void handlePurchase(Purchase purchase) {
        // A purchased item is consumed and sent to the server for verification at the same time;
        // verification does not wait for the consume result.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String orderID = purchase.getOrderId();
            // Kept so that VerifyGApp's exception paths can return the token to the caller.
            mIapToken = purchase.getPurchaseToken();
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(mIapToken)
                    .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            VerifyGApp(mIapToken, orderID);

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases are reported as error -7 with no consume or verify; checkLanguage
            // true selects the English text here and in the other messages.
            String msg = GosuSDKUtils.checkLanguage() ? "Transaction is pending. (error_code -7)." : "Giao dịch đang chờ được xử lý. (error_code -7).";
            if (iapDelegate != null) { iapDelegate.iapFail(-7, msg, ""); }
        } else {
            // Mark the transaction as failed.
            String msg = GosuSDKUtils.checkLanguage() ? "Can't payment with Google Play. (error_code -1003)." : "Không thể thanh toán với Google Play. (error_code -1003).";
            // Any other purchase state is reported as error -1003.
            if (iapDelegate != null) { iapDelegate.iapFail(-1003, msg, ""); }
        }
    }

    private void ClearPurchaseBuyError() {
        // Runs after ITEM_ALREADY_OWNED; it consumes current purchases and also the tokens found
        // in purchase history so a later purchase of the item is not blocked.
        if (!billingClient.isReady()) {
            Log.e(IAP_TAG, "queryPurchases: BillingClient is not ready");
        }

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        });

        // The history query runs alongside the owned-purchases query above, so the same token can
        // be consumed twice; all results only reach consumeListener's log.
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> list) {
                for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseHistoryRecord.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        });
    }

    private PurchasesUpdatedListener iapUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A result of OK carries the purchases; OK with a null list matches none of the
            // branches and falls through to error -6 at the end.
            if (billingResult.getResponseCode() == BillingResponseCode.OK
                    && purchases != null) {
                // Each purchase is handled separately, so a result with several purchases starts
                // several consumes and verifications.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                String msg = GosuSDKUtils.checkLanguage() ? "You have cancelled the transaction." : "Bạn đã huỷ giao dịch.";
                // The library's response code is passed through as the error code, and the number
                // in each message text is meant to match it.
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.USER_CANCELED, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, SERVICE UNAVAILABLE on your device. (error_code 2)." : "Lỗi, không tìm thấy dịch vụ trên Google Play. (error_code 2).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.SERVICE_UNAVAILABLE, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, BILLING_UNAVAILABLE on your device. (error_code 3)." : "Lỗi BILLING_UNAVAILABLE, yêu cầu không được hỗ trợ. (error_code 3).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.BILLING_UNAVAILABLE, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, ITEM_UNAVAILABLE on your product. (error_code 4)." : "Lỗi ITEM_UNAVAILABLE, không tìm thấy item trên Google Play. (error_code 4).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.ITEM_UNAVAILABLE, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, DEVELOPER_ERROR. (error_code 5)." : "Lỗi DEVELOPER_ERROR, tham số không được hỗ trợ. (error_code 5).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.DEVELOPER_ERROR, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, ITEM_ALREADY_OWNED on your product. (error_code 7)." : "Lỗi ITEM_ALREADY_OWNED, item đã được mua. (error_code 7).";
                // Owned items are consumed before the failure is reported, so a later attempt at
                // the same item is not blocked; the consume runs asynchronously.
                ClearPurchaseBuyError();
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.ITEM_ALREADY_OWNED, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, ITEM_NOT_OWNED on your product. (error_code 8)." : "Lỗi ITEM_NOT_OWNED, item không thuộc quyền sở hữu của bạn. (error_code 8).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.ITEM_NOT_OWNED, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, SERVICE DISCONNECTED on your device. (error_code -1)." : "Lỗi SERVICE DISCONNECTED, không kết nối đến dịch vụ trên Google Play. (error_code -1).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.SERVICE_DISCONNECTED, msg, ""); }
            } else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                String msg = GosuSDKUtils.checkLanguage() ? "Error, FEATURE_NOT_SUPPORTED on your device. (error_code -2)." : "Lỗi FEATURE_NOT_SUPPORTED, tính năng không được hỗ trợ. (error_code -2).";
                if (iapDelegate != null) { iapDelegate.iapFail(BillingResponseCode.FEATURE_NOT_SUPPORTED, msg, ""); }
            } else {
                // Every response code not listed above, including a generic error, is reported as
                // -6.
                String msg = GosuSDKUtils.checkLanguage() ? "Error, ProductID invalid on Google Play. (error_code -6)." : "Lỗi, không tìm thấy ProductID trên Google Play. (error_code -6).";
                if (iapDelegate != null) { iapDelegate.iapFail(-6, msg, ""); }
            }
        }
    };

    public void payment_iap(final Context context, String userName, String sku, String server, String orderId, String orderInfor, String amount, String Character, String ExtraInfo, final OnPaymentIAPListener listener) {
        // Validates every input and then starts the order: a valid call sets the delegate, stores
        // the order, shows the loading dialog and sends the init request.
        String message = "";
        checkInitialization();
        try {
            mIapToken = "";
            boolean invalid = false;

            // All checks run and each failure overwrites message, so only the last failing check
            // is shown; for example an empty sku plus a wrong userName shows only the userName
            // text.
            if (listener == null) {
                message = GosuSDKUtils.checkLanguage() ? "Value's OnPaymentIAPListener invalid." : "OnPaymentIAPListener không hợp lệ";
                invalid = true;
            }

            if (sku == null || sku.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's SKU (productID) invalid." : "SKU (productID) không hợp lệ";
                invalid = true;
            }

            if (orderId == null || orderId.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's OrderId invalid." : "OrderId không hợp lệ.";
                invalid = true;
            }

            // orderInfor may be empty but not null, unlike the other required fields, which must
            // be non-empty.
            if (orderInfor == null) {
                message =  GosuSDKUtils.checkLanguage() ? "Value's OrderInfor invalid." : "OrderInfo không hợp lệ.";
                invalid = true;
            }

            if (amount == null || amount.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's Amount invalid." : "Amount không hợp lệ";
                invalid = true;
            }

            // The userName must equal the logged-in name stored in GosuSDKConstant, ignoring case.
            if (userName == null || userName.length() == 0 || !userName.equalsIgnoreCase(GosuSDKConstant.username)) {
                message = GosuSDKUtils.checkLanguage() ? "Value's UserName invalid." : "UserName không hợp lệ";
                invalid = true;
            }

            // Invalid input shows a dialog only; the listener is not called and no payment starts.
            if (invalid) {
                showConfirmDialog("Error!", message);
                return;
            }

            // A second payment while one is in flight is dropped with no callback and no dialog.
            if (mIapProcessing) {
                return;
            }

            mIapProcessing = true;
            // Both outcomes notify the caller, release the in-flight guard and hide the loading
            // dialog shown with this call's context.
            iapDelegate = new IAPInfo.OnIAPDelegate() {
                @Override
                public void iapSuccess(String message) {
                    listener.onPaymentSuccessful(message);
                    mIapProcessing = false;
                    showLoadingDialog(context, false);
                }

                @Override
                public void iapFail(int errorCode, String message , String item_iap) {
                    listener.onPaymentFailed(message, errorCode, item_iap);
                    mIapProcessing = false;
                    showLoadingDialog(context, false);
                }
            };

            // A new order object for each payment, read later by the init, purchase and verify
            // steps.
            mIapInfo = new IAPInfo();
            mIapInfo.initWithData(orderId, orderInfor, server, amount, sku, Character, ExtraInfo);

            showLoadingDialog(context, true);
            callInitIAP();
        } catch (Exception ex) {
            Log.d("ERROR SDK: ", ex.getMessage());
            // Any exception here is shown as error -1001 in a dialog rather than through the
            // listener.
            String msg = GosuSDKUtils.checkLanguage() ? "Error, can't call payment. (error_code -1001)" : "Lỗi, Không thể tiến hành thanh toán. (error_code -1001)";
            showConfirmDialog("Error!", msg);
        }
    }

    private void callInitIAP() {
        // Builds the signed init request from the shared account constants and the current order.
        try {
            String UserName = GosuSDKConstant.username;
            String ClientID = GosuSDKConstant.client_id;
            String ServiceID = GosuSDKConstant.service_id;

            String _orderID = mIapInfo.getOrderID();
            String _orderInfor = mIapInfo.getOrderInfo();
            String _sku = mIapInfo.getSku();
            String _server = mIapInfo.getServer();
            String _amount = mIapInfo.getAmount();
            String _ExtraInfo = mIapInfo.getExtraInfo();
            String _Character = mIapInfo.getCharacter();
            String _paymethod = "android";
            // The MD5 input is the plain concatenation with no separators; for example client
            // "c1", service "s1", order "o9" and amount "100" give "c1s1o9100android" followed by
            // the service key.
            String Signature = GosuSDKUtils.MD5(ClientID + ServiceID + _orderID + _amount + _paymethod + GosuSDKConstant.service_key);

            String PlatForm = GosuSDKConstant.platform;
            String PacketName = GosuSDKUtils.getGamePackage(mActivity);
            String RedirectUrl = "";

            // Free-text fields are URL-encoded before going into the JSON, only when non-empty;
            // for example "Gói 1" becomes "G%C3%B3i+1".
            if (_orderInfor != null && _orderInfor.length() > 0) {
                _orderInfor = URLEncoder.encode(_orderInfor, "UTF-8");
            }
            if (_ExtraInfo != null && _ExtraInfo.length() > 0) {
                _ExtraInfo = URLEncoder.encode(_ExtraInfo, "UTF-8");
            }
            if (_Character != null && _Character.length() > 0) {
                _Character = URLEncoder.encode(_Character, "UTF-8");
            }

            JSONObject json = new JSONObject();
            json.put("UserName", UserName);
            json.put("ClientID", ClientID);
            json.put("ServiceID", ServiceID);
            json.put("OrderID", _orderID);
            json.put("OrderInfo", _orderInfor);
            json.put("PaymentMethod", _paymethod);
            json.put("RedirectUrl", RedirectUrl);
            json.put("Signature", Signature);
            json.put("ProductId", _sku);
            json.put("PackageName", PacketName);
            json.put("Server", _server);
            json.put("Amount", _amount);
            json.put("Platform", PlatForm);
            json.put("ExtraInfo", _ExtraInfo);
            json.put("Character", _Character);

            Log.d("data",json.toString());

            String jsonString = json.toString();
            // The JSON is Base64-encoded with Android's DEFAULT flags, which add line breaks, and
            // sent as the single form field Data.
            String base64Encoded = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
            String postData = "Data=" + base64Encoded;
            callInitIAPAsyncTask(postData);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1004), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1004), vui lòng liên hệ nhóm hỗ trợ.";
            // Any failure while building the request ends the payment with error -1004.
            iapDelegate.iapFail(-1004, msg, "");
        }
    }

    private void callInitIAPAsyncTask(String parameters) {
        // When status_kame is 1 the server init request is skipped and the order goes to the
        // external app through IAPTOW.
        if (GosuSDKConstant.status_kame == 1) {
            IAPTOW();
            return;
        }

        AsyncTaskEntryDelegate delegr = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {

                String Msg = "";
                Log.d("IAPInit==", response);

                try {

                    JSONObject obj = new JSONObject(response);
                    int a = obj.getInt("code");

                    // A code of 1 records a checkout event in VND and then chooses between
                    // DialogPay, when "dataobject" holds "b", and the Google Play flow in every
                    // other case.
                    if (a == 1) {

                        GTrackingManger.getInstance().checkout(mIapInfo.getOrderID(),mIapInfo.getSku(),mIapInfo.getAmount(),"VND",GosuSDKConstant.response_userid);
                        if(obj.has("dataobject")){
                            try {
                                String s = obj.getString("dataobject");
                                // "dataobject" carries a JSON document inside a string, so it is
                                // parsed a second time.
                                JSONObject dataobject = new JSONObject(s);
                                // falls back to Google Play billing when "b" is missing
                                dataobject.getString("b");
                                // The DialogPay path releases the payment guard and the loading
                                // dialog before the dialog opens, so the payment is no longer
                                // marked in flight while the user is in DialogPay.
                                mIapProcessing = false;
                                showLoadingDialog(mActivity, false);
                                DataO2(dataobject);
                            }catch (Exception e){
                                // Any exception from parsing "dataobject" or reading "b" lands
                                // here; DataO2 catches its own errors, so those do not reach this
                                // branch.
                                DataO1();
                            }
                        }else {
                            DataO1();
                        }

                    }else {
                        Msg = GosuSDKUtils.checkLanguage() ? ", Can not init in-app purchase, please try again." : ", không thể tiến hành khởi tạo giao dịch, vui lòng thử lại.";
                        // The server code is put in front of the text; for example code 0 gives
                        // "0, Can not init in-app purchase, please try again." in English.
                        Msg = a + Msg;
                        iapDelegate.iapFail(a, Msg, "");
                    }
                }catch (JSONException ex) {
                    Msg = GosuSDKUtils.checkLanguage() ? "-99, Can't connect to server, please try again." : "-99, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                    // A response that is not JSON, or has no integer "code", is error -99, while a
                    // transport failure below is -100.
                    iapDelegate.iapFail(-99, Msg, "");
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                String Msg = "";
                Msg = GosuSDKUtils.checkLanguage() ? "-100, Can't connect to server, please try again." : "-100, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                iapDelegate.iapFail(-100, Msg, "");
            }
        };

        // The sandbox flag picks the sandbox init endpoint; both receive the same POST body.
        String url = APIGateway.API_INAP_INIT;
        if (GosuSDKConstant.sandbox == 1) url = APIGateway.API_INAP_INIT_SANDBOX;
        AsyncTaskEntry entry = new AsyncTaskEntry(delegr);
        entry.executePost(0, url, parameters);

    }

    // region IAP KAME
    private void IAPTOW() {

        // Hands the order to an external app when isKameOpen reports it for the configured
        // package; the outcome returns as a broadcast handled by completedReceiver.
        boolean flag = GosuSDKUtils.isKameOpen(mActivity, GosuSDKConstant.package_name);

        if (flag) {
            // The order's sku must map to an external sku; an empty result ends the payment with
            // -2002.
            String _sku = GosuSDKUtils.getSkuKame(mIapInfo.getSku());
            if (TextUtils.isEmpty(_sku)) {
                iapDelegate.iapFail(-2002, "Sku Kame not map with sdk origin", "");
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mIapProcessing = false;
                    mLoadingDialog.dismiss();
                }
                return;
            }

            // The intent action comes from GosuSDKConstant.intent; the extras carry the order, the
            // mapped sku, the user name and this app's package, which the result broadcast action
            // is built from.
            Intent i = new Intent(GosuSDKConstant.intent);

            i.putExtra("mOrderId", mIapInfo.getOrderID());
            i.putExtra("mOrderInfor", mIapInfo.getOrderInfo());
            i.putExtra("mServer", mIapInfo.getServer());
            i.putExtra("mAmount", mIapInfo.getAmount());
            i.putExtra("mIapSku", _sku);
            i.putExtra("mCharacter", mIapInfo.getCharacter());
            i.putExtra("mExtraInfo", mIapInfo.getExtraInfo());
            i.putExtra("mUserName", GosuSDKConstant.username);
            String packageName = mActivity.getApplication().getPackageName();
            i.putExtra("packageName", packageName);
            mActivity.startActivity(i);

        } else {
            // On this branch only the guard and the loading dialog are reset; no listener callback
            // is made.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mIapProcessing = false;
                mLoadingDialog.dismiss();
            }
        }
    }

    BroadcastReceiver completedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads "message" and "type" from the broadcast: "fail" maps to error 2411, "success"
            // to iapSuccess with the message, and any other type to error 2412.
            String result = intent.getStringExtra("message");
            String type = intent.getStringExtra("type");
            if(type.equals("fail")){
                iapDelegate.iapFail(2411,result, "");
            }else if(type.equals("success")){
                iapDelegate.iapSuccess(result);
            }else {
                iapDelegate.iapFail(2412,"ERROR!!!!", "");
            }

        }
    };
    private void IapCheo(){
        // The action is this app's package plus ".completed", for example "com.game.app" gives
        // "com.game.app.completed"; the receiver is registered on mActivity.
        IntentFilter filter = new IntentFilter();
        String packageName = mActivity.getApplication().getPackageName();
        filter.addAction(packageName+".completed");
        mActivity.registerReceiver(completedReceiver, filter);
    }
    // endregion

    protected void DataO1(){
        // Google Play path: sets type_p to 1 so the verify step uses Google Play wording, then
        // checks for a billing client and a cached product before launching the flow.
        mGosu.type_p = 1;
        String iap_taomoi = mIapInfo.getSku();
        Log.d("SDK:data01", iap_taomoi);
        // This local shadows the productDetails cache field and holds only the matching product.
        ProductDetails productDetails = getProductDetail(mIapInfo.getSku());
        if (billingClient == null) {
            String msg = GosuSDKUtils.checkLanguage() ? "IAP not setup." : "IAP trên thiết bị không khả dụng, vui lòng kiểm tài khoản Google.";
            // -1002 means billing was never set up, and -1003 below means the sku is not in the
            // cached product details.
            iapDelegate.iapFail(-1002, msg, "");
        } else if (productDetails == null) {
            String msg = GosuSDKUtils.checkLanguage() ? "Can not load item." : "Không tìm thấy mã sản phẩm, vui lòng kiểm tra lại.";
            iapDelegate.iapFail(-1003, msg, "");
        } else {
            // launch purchase flow
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The user's result does not come back here but through iapUpdateListener.
            billingClient.launchBillingFlow(mActivity, billingFlowParams);

        }
    }

    private void DataO2(JSONObject dataobject){
        // Reads six string fields from the server object; "a" and "s" must parse as integers, and
        // any failure is only printed, so no dialog opens and no listener callback is made.
        try {
            String type1 = dataobject.getString("b");
            String d = type1 + " G";
            String a = dataobject.getString("h");
            String b = dataobject.getString("t");
            String aString = dataobject.getString("a");
            int aNumber = Integer.parseInt(aString);
            // Integer division truncates, so "a" = "250000" gives 2500 and then the text "2500 G",
            // while "b" = "120" gives "120 G".
            aNumber = aNumber/100;
            int s = Integer.parseInt(dataobject.getString("s"));
            String c = dataobject.getString("m");
            String q = String.valueOf(aNumber) + " G";

            // The dialog receives the shared instance so it can call back into it.
            dialogPay = new DialogPay(mActivity, mGosu, d, a, b, q, c, s);
            dialogPay.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void VerifyGApp(String token, String transactionID) {
        // Builds and sends the signed verification request for a Google Play purchase.
        try {
            String ClientID = GosuSDKConstant.client_id;
            String ServiceID = GosuSDKConstant.service_id;
            String GGServiceEmail = GosuSDKConstant.ggservice_email;
            String _orderID = mIapInfo.getOrderID();

            // The field order differs from the init signature: client, service, order, service
            // key, service email, then the Google order id, concatenated with no separators.
            String signatureRawData = ClientID + ServiceID + _orderID + GosuSDKConstant.service_key + GGServiceEmail + transactionID;
            String signature = GosuSDKUtils.MD5(signatureRawData);

            JSONObject json = new JSONObject();
            json.put("ClientID", ClientID);
            json.put("ServiceID", ServiceID);

            json.put("OrderID", _orderID);
            json.put("Signature", signature);
            json.put("Token", token);
            json.put("TransactionID", transactionID);
            json.put("GGServiceEmail", GGServiceEmail);

            Log.d("IAPverify request", json.toString());
            // Base64 encode
            String jsonString = json.toString();
            String base64Encoded = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
            String postData = "Data=" + base64Encoded;

            callVerifyIAPAsyncTask(postData);
        } catch (NoSuchAlgorithmException n) {
            String msg = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1006), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1006), vui lòng liên hệ nhóm hỗ trợ.";
            // Each exception type maps to its own code (-1006, -1007, -1008), and these paths
            // alone pass the purchase token as the third argument.
            iapDelegate.iapFail(-1006, msg, mIapToken);
        } catch (UnsupportedEncodingException n) {
            String msg = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1007), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1007), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1007, msg, mIapToken);
        } catch (Exception e) {
            String msg = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1008), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1008), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1008, msg, mIapToken);
        }
    }

    private void callVerifyIAPAsyncTask(String parameters) {

        AsyncTaskEntryDelegate delegr = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {

                String Msg = "";
                Log.d("IAPVerify==", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    int a = obj.getInt("code");

                    GTrackingManger.getInstance().purchase(mIapInfo.getOrderID(),mIapInfo.getOrderID(),mIapInfo.getSku(),mIapInfo.getAmount(),"VND",GosuSDKConstant.response_userid);
                    if (a == 1) {
                        // On success an open DialogPay is closed before the listener is told.
                        if (dialogPay != null && dialogPay.isShowing()) {
                            dialogPay.dismiss();
                        }
                        String msg = "Chúc mừng, bạn đã thanh toán thành công trên Google Play.";
                        if (GosuSDKUtils.checkLanguage())
                            msg = "Congratulation, You have paid success on Google Play.";

                        // type_p 2 selects wording without the Google Play mention, for both
                        // success and failure.
                        if (type_p == 2) {
                            msg = "Chúc mừng, bạn đã thanh toán thành công.";
                            if (GosuSDKUtils.checkLanguage())
                                msg = "Congratulation, You have paid success.";
                        }
                        iapDelegate.iapSuccess(msg);
                    } else {
                        Msg = GosuSDKUtils.checkLanguage() ? "Can not verify on Google Payment, please try again." : "không thể kiểm tra hoá đơn trên cổng thanh toán của Google, vui lòng thử lại.";
                        // The server code is appended in brackets; for example code 5 gives
                        // "...please try again.(5)".
                        Msg = Msg + String.format("(%s)", a);
                        if(type_p == 2){
                            Msg = GosuSDKUtils.checkLanguage() ? "Unable to process payment, please try again or contact customer support for assistance." : "Không thể thực hiện thanh toán, vui lòng thử lại hoặc liên hệ CSKH để được hỗ trợ.";
                            Msg = Msg + String.format("(%s)", a);
                        }
                        iapDelegate.iapFail(a, Msg, "");
                    }
                }catch (JSONException ex) {
                    // A response that is not JSON, or has no integer "code", is -99; a transport
                    // failure below is -100.
                    Msg = GosuSDKUtils.checkLanguage() ? "Can't connect to server, please try again.(-99)" : "không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.(-99)";
                    iapDelegate.iapFail(-99, Msg, "");
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                String Msg = "";
                Msg = GosuSDKUtils.checkLanguage() ? "Can't connect to server, please try again.(-100)" : "không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.(-100)";
                iapDelegate.iapFail(-100, Msg, "");
            }
        };

        // The sandbox flag picks the sandbox verify endpoint.
        String url = APIGateway.API_VERIFY_GAPP;
        if (GosuSDKConstant.sandbox == 1) url = APIGateway.API_VERIFY_GAPP_SANBOX;
        AsyncTaskEntry entry = new AsyncTaskEntry(delegr);
        entry.executePost(0, url, parameters);
    }

    public void deleteAcount(final OnDeleteAccountListener onDeleteAccountListener) {
        // Needs a logged-in user, judged by a non-empty stored token; the user must confirm before
        // the request is sent, and No reports a cancel.
        try {
            String current_token = GosuSDKUtils.getAccessToken(mActivity);
            if (current_token.length() <= 0) {
                String msg = "Vui lòng đăng nhập trước khi sử dụng chức năng này";
                onDeleteAccountListener.onDeleteAccountFailed(msg);
                return;
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle("Thông báo!")
                    .setMessage("Bạn thực sự muốn xóa tài khoản này?")

                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callDeleteAsyncTask(onDeleteAccountListener);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDeleteAccountListener.onDeleteAccountCancel();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDeleteAsyncTask(final OnDeleteAccountListener onDeleteAccountListener) {

        AsyncTaskEntryDelegate deleteDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, String response) {


                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");

                    if (code == 1) {
                        GosuSDKUtils.saveAccessToken(mActivity, "");
                        String msg = obj.getString("message");
                        onDeleteAccountListener.onDeleteAccountSuccessful(msg);
                    } else {
                        // The failure text puts the code before the server message; for example
                        // code 2 with message "X" gives "2 X".
                        String msg = code + " " + obj.getString("message");
                        onDeleteAccountListener.onDeleteAccountFailed(msg);
                    }
                }catch (JSONException ex) {
                    // Both parse errors and transport failures give the same fixed failure text.
                    onDeleteAccountListener.onDeleteAccountFailed("Error call delete account!");
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                onDeleteAccountListener.onDeleteAccountFailed("Error call delete account!");
            }
        };

        String url = APIGateway.API_DELETE_ACCOUNT;
        if (GosuSDKConstant.sandbox == 1) url = APIGateway.API_DELETE_ACCOUNT_SANDBOX;
        AsyncTaskEntry entry = new AsyncTaskEntry(deleteDelegate);
        entry.executePost(0, url, GosuSDKUtils.getParammDeleteAccount(mActivity));
    }

    // region Firebase
    public static void trackingEventOnFirebase(String eventName, String params_Json) {
        // Static, so it uses the static analytics field; the JSON must be a flat object, and each
        // value is stored in the Bundle as text, so {"level":5} becomes "level" = "5".
        checkInitialization();
        try {
            Bundle bundle = new Bundle();
            JSONObject params = new JSONObject(params_Json);
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                bundle.putString(key, params.getString(key));
            }
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
            // Logged even when analytics is null and nothing was sent; invalid JSON skips both the
            // event and this log.
            Log.d(SDK_TAG, "Tracking Firebase Success");
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    public void firebaseSubscribeToTopic(String topic, final OnFirebaseTopicListener delegate) {
        checkInitialization();
        // Both outcomes come back asynchronously from the Firebase task: success with a fixed
        // text, failure with the exception's message.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        delegate.onSuccessful("Subscribe Topic Success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                delegate.onFailed(e.getMessage());
            }
        });
    }

    public void firebaseUnSubscribeToTopic(String topic, final OnFirebaseTopicListener delegate) {
        checkInitialization();
        // Mirror of the subscribe helper for leaving a topic.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        delegate.onSuccessful("UnSubscribe Topic Success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                delegate.onFailed(e.getMessage());
            }
        });
    }

    public void trackingLoginOnFirebase(String ID_Item, String Name_item) {
        // Sends the standard Firebase login event with the given item id and name, only when
        // analytics was set up.
        checkInitialization();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ID_Item);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Name_item);
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void trackingScreenOnFirebase(Activity activity, String screenName, String screenClass) {
        // These setters skip checkInitialization and only check that analytics exists.
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    public void setUserPropertiesOnFirebase(String name, String value) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setUserIdOnFirebase(String id) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserId(id);
    }
    // endregion

    // region AF Tracking
    public void trackingStartTrialEventCustomAF(Context context, String params_Json) {
        // Expects {"event": name, "params": {...}}; params values are turned into text, so
        // {"event":"x","params":{"n":1}} sends event "x" with {"n":"1"}, and malformed JSON is
        // only logged.
        checkInitialization();
        try {
            JSONObject eventJson = new JSONObject(params_Json);
            String eventName = eventJson.getString("event");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            JSONObject params = eventJson.getJSONObject("params");
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                eventValue.put(key, params.getString(key));
            }
            GTrackingManger.getInstance().trackingEvent(eventName,new JSONObject(eventValue));
        } catch (JSONException e) {
            Log.d(SDK_TAG, e.getMessage());
        }
    }

    public void trackingStartTrialEventAF(Context context) {
        checkInitialization();
        // Each of these fixed events is forwarded straight to the tracking manager.
        GTrackingManger.getInstance().trackingStartTrial();
    }

    public void trackingTurialCompletedEventAF(Context context) {
        checkInitialization();
        GTrackingManger.getInstance().trackingTutorialCompleted();
    }

    public void trackingLevelArchiveEventAF(Context context, String level) {
        // The level must be a decimal integer string; "12" is sent as 12, while "12a" is only
        // logged and dropped.
        checkInitialization();
        try {
            GTrackingManger.getInstance().level(Integer.parseInt(level));
        } catch (NumberFormatException e) {
            Log.d(SDK_TAG, e.getMessage());
        }
    }

    public void trackingArchiveUnlockEventAF(Context context, String params_Json) {
        checkInitialization();
        // The caller's JSON string is passed unchanged under a fixed event name.
        GTrackingManger.getInstance().trackingEvent("achievement_unlocked", params_Json);
    }

    public void trackingSpentCreditEventAF(Context context, String params_Json) {
        checkInitialization();
        GTrackingManger.getInstance().trackingEvent("spent_credit", params_Json);
    }

    public void trackLoginEventAF(Context context, String userId, String username) {
        checkInitialization();
        // Sends the sign-in with an empty third value.
        GTrackingManger.getInstance().trackingSignIn(userId, username, "");
    }

    // endregion AF Tracking

    // region floating
    public void showFloatingView() {
        // Does nothing after a refused permission; on API 23 and later without overlay permission
        // it opens the system settings page, and the host must pass the result to
        // checkResultForFloatingView through onActivityResult.
        try {
            if (!mFloatingBtnCancelState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mActivity.getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
                    mActivity.startActivityForResult(intent, GosuSDKConstant.FLOATING_RQ_CODE);
                } else {
                    startFloatingWidgetService();
                }
            }
        } catch (Exception ex) {
        }
    }

    private void startFloatingWidgetService() {
        // The floating button runs as a service, started with an explicit intent; errors are
        // ignored.
        try {
            // start service
            mActivity.startService(new Intent(mActivity, FloatingView.class));
        } catch (Exception ex) {
        }
    }

    public void removeFloatingView() {
        // Acts through FloatingView's static instance, so nothing happens when no floating service
        // is running.
        try {
            if (null != FloatingView.instance)
                FloatingView.instance.removeFloating();
        } catch (Exception ex) {
        }
    }

    public void checkResultForFloatingView(int requestCode, int resultCode, Intent data) {
        // Only the floating request code is handled; the service starts only when both the API
        // check and the permission check pass, and any other case counts as a refusal.
        if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mActivity.getApplicationContext())) {
                startFloatingWidgetService();
            } else {
                // Permission is not available
                String msg = GosuSDKUtils.checkLanguage() ? "You has denied permission draw to show floating button." : "Bạn đã từ chối cấp quyền hiển thị nút floating.";
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                // Stops showFloatingView from asking again until the next initialize.
                mFloatingBtnCancelState = true;
            }
        }
    }
    // endregion

    // region GosuAds
    public void initGosuAds(String advertisingId) {
        // A fixed literal id is used when none is given; the init request then stores the returned
        // ad token that the authorized ad load requests use.
        try {
            advertising_id = "012345_NA";
            if (advertisingId != null) {
                advertising_id = advertisingId;
            }
            connectToServerAds(0);
        } catch (Exception ex) {
        }
    }

    public void loadGosuAds(final Context context, String typeAds, String gameAction, final OnGosuAdsListener delegate) {
        // Stores the ad type, screen and listener that the load request and the built
        // DialogGosuAds read; calling again replaces the previous listener.
        this.mGosuAdsContext = context;
        this.mGosuAdsType = typeAds;
        this.mGosuAdsScreen = gameAction;
        this.mGosuAdsListener = delegate;

        connectToServerAds(1);
    }

    public void showGosuAds() {
        try {
            // Does nothing until a load has succeeded; an exception is reported to the current ad
            // listener with "(err -1)".
            if (dgGosuAds != null) dgGosuAds.showDialogReward();
        } catch (Exception ex1) {
            String msg = GosuSDKUtils.checkLanguage() ? "Can't show reward video, please try again." : "Không thể hiển thị video tặng thưởng, vui lòng thử lại sau.";
            this.mGosuAdsListener.onGosuAdsFailed(msg + " (err -1)");
        }
    }

    private void loadGosuAdsForFloating(final Context context, final String typeAds, final String gameAction) {
        // Like loadGosuAds, but with an internal listener that reports results in dialogs on the
        // UI thread and loads the next ad when one is closed.
        this.mGosuAdsContext = context;
        this.mGosuAdsType = typeAds;
        this.mGosuAdsScreen = gameAction;
        this.mGosuAdsListener = new OnGosuAdsListener() {
            @Override
            public void onGosuAdsLoaded(boolean isLoaded) {
            }

            @Override
            public void onGosuAdsCompleted(int code, final String message, String reward) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Finish!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClose() {
                // Each close starts a new load, and the floating button is shown again only when
                // its service exists and the user has not refused the permission.
                loadGosuAdsForFloating(context, typeAds, gameAction);
                if (FloatingView.instance != null && !mFloatingBtnCancelState) {
                    showFloatingView();
                }
            }

            @Override
            public void onGosuAdsFailed(final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Fail!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClick(int code, final String message, String reward) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Click!", message);
                    }
                });
            }
        };

        connectToServerAds(1);
    }

    public void showGosuAdsForFloating(FloatingView.FloatingCallbackListener floatingCallback) {
        // The static callback on DialogGosuAds is set before showing, so the floating view hears
        // how the ad ends.
        try {
            if (dgGosuAds != null) {
                DialogGosuAds.floatingCallback = floatingCallback;
                dgGosuAds.showDialogReward();
            }
        } catch (Exception ex1) {
            this.mGosuAdsListener.onGosuAdsFailed("Can't show reward video, please try again (err -1).");
        }
    }

    private void connectToServerAds(final int typePost) {
        // typePost selects the call and is also the request code: 0 fetches the ad token, 1 loads
        // an ad; only type 1 failures reach the listener.
        AsyncTaskEntryDelegate adsDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    // An empty reply or the text "-1" counts as no ad.
                    if (response == null || response.equalsIgnoreCase("-1")) {
                        if (typePost == 1 && mGosuAdsListener != null) mGosuAdsListener.onGosuAdsLoaded(false);
                        return;
                    }
                    JSONObject jsonobj = new JSONObject(response);
                    boolean success = jsonobj.getBoolean("success");
                    if (success) {
                        switch (typePost) {
                            case 0:
                                // getJSONObject throws when "data" is absent, so a missing field
                                // reaches the JSONException handler below rather than the null
                                // checks.
                                JSONObject data = jsonobj.getJSONObject("data");
                                if (data != null) {
                                    // The token is kept in a static field of
                                    // AsyncTaskEntryAuthorization, which the type 1 request is
                                    // built with.
                                    AsyncTaskEntryAuthorization.GosuAds_Token = data.getString("token");
                                }
                                break;
                            case 1:
                                JSONObject adsData = jsonobj.getJSONObject("data");
                                if (adsData != null) {
                                    GosuAdsObj gosuAdsObj = new GosuAdsObj(adsData);
                                    // The ad dialog gets the context and listener stored by the
                                    // last load call.
                                    dgGosuAds = new DialogGosuAds(mGosuAdsContext, gosuAdsObj, mGosuAdsListener);
                                    mGosuAdsListener.onGosuAdsLoaded(true);
                                } else {
                                    mGosuAdsListener.onGosuAdsLoaded(false);
                                }
                                break;
                        }
                    } else {
                        if (typePost == 1) mGosuAdsListener.onGosuAdsLoaded(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (typePost == 1) mGosuAdsListener.onGosuAdsLoaded(false);
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                if (typePost == 1) mGosuAdsListener.onGosuAdsLoaded(false);
            }
        };

        switch (typePost) {
            case 0: {
                AsyncTaskEntry entry = new AsyncTaskEntry(adsDelegate);

                // Resolution is width×height in pixels, for example "1080x2340"; any orientation
                // other than portrait is reported as "landscape".
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                String resolution = width + "x" + height;
                String orientation = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
                String deviceName = GosuSDKUtils.getDeviceName();
                try {
                    // Only the device name is URL-encoded; the other parameter values are sent as
                    // they are.
                    deviceName = URLEncoder.encode(deviceName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String initParams =
                        "app_key=" + GosuSDKConstant.gosuads_appkey +
                                "&app_signature=" + GosuSDKConstant.gosuads_appsignature +
                                "&advertising_id=" + advertising_id +
                                "&screen_size=" + resolution +
                                "&screen_orientation=" + orientation +
                                "&device_code=" + deviceName;

                // The parameters are sent as the POST body.
                entry.executePost(typePost, "http://ads.example/api/mGosuSDK/init?", initParams);
            }
            break;

            case 1: {
                AsyncTaskEntryAuthorization entry = new AsyncTaskEntryAuthorization(adsDelegate);
                // Type and screen are appended to the query without encoding.
                entry.executeGet(typePost, "http://ads.example/api/mGosuSDK/interstitial?type=" + mGosuAdsType + "&screen=" + mGosuAdsScreen, "");
            }
            break;
        }
    }
    // endregion

    public void gosuSDKOnPause() {
        // The host should call this from its activity's onPause so the current ad dialog is told.
        if (dgGosuAds != null) dgGosuAds.onPause();
    }

    public void gosuSDKOnResume() {
        // Besides the ad dialog, resuming sets isShowDialogLogin back to true.
        GosuSDKConstant.isShowDialogLogin = true;
        if (dgGosuAds != null) dgGosuAds.onResume();
    }

    public void gosuSDKOnDestroy() {

        // Stops the floating view and ends the billing connection only when it is ready; the
        // billing client object is kept.
        if (null != FloatingView.instance) FloatingView.instance.onDestroy();
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward its activity results here for Facebook share callbacks and
        // DialogMain's sign-in results to fire.
        if (fbShareCallbackManager != null) {
            fbShareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mDialogMain != null)
            mDialogMain.checkSignInResult(requestCode, resultCode, data);
    }


    // Gosu Utils
    public void showConfirmDialog(String title, String message) {
        // Builds a non-cancelable alert on mActivity, so it needs the UI thread and the activity
        // passed to initialize; the single button has no listener and only closes the dialog.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dlgAlert.setIcon(0);
        dlgAlert.setCancelable(false);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(GosuSDKUtils.checkLanguage() ? "Close" : "Đóng", null);
        dlgAlert.show();
    }

    public void showLoadingDialog(Context context, boolean showDialog) {
        if (showDialog) {
            // A new dialog is built on each show, cannot be closed by touching outside, and the
            // key listener below consumes Back.
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.setIcon(0);
            mLoadingDialog.setMessage("Loading...");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true on the Back key's release keeps the user from closing the
                    // dialog with Back; other keys are left to the default handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        return true;
                    }
                    return false;
                }
            });
            mLoadingDialog.show();
        } else {
            // Hiding dismisses only the most recently created dialog.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    protected void setAadults() {
    }

    /**
     * Returns the current version.
     *
     * @return version string
     */

    public String getVersion() {
        // A fixed literal, separate from GosuSDKConstant.sdk_version returned by version(), so
        // each is updated separately.
        return "1.2.10";
    }
}
