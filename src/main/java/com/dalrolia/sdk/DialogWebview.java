/*
 * Shows a full-screen dialog holding a WebView, with a round close button in the top right corner.
 * Type 0 loads the policy page and type 1 the terms page. Type 2 runs a web login for the "google"
 * partner: it loads a login URL carrying a random state value, catches the redirect to the return
 * URL, and checks that its state matches. On a match it exchanges the returned code for an access
 * token on a background AsyncTask, saves the token and passes it to the OpenIDListener. Any other
 * type loads no page.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWebview extends Dialog implements android.view.View.OnClickListener {

    private RelativeLayout mDialog;
    private Context mContext;
    private WebView webview;
    private ProgressBar progbar;
    private OpenIDListener mListener;
    /**
     * The random state sent with the login URL; a redirect is accepted only when its "state" query
     * parameter equals it.
     */
    private String mState;

    /**
     * Receives the access token once the code exchange succeeds.
     */
    public interface OpenIDListener {
        void loginGGFinished(String access_token);
    }

    public DialogWebview(Context context, int type, OpenIDListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // createDialog calls setContentView itself, so the no-title request above must stay before
        // this call.
        createDialog(type);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Id 1 is the close image, so tapping it dismisses the dialog.
            case 1: {
                DialogWebview.this.dismiss();
                break;
            }

        }
    }

    public void createDialog(int type) {
        /* Load icons for button close */
        Bitmap closeIcon = null;
        InputStream iconStream;
        try {
            // A leading slash resolves the path from the classpath root. The asset and then the
            // drawable are tried only while no bitmap has been obtained.
            iconStream = getClass().getResourceAsStream("/icons/gss_close_nofocus.png");
            if (iconStream != null)
                closeIcon = GosuSDKUtils.decodeStream(iconStream);
            if (closeIcon == null) {
                iconStream = GosuSDKUtils.openAsset(mContext, "gss_close_nofocus.png");
                if (iconStream != null)
                    closeIcon = GosuSDKUtils.decodeStream(iconStream);
            }
            if (closeIcon == null)
                closeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gss_close_nofocus);

        } catch (Exception e2) {
            // the close button is shown without an icon
        }

        /* Set Background Dialog */
        final int sdkVersion = Build.VERSION.SDK_INT;
        GradientDrawable dialogShape = new GradientDrawable();
        dialogShape.setShape(GradientDrawable.RECTANGLE);
        dialogShape.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        dialogShape.setColor(Color.WHITE);

        mDialog = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mDialog_params = new
                RelativeLayout.LayoutParams(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        mDialog.setLayoutParams(mDialog_params);
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(dialogShape);
        } else {
            mDialog.setBackground(dialogShape);
        }

        progbar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams progbar_params = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progbar_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progbar.setLayoutParams(progbar_params);
        // Hidden at first; only the login WebViewClient shows it on page start and hides it on
        // page finish, so types 0 and 1 never display it.
        progbar.setVisibility(View.GONE);


        webview = new WebView(mContext);
        RelativeLayout.LayoutParams webview_params = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(webview_params);
        webview.setBackgroundColor(Color.WHITE);
        // The WebView sends the platform's default HTTP agent string instead of its own user
        // agent.
        webview.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webview.getSettings().setJavaScriptEnabled(true);

        mDialog.addView(webview);
        // The progress bar is added after the WebView, so it is drawn on top of the page.
        mDialog.addView(progbar);

        if (type == 0) {
            webview.loadUrl(GosuSDKConstant.policypage);
        } else if (type == 1) {
            webview.loadUrl(GosuSDKConstant.termpage);
        } else if (type == 2) {
            String partner = "google";
            // 130 random bits written in base 32, so the state is hard to predict and is compared
            // exactly when the redirect arrives.
            mState = new BigInteger(130, new SecureRandom()).toString(32);
            String loginUrl = APIGateway.WEBVIEW_LOGIN_MODEL + "partner=" + partner + "&client_id=" + GosuSDKConstant.client_id +
                    "&returnurl=http://redirect.example/&state=" + mState + "&oldaccount=" + GosuSDKUtils.getDeviceId(mContext);

            GosuSDKConstant.isLink = false;
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // intercept the redirect to the return url and exchange the auth code
                    if (url.startsWith("http://redirect.example/") || url.startsWith("https://redirect.example/")) {
                        Uri uri = Uri.parse(url);
                        // The dialog closes on any return-URL hit, before the state check. On a
                        // mismatch or missing state there is no token exchange and the listener is
                        // never called.
                        DialogWebview.this.dismiss();
                        if (mState != null && mState.equals(uri.getQueryParameter("state"))) {
                            // The code is kept in a shared static field, which the background task
                            // reads when it builds the token request.
                            GosuSDKConstant.value_auth_code = uri.getQueryParameter("code");
                            // THREAD_POOL_EXECUTOR lets the exchange run alongside other
                            // AsyncTasks instead of waiting on the default serial executor.
                            new verify_token_asynctask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        super.onPageStarted(view, url, favicon);
                        progbar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The return url is handled here and never loaded, so the code does not go
                    // out over plain http.
                    if (url.startsWith("http://redirect.example/") || url.startsWith("https://redirect.example/")) {
                        // Routes the redirect through the same handling as onPageStarted, so a
                        // return URL reached by navigation is processed the same way.
                        onPageStarted(view, url, null);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progbar.setVisibility(View.GONE);
                }
            });

            webview.loadUrl(loginUrl);
        }

        // The close button is a 30dp square; a radius of half that, 15dp, makes its background a
        // circle.
        int dp_30 = (int) CommonUtilities.convertDpToPixel(30, mContext);
        int padding = (int) CommonUtilities.convertDpToPixel(10, mContext);

        GradientDrawable closeButtonShape = new GradientDrawable();
        closeButtonShape.setShape(GradientDrawable.RECTANGLE);
        closeButtonShape.setCornerRadius(dp_30 / 2);
        closeButtonShape.setColor(Color.parseColor(GosuSDKConstant.color_black));

        ImageView imgclose = new ImageView(mContext);
        imgclose.setId(1);
        RelativeLayout.LayoutParams imgclose_params = new
                RelativeLayout.LayoutParams(dp_30, dp_30);
        imgclose_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgclose_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgclose_params.setMargins(padding, padding, padding, padding);
        imgclose.setLayoutParams(imgclose_params);
        // 10dp of padding on each side of the 30dp box leaves 10dp in the middle, where CENTER
        // draws the icon unscaled.
        imgclose.setPadding(padding, padding, padding, padding);
        imgclose.setImageBitmap(closeIcon);
        imgclose.setScaleType(ImageView.ScaleType.CENTER);
        imgclose.setBackground(CommonUtilities.makeDrawableSelector(
                closeButtonShape, closeButtonShape));
        imgclose.setOnClickListener(this);
        mDialog.addView(imgclose);

        setContentView(mDialog);
    }


    /**
     * Exchanges the stored auth code for an access token: the POST runs off the main thread, and
     * the result is handled on the UI thread.
     */
    public class verify_token_asynctask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Builds the request from GosuSDKConstant.value_auth_code as it stands when the task
            // runs, not as it was when the task was created.
            return ServiceHelper.post(APIGateway.API_REQUEST_TOKEN,
                    GosuSDKUtils.getrqtokenparam(mContext, GosuSDKConstant.value_auth_code));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // If the response has no "access_token", the JSONException is printed and nothing
                // is saved or reported.
                JSONObject jsonobject = new JSONObject(result);
                String access_token = jsonobject.getString("access_token");
                GosuSDKUtils.saveAccessToken(mContext, access_token);
                // The token is saved before the listener is told, so it is already stored when
                // loginGGFinished runs.
                if (mListener != null) {
                    mListener.loginGGFinished(access_token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

}
