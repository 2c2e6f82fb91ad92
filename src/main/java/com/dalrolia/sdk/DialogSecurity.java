/*
 * Shows a full-screen, transparent dialog with a single banner that greets the signed-in user, or
 * guest, and offers a Logout or Bind button. Building the dialog starts a game-status GET request.
 * A code of 0 or 1 starts a three-second countdown that reports the login to the listener, sends
 * Firebase and AppsFlyer tracking, and closes the dialog. Any other code, or a failed request,
 * shows a confirm dialog and leaves this one open. Pressing the button first cancels that
 * countdown, then either logs out and reopens the login screen, or opens a link/code dialog.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSecurity extends Dialog implements android.view.View.OnClickListener {

    private RelativeLayout mDialog;
    private Context mContext;
    /**
     * The caller's login listener: it gets onLoginSuccessful when the countdown ends, and it is
     * passed on to the login, link and code dialogs opened from onClick.
     */
    private DialogLoginID.OnLoginListener mListener;
    private Gosu mGosu = null;
    /**
     * dialogWidth and dialogHeight hold what SwitchScreen was given; mainW and mainH are the
     * banner's width and height in pixels, which createDialog reads.
     */
    private int dialogWidth, dialogHeight;
    private int mainH, mainW;

    /**
     * Stays null until the status check returns code 0 or 1; onClick cancels it when set, so a
     * logout or bind does not also fire the delayed login callback.
     */
    private CountDownTimer cTimer = null;

    public DialogSecurity(Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        mGosu = Gosu.getSharedInstance();
        // Must come before setContentView below, since window features can only be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // SwitchScreen has to run before createDialog, which sizes the banner and its children
        // from mainW and mainH; called later, those fields would still be zero when the views are
        // laid out.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        // The window is stretched to the whole screen after the content is set, so the transparent
        // root layout can be positioned inside it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // swallow the back key so the dialog cannot be dismissed
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        // Together with the back-key listener above, the dialog can only close through its button
        // or the countdown.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The banner height is a fixed 60dp in pixels. In portrait (w < h) the width is the screen
     * width less 10px, e.g. w=1080, h=1920 gives mainW=1070. Otherwise it is mainH plus the
     * height, e.g. w=1920, h=1080 at 3x density gives 180 + 1080 = 1260.
     */
    public void SwitchScreen(int w, int h) {
        dialogWidth = w;
        dialogHeight = h;
        mainH = (int) CommonUtilities.convertDpToPixel(60, mContext);
        if (w < h) mainW = dialogWidth - 10;
        else mainW = mainH + h;

    }

    public void createDialog() {

        /* Set Background Dialog */
        InputStream iconStream;
        Bitmap bmUser = null;

        final int sdkVersion = Build.VERSION.SDK_INT;
        try {
            mDialog = new RelativeLayout(mContext);

            GradientDrawable dialogShape = new GradientDrawable();
            dialogShape.setShape(GradientDrawable.RECTANGLE);
            dialogShape.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
            dialogShape.setColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams mDialog_params = new RelativeLayout.LayoutParams(
                    GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
            mDialog.setLayoutParams(mDialog_params);
            // setBackground needs API 16 (JELLY_BEAN); older devices fall back to
            // setBackgroundDrawable.
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                mDialog.setBackgroundDrawable(dialogShape);
            } else {
                mDialog.setBackground(dialogShape);
            }

            GradientDrawable bannerShape = new GradientDrawable();
            bannerShape.setShape(GradientDrawable.RECTANGLE);
            bannerShape.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
            bannerShape.setColor(Color.parseColor(GosuSDKConstant.color_bg));

            int margin = (int) CommonUtilities.convertDpToPixel(10, mContext);
            RelativeLayout banner = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams banner_params = new
                    RelativeLayout.LayoutParams(mainW, mainH);
            banner_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            banner_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The banner sits half a margin below the top of the dialog and is centred
            // horizontally.
            banner_params.setMargins(0, (margin / 2), 0, 0);

            banner.setLayoutParams(banner_params);
            banner.setBackgroundDrawable(bannerShape);
            mDialog.addView(banner);

            // user icon: classpath resource, then assets, then drawable
            iconStream = getClass().getResourceAsStream("icons/gss_ic_user.png");
            if (iconStream != null) {
                bmUser = GosuSDKUtils.decodeStream(iconStream);
            }
            if (bmUser == null) {
                iconStream = GosuSDKUtils.openAsset(getContext(), "gss_ic_user.png");
                if (iconStream != null) {
                    bmUser = GosuSDKUtils.decodeStream(iconStream);
                }
            }
            if (bmUser == null)
                bmUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);

            ImageView imgUser = new ImageView(mContext);
            // Ids 1 and 2 let the label below be placed with RIGHT_OF and LEFT_OF, and id 2
            // selects the logout branch in onClick.
            imgUser.setId(1);
            RelativeLayout.LayoutParams imgUser_params = new
                    RelativeLayout.LayoutParams(mainH / 3, mainH / 3);
            imgUser_params.addRule(RelativeLayout.CENTER_VERTICAL);
            imgUser_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgUser_params.setMargins(margin, 0, 0, 0);
            imgUser.setPadding(0, 0, 0, 0);
            imgUser.setScaleType(ImageView.ScaleType.FIT_XY);
            imgUser.setLayoutParams(imgUser_params);
            imgUser.setImageBitmap(bmUser);
            banner.addView(imgUser);

            // The button height is the banner height minus a margin on each side. A radius of half
            // that gives a pill shape: mainH=180 and margin=30 give btnHeight=120 and radius 60.
            int btnHeight = mainH - margin * 2;
            GradientDrawable buttonShape = new GradientDrawable();
            buttonShape.setShape(GradientDrawable.RECTANGLE);
            buttonShape.setCornerRadius(btnHeight / 2);
            buttonShape.setStroke((int) CommonUtilities.convertDpToPixel(1, mContext),
                    Color.parseColor(GosuSDKConstant.color_yellow));
            buttonShape.setColor(Color.TRANSPARENT);

            Button btn_logout = new Button(mContext);
            btn_logout.setId(2);
            RelativeLayout.LayoutParams btn_logout_params = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btnHeight);
            btn_logout_params.addRule(RelativeLayout.CENTER_VERTICAL);
            btn_logout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn_logout_params.setMargins(margin, 0, margin, 0);
            btn_logout.setPadding(0, 0, 0, 0);
            btn_logout.setLayoutParams(btn_logout_params);
            btn_logout.setBackground(CommonUtilities.makeDrawableSelector(
                    buttonShape, buttonShape));
            // When checkLanguage is true the English label is used; otherwise the Vietnamese one.
            btn_logout.setText(GosuSDKUtils.checkLanguage() ? "Logout" : "Thoát");
            btn_logout.setTransformationMethod(null);
            btn_logout.setTextSize(15);
            btn_logout.setTypeface(null, Typeface.NORMAL);
            btn_logout.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
            btn_logout.setOnClickListener(this);
            banner.addView(btn_logout);

            String welcomeHtml = "<font color=#222222>" + (GosuSDKUtils.checkLanguage() ? "Welcome" : "Xin chào") + ", </font> <font color=" + "#E99215" + ">" + GosuSDKConstant.username + "</font>";
            // For a guest the button is switched to id 3, so onClick takes the bind branch. This
            // must happen before the label's LEFT_OF rule reads btn_logout.getId(), or the rule
            // would point at an id no view carries.
            if (GosuSDKUtils.getFlagGuest(mContext)) {
                btn_logout.setId(3);
                btn_logout.setText(GosuSDKUtils.checkLanguage() ? "Bind" : "Liên kết");
                welcomeHtml = GosuSDKUtils.checkLanguage() ? "<font color=#222222>Welcome, </font> <font color=#E99215>" + GosuSDKConstant.game_id + GosuSDKConstant.id_play_now_en + "</font><font color=#222222> bind account to save your progress.</font>"
                        : "<font color=#222222>Xin chào, </font> <font color=#E99215>" + GosuSDKConstant.game_id + GosuSDKConstant.id_play_now_vi + "</font><font color=#222222> Liên kết để bảo vệ tài khoản an toàn.</font>";
            }
            TextView lblname = new TextView(mContext);
            RelativeLayout.LayoutParams lblname_params = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lblname_params.addRule(RelativeLayout.CENTER_VERTICAL);
            lblname_params.addRule(RelativeLayout.RIGHT_OF, imgUser.getId());
            lblname_params.addRule(RelativeLayout.LEFT_OF, btn_logout.getId());
            lblname.setLayoutParams(lblname_params);
            lblname.setPadding(margin, 0, margin, 0);
            lblname.setTextSize(15);
            lblname.setTypeface(null, Typeface.ITALIC);
            lblname.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            lblname.setText(Html.fromHtml(welcomeHtml));
            banner.addView(lblname);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkGameStatus();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountDown() {
        // Runs 3000 ms with 1000 ms ticks; the ticks do nothing and only onFinish acts.
        cTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is told first, then the tracking calls run, and the dialog
                        // is dismissed last.
                        mListener.onLoginSuccessful(GosuSDKConstant.response_userid,
                                GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
                        GosuSDKConstant.mContext = mContext;

                        // If the shared instance was null at construction, tracking is skipped,
                        // but the listener is still called and the dialog still closes.
                        if (mGosu != null) {
                            mGosu.setAadults();
                            mGosu.setUserIdOnFirebase(GosuSDKConstant.response_userid);
                            mGosu.trackingLoginOnFirebase(GosuSDKConstant.response_userid, GosuSDKConstant.username);

                            AppsFlyerLib.getInstance().setCustomerUserId(GosuSDKConstant.response_userid);
                            mGosu.trackLoginEventAF(mContext, GosuSDKConstant.response_userid, GosuSDKConstant.username);
                        }

                        DialogSecurity.this.dismiss();
                    }
                });
            }
        };
        cTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2: {
                // Cancelling first stops a pending countdown from reporting a login that is being
                // discarded.
                if (cTimer != null)
                    cTimer.cancel();
                // Storing an empty string replaces the saved access token.
                GosuSDKUtils.saveAccessToken(mContext, "");
                GosuSDKConstant.isShowDialogLogin = true;
                LoginManager.getInstance().logOut();
                Gosu.mGosu.removeFloatingView();
                // The same listener is handed to the new login screen, so a later login reports to
                // the original caller.
                Gosu.mGosu.showLogin(mListener);
                dismiss();
                break;
            }
            case 3: {
                if (cTimer != null)
                    cTimer.cancel();
                // The guest flag is read again here. The button only gets id 3 when the flag was
                // set while the dialog was built, so the code dialog opens only if the flag has
                // changed since then.
                if (GosuSDKUtils.getFlagGuest(mContext)) {
                    new DialogLinkID(1, mContext, mListener).show();
                } else {
                    new DialogGetCode(1, mContext, mListener).show();
                }
                dismiss();
                break;
            }
        }
    }

    private void checkGameStatus() {
        // Each callback first hides the loading dialog, so whatever the outcome it is never left
        // on screen.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onSuccess(int idRequest, String result) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    // Only codes 0 and 1 go on to the countdown. Any other code shows the server's
                    // msg in a confirm dialog and starts no timer, so this dialog stays open until
                    // its button is pressed.
                    if (code == 1 || code == 0) {
                        startCountDown();
                    } else {
                        if (GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Notifition!", msg);
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
                    }
                } catch (JSONException e) {
                    // Reached when the response is not JSON or lacks the "code" or "msg" key; the
                    // generic server-status error is shown.
                    e.printStackTrace();
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if (GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't check status server.");
                    else
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
                }
            }

            @Override
            public void onStart(int idRequest) {

            }

            @Override
            public void onFailure(int idRequest, String contentErr) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't check status server.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể kiểm tra trạng thái máy chủ.");
            }
        };

        // Request id 1 is sent as a GET with an empty body, and the status parameters are appended
        // to the URL.
        AsyncTaskEntry entry = new AsyncTaskEntry(delegate);
        entry.setContentType("application/json");
        entry.executeGet(1, APIGateway.API_CHECK_GAME_STATUS +
                GosuSDKUtils.getGameStatusParams(mContext), "");
    }

}
