/*
 * Builds a borderless, square login dialog in code that offers Facebook, Google, ID and guest
 * login, and drives each choice through a server call that ends in a stored access token. Facebook
 * login goes through a hidden LoginButton. Its callback fetches the Graph profile, which is
 * URL-encoded, base64-encoded and posted to the server. Google login reuses the last signed-in
 * account or starts the sign-in activity, whose result the host activity must hand back through
 * checkSignInResult. Facebook, Google, guest and token-refresh successes each save the token and
 * then run getIDProfile, whose task fills static GosuSDKConstant fields, persists login flags and
 * replaces this dialog with DialogSecurity. showDialog first tries to refresh a stored token and
 * shows the choices only when none is stored.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dalrolia.gstracking.GTrackingManger;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an Activity as its context: the click handlers and network callbacks cast mContext to
 * Activity to post work to the UI thread or to start the Google sign-in activity.
 */
public class DialogMain extends Dialog{
	private Context mContext;
	/**
	 * Handed on unchanged to DialogLoginID, DialogSecurity and Gosu.mGosu.showLogin, so the caller
	 * hears the outcome whichever path completes; the JSON failure branches call its onLoginFailed
	 * directly.
	 */
	private DialogLoginID.OnLoginListener mListener;
	
	/**
	 * Pixel size set by SwitchScreen and always square; createDialog sizes every row and button
	 * from these values, so they must be set before it runs.
	 */
	private int dialogWidth, dialogHeight;
	private LinearLayout mDialog;
	private TextView mTitle;
	
	private Button btnLogin,btnF,btnPlaynow;
	
	/**
	 * Receives Facebook login results only when checkSignInResult forwards an activity result
	 * whose request code is not the Google one.
	 */
	CallbackManager fbCallbackManager = null;
	/**
	 * Never added to the layout; the visible Facebook button calls performClick on it to start the
	 * SDK login with the permissions set in the constructor.
	 */
	LoginButton mLoginButton;

    /**
     * Created only when no previously signed-in Google account exists, just before the sign-in
     * intent is built.
     */
    private GoogleSignInClient mGoogleSignInClient;
	
	/**
	 * Shared between the two halves of getProfileAsyncTask: doInBackground writes the raw profile
	 * response here and onPostExecute reads it back, instead of passing it as the task result.
	 */
	private String http_result = "";
	
	/**
	 * The order of steps matters here: SwitchScreen must fill dialogWidth and dialogHeight before
	 * createDialog builds views with them, and setContentView needs the mDialog that createDialog
	 * creates.
	 */
	public DialogMain(Context context, DialogLoginID.OnLoginListener listener) {
		super(context);
		mContext = context;
		this.mListener = listener;
				
		// Tracking
		GTrackingManger.getInstance().trackingShowSignInSDK();
		
		// Must come before setContentView below, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A white drawable at alpha 0 makes the window fully transparent, so only the rounded
		// panel drawn by createDialog is visible.
		Drawable background = new ColorDrawable(Color.WHITE);
		background.setAlpha(0);
		this.getWindow().setBackgroundDrawable(background);
		
		// Facebook
		fbCallbackManager = CallbackManager.Factory.create();
		mLoginButton = new LoginButton(mContext);
	    // Email is requested because getFBProfile later asks the Graph API for the email field;
	    // the "rerequest" auth type lets a previously declined permission be asked again.
	    mLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
		mLoginButton.setAuthType("rerequest");
		// Callback registration
		mLoginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
    	        // Reads the SDK's current token rather than the one inside loginResult. When
    	        // checkLanguage is true the English message is used, otherwise the Vietnamese one;
    	        // every message pair in this class follows that rule.
    	        if (AccessToken.getCurrentAccessToken() != null ) {
    	           AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	           // Hides the loading indicator before the Graph request; checkFacebookLogin
    	           // shows it again when its server call starts.
    	           Gosu.mGosu.showLoadingDialog(mContext, false);
    	           getFBProfile(accessToken);
    	        } else {
    	           if(GosuSDKUtils.checkLanguage())
    	        	   Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook.");
    	           else
    	        	   Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook.");
    	        }
            }

            @Override
            public void onCancel() {
                Gosu.mGosu.showLoadingDialog(mContext, false);
            }

            @Override
            public void onError(FacebookException exception) {
            	Gosu.mGosu.showLoadingDialog(mContext, false);
                // The exception text is logged and also appended to the message the user sees.
                Log.e("FacebookException", exception.toString());
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook. "+exception.getMessage());
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook. "+exception.getMessage());
            }
        });
		
        // Takes the screen size from GosuSDKConstant, so those values must be filled before the
        // dialog is constructed.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
		this.createDialog();
		this.setContentView(mDialog);

		// Not Close Dialog
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
		        // Consumes the back key on release so it cannot close the dialog; together with
		        // setCanceledOnTouchOutside(false), only code or a login choice closes it.
		        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		        {
		        	return true;
		        }
				return false;
			}
		});
        
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Tablets get half the shorter side plus 60dp, and phones the shorter side minus 60dp in
	 * portrait or minus 30dp in landscape; height is always copied from width. If 60dp converts to
	 * 180px, a 1080x1920 portrait phone gets a 900x900 dialog.
	 */
	public void SwitchScreen(int w, int h){
        if(GosuSDKUtils.isTablet(mContext)){
        	dialogWidth = Math.min(w, h)/2+(int)CommonUtilities.convertDpToPixel(60, mContext);
            dialogHeight = dialogWidth;
        }else{
            if(w < h){
                dialogWidth = w - (int)CommonUtilities.convertDpToPixel(60, mContext);
                dialogHeight = dialogWidth;
            }else{
                dialogWidth = h - (int)CommonUtilities.convertDpToPixel(30, mContext);
                dialogHeight = dialogWidth;
            }
        }
	}

	/**
	 * Create login dialog from code
	 */
	public void createDialog() {
		
		// The API level chooses between setBackgroundDrawable, needed below Jelly Bean, and
		// setBackground on newer versions.
		int sdk = Build.VERSION.SDK_INT;
		
		mDialog = new LinearLayout(mContext);

        // dialog
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setShape(GradientDrawable.RECTANGLE);
		gdDefault.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		gdDefault.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
		gdDefault.setColor(Color.parseColor(GosuSDKConstant.color_bg));
		// dialog config
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lpDialog = new LinearLayout.LayoutParams(dialogWidth,dialogHeight);
		mDialog.setLayoutParams(lpDialog);
		
		if(sdk<Build.VERSION_CODES.JELLY_BEAN){
			mDialog.setBackgroundDrawable(gdDefault);
	    } else {
	    	mDialog.setBackground(gdDefault);    
	    }
		
		// Any exception while building views is only printed, so the dialog then shows whatever
		// views had been added before the failure.
		try{
			//---Khung--->>
			final LinearLayout lnContent = new LinearLayout(mContext);
	        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(dialogWidth,dialogHeight);
	        lpContent.setMargins(0, 0, 0, 0);
	        lnContent.setLayoutParams(lpContent);
	        lnContent.setOrientation(LinearLayout.VERTICAL);
	        mDialog.addView(lnContent);

			//-Title-->>
	        int rowH = dialogHeight/6;
	        LinearLayout lnTitle = new LinearLayout(mContext);
	        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(dialogWidth,rowH);
	        lpTitle.setMargins(0, 0, 0, 0);
	        lnTitle.setLayoutParams(lpTitle);
	        lnTitle.setGravity(Gravity.CENTER);
	        lnContent.addView(lnTitle);

            // TextView
            mTitle = new TextView(mContext);
			LinearLayout.LayoutParams lpTxtTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTitle.setLayoutParams(lpTxtTitle);
            if(GosuSDKUtils.checkLanguage())
                mTitle.setText("Login");
            else
            	mTitle.setText("Đăng Nhập");
    		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    		mTitle.setTypeface(null, Typeface.NORMAL);
    		mTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			lnTitle.addView(mTitle);
	        //<--Title--|

	        int btnW = dialogWidth-2*(int) CommonUtilities.convertDpToPixel(30, mContext);
	        int btnH = rowH-rowH/5;
	        // This 5dp value is reused as the corner radius of every button shape and as the
	        // Facebook icon's inset.
	        int btnPad = (int) CommonUtilities.convertDpToPixel(5, mContext);
	        LinearLayout lnButton= new LinearLayout(mContext);
	        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(dialogWidth,(int) (3.5*rowH));
	        lpButton.setMargins(0, 0, 0, 0);
	        lnButton.setLayoutParams(lpButton);
	        lnButton.setOrientation(LinearLayout.VERTICAL);
	        lnButton.setGravity(Gravity.CENTER_HORIZONTAL);
	        lnContent.addView(lnButton);

            //---Login Button Facebook-->>
			GradientDrawable gdFacebook = new GradientDrawable();
			gdFacebook.setShape(GradientDrawable.RECTANGLE);
			gdFacebook.setCornerRadius(btnPad);
			gdFacebook.setColor(Color.parseColor(GosuSDKConstant.color_facebook));
			RelativeLayout rlFacebook = new RelativeLayout(mContext);
	        LinearLayout.LayoutParams lpFacebook = new LinearLayout.LayoutParams(btnW,btnH);
	        // Each item gets a tenth of a row above it and a fifth below; with rowH 150 that is
	        // 15px above and 30px below.
	        lpFacebook.setMargins(0, rowH/5/2, 0, rowH/5);
	        rlFacebook.setLayoutParams(lpFacebook);
	        rlFacebook.setBackground(CommonUtilities.makeDrawableSelector(gdFacebook, gdFacebook));
			lnButton.addView(rlFacebook);
			// icon facebook
			Bitmap bmFB = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("icons/gss_ic_fb.png"));
			if(bmFB == null)
				bmFB = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fb.png"));
			if(bmFB == null)
				bmFB = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gss_ic_fb);
			ImageView imvFB = new ImageView(mContext);
			// The icon is a square btnH minus the inset on each side, pinned to the left edge and
			// centred vertically inside the coloured box.
			RelativeLayout.LayoutParams llFImage = new RelativeLayout.LayoutParams(btnH-2*btnPad,btnH-2*btnPad);
	        llFImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        llFImage.addRule(RelativeLayout.CENTER_VERTICAL);
	        llFImage.setMargins(btnPad, 0, 0, 0);
			imvFB.setPadding(0, 0, 0, 0);
			imvFB.setLayoutParams(llFImage);
			imvFB.setImageBitmap(bmFB);
			rlFacebook.addView(imvFB);

			//---Button Facebook-->>
			btnF = new Button(mContext);
			// Fixed ids mark the four buttons: 1 Facebook, 2 Google, 3 ID, 4 guest.
			btnF.setId(1);
	        // The text button fills the width left after a btnH-wide icon slot and is
	        // right-aligned. Its transparent background lets the coloured RelativeLayout behind it
	        // show through.
	        RelativeLayout.LayoutParams lpBtnF = new RelativeLayout.LayoutParams(btnW-btnH,btnH);
	        lpBtnF.addRule(RelativeLayout.CENTER_VERTICAL);
	        lpBtnF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnF.setLayoutParams(lpBtnF);
			btnF.setBackgroundColor(Color.TRANSPARENT);
            if(GosuSDKUtils.checkLanguage())
                btnF.setText("Login with Facebook");
            else
            	btnF.setText("Đăng nhập bằng Facebook");
			// Clearing the transformation method turns off any all-caps transform, so the
			// mixed-case label appears as written.
			btnF.setTransformationMethod(null);
    		btnF.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnF.setTypeface(null, Typeface.BOLD);
    		btnF.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
    		btnF.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// LoginFacebook either reuses an existing Facebook token or opens the SDK
					// login through the hidden button.
					LoginFacebook();
				}
            });
			rlFacebook.addView(btnF);

            //---Login Button Google-->>
			GradientDrawable gdGoogle = new GradientDrawable();
			gdGoogle.setShape(GradientDrawable.RECTANGLE);
			gdGoogle.setCornerRadius(btnPad);
			gdGoogle.setColor(Color.parseColor(GosuSDKConstant.color_google));
			RelativeLayout rlGoogle = new RelativeLayout(mContext);
	        LinearLayout.LayoutParams lpGoogle = new LinearLayout.LayoutParams(btnW,btnH);
	        lpGoogle.setMargins(0, rowH/5/2, 0, rowH/5);
	        rlGoogle.setLayoutParams(lpGoogle);
	        rlGoogle.setBackground(CommonUtilities.makeDrawableSelector(gdGoogle, gdGoogle));
			lnButton.addView(rlGoogle);
			// icon gg
			Bitmap bmGG = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("icons/gss_ic_gg.png"));
			if(bmGG == null)
				bmGG = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_gg.png"));
			if(bmGG == null)
				bmGG = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gss_ic_gg);
			ImageView imvGG = new ImageView(mContext);
			// Unlike the Facebook icon, this one is only 3px smaller than the button height and
			// has no left margin.
			RelativeLayout.LayoutParams llGImage = new RelativeLayout.LayoutParams(btnH-3,btnH-3);
	        llGImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        llGImage.addRule(RelativeLayout.CENTER_VERTICAL);
	        llGImage.setMargins(0, 0, 0, 0);
	        imvGG.setPadding(0, 0, 0, 0);
	        imvGG.setLayoutParams(llGImage);
	        imvGG.setImageBitmap(bmGG);
	        rlGoogle.addView(imvGG);

			//---Button Google-->>
			Button btnG = new Button(mContext);
			btnG.setId(2);
	        RelativeLayout.LayoutParams lpBtnG = new RelativeLayout.LayoutParams(btnW-btnH,btnH);
	        lpBtnG.addRule(RelativeLayout.CENTER_VERTICAL);
	        lpBtnG.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnG.setLayoutParams(lpBtnG);
			btnG.setBackgroundColor(Color.TRANSPARENT);
            if(GosuSDKUtils.checkLanguage())
                btnG.setText("Login with Google");
            else
            	btnG.setText("Đăng nhập bằng Google");
			btnG.setTransformationMethod(null);
			btnG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnG.setTypeface(null, Typeface.BOLD);
			btnG.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btnG.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
                    LoginGoogle();
                }
			});
	        rlGoogle.addView(btnG);

            //--------------------//
            View vLogin = new View(mContext);
            LinearLayout.LayoutParams lpBtnVLogin = new LinearLayout.LayoutParams(dialogWidth,1);
            lpBtnVLogin.setMargins(0, rowH/5/2, 0, rowH/5);
            vLogin.setLayoutParams(lpBtnVLogin);
            vLogin.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            lnButton.addView(vLogin);

            //---Login Button ID-->>
			GradientDrawable gdLoginID = new GradientDrawable();
			gdLoginID.setShape(GradientDrawable.RECTANGLE);
			gdLoginID.setCornerRadius(btnPad);
			gdLoginID.setColor(Color.parseColor(GosuSDKConstant.color_yellow));

			// The ID button carries the yellow shape itself, with no icon or wrapping
			// RelativeLayout.
			btnLogin = new Button(mContext);
			btnLogin.setId(3);
	        LinearLayout.LayoutParams lpLoginID = new LinearLayout.LayoutParams(btnW,btnH);
	        lpLoginID.setMargins(0, rowH/5/2, 0, rowH/5);
	        btnLogin.setLayoutParams(lpLoginID);
			btnLogin.setPadding(0, 0, 0, 0);
	        btnLogin.setBackground(CommonUtilities.makeDrawableSelector(gdLoginID, gdLoginID));
            if(GosuSDKUtils.checkLanguage())
                btnLogin.setText("Login with ID");
            else
                btnLogin.setText("Tài khoản ID");
			btnLogin.setTransformationMethod(null);
			btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnLogin.setTypeface(null, Typeface.BOLD);
			btnLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
		 	btnLogin.setOnClickListener(new OnSingleClickListener() {
				 @Override
				 public void onSingleClick(View v) {
					 LoginID();
				 }
			 });
		 	lnButton.addView(btnLogin);

            //---Button Play now-->>
            LinearLayout lnChoitiep = new LinearLayout(mContext);
            // The guest row is 1.5 rows tall with 30dp side padding, and centres a wrap-content
            // text button.
            LinearLayout.LayoutParams lnChoitiepLP = new LinearLayout.LayoutParams(dialogWidth, (int) (rowH*1.5));
	        lnChoitiep.setLayoutParams(lnChoitiepLP);
            lnChoitiep.setOrientation(LinearLayout.VERTICAL);
            lnChoitiep.setGravity(Gravity.CENTER);
            int padSide = (int) CommonUtilities.convertDpToPixel(30, mContext);
            lnChoitiep.setPadding(padSide, 0, padSide, 0);
            lnContent.addView(lnChoitiep);
            
			btnPlaynow = new Button(mContext);
			btnPlaynow.setId(4);
	        LinearLayout.LayoutParams lpbtnPlaynow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        lpbtnPlaynow.setMargins(0, rowH/5/2, 0, rowH/5);
	        btnPlaynow.setPadding(0, 0, 0, 0);
	        btnPlaynow.setLayoutParams(lpbtnPlaynow);
	        btnPlaynow.setBackgroundColor(Color.TRANSPARENT);
	        if(GosuSDKUtils.checkLanguage())
                btnPlaynow.setText("Play as Guest");
            else
            	btnPlaynow.setText("Chơi ngay");
			btnPlaynow.setTransformationMethod(null);
			btnPlaynow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    		btnPlaynow.setTypeface(null, Typeface.BOLD);
    		btnPlaynow.setTextColor(Color.parseColor(GosuSDKConstant.color_gray));
    		btnPlaynow.setSelected(true);
    		btnPlaynow.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					PlayNow();
				}
            });
    		lnChoitiep.addView(btnPlaynow);
		}catch(Exception e){
			e.printStackTrace();
		}   
	}

	/**
	 * With a non-empty stored token, the dialog is never shown; callRefreshToken renews the token
	 * and goes on to the profile. Otherwise the call toggles visibility. The stored token is
	 * expected to be a non-null string, since length() is called on it directly.
	 */
	public void showDialog(){
		// Debug log of whether the dialog is currently showing.
		Log.d("NERO: ", this.isShowing()?"hien thi":"chua hien thi");
		
		String accessToken = GosuSDKUtils.getAccessToken(mContext);
		if(accessToken.length() > 0)
			callRefreshToken();
		else
	        if(!this.isShowing()){
	        	show();
	        }else{
	        	dismiss();
	        }
	}

//***************************************************************************************************
	private DialogWebview.OpenIDListener loginGGCallback = new DialogWebview.OpenIDListener() {
		@Override
		public void loginGGFinished(final String code) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getIDProfile();
				}
			});
		}
	};

	/**
	 * Clears the guest flag before any network call, so the profile step later persists a
	 * non-guest session.
	 */
	private void LoginFacebook(){
		GosuSDKConstant.isGuest = false;
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An existing Facebook token skips the login UI and goes straight to the Graph
				// profile request; otherwise the hidden button starts the SDK login, whose
				// callback continues the flow.
				if(AccessToken.getCurrentAccessToken() == null)
					mLoginButton.performClick();
				else
					getFBProfile(AccessToken.getCurrentAccessToken());
			}
		});
	}

    /**
     * Clears the guest flag and runs the Google sign-in on the UI thread.
     */
    private void LoginGoogle(){
	    GosuSDKConstant.isGuest = false;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGGDialog();
            }
        });
    }

	/**
	 * Closes this dialog and passes the same listener to DialogLoginID, which handles ID login
	 * without returning here.
	 */
	private void LoginID(){
		this.dismiss();
		GosuSDKConstant.isGuest = false;
        new DialogLoginID(mContext, mListener).show();
    }

	/**
	 * Marks the session as guest; callPlayNow saves this flag with the token, and the profile task
	 * saves it again.
	 */
	private void PlayNow(){
		GosuSDKConstant.isGuest = true;
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callPlayNow();
			}
		});
	}

	/**
	 * A cached Google account skips the sign-in UI. Otherwise the sign-in intent is started with
	 * SIGNIN_GG_RQ_CODE, and the flow continues only when the host activity passes its result to
	 * checkSignInResult.
	 */
	private void showGGDialog(){
        // check possibility of sign in with last sign account
	    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
	    if(account != null){
            checkLoginGoogle(account);
        }else{
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            ((Activity) mContext).startActivityForResult(signInIntent, GosuSDKConstant.SIGNIN_GG_RQ_CODE);
        }
    }

    private void handleSignInGG(Task<GoogleSignInAccount> completedTask){
        try {
            // getResult throws ApiException on a failed sign-in. Status 12501 gets no dialog, and
            // any other status shows a retry message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            checkLoginGoogle(account);
        } catch (ApiException e) {
            e.printStackTrace();
            if(e.getStatusCode() != 12501){
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't sigin with Google, please try again.");
                else
                    Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
            }
        }
    }

	/**
	 * The host activity should call this for every activity result. The Google request code is
	 * parsed here, and all other codes go to the Facebook callback manager, which dispatches to
	 * the callback registered in the constructor.
	 */
	public void checkSignInResult(int requestCode, int resultCode, Intent data) {
	    if(requestCode == GosuSDKConstant.SIGNIN_GG_RQ_CODE){
	        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInGG(task);
        }else{
            if (fbCallbackManager != null)
                fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
	}

	/**
	 * Builds a Graph "me" request that runs asynchronously; its callback turns the returned JSON
	 * into the token that checkFacebookLogin sends to the server.
	 */
	private void getFBProfile(AccessToken accessToken){
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (object != null) {
								// The profile JSON is first URL-encoded as UTF-8, so {"id":"1"}
								// becomes %7B%22id%22%3A%221%22%7D, and then base64-encoded.
								// Base64.DEFAULT adds line breaks every 76 characters and a
								// trailing newline.
								String encodeData = URLEncoder.encode(object.toString(), "UTF-8");
								// URL-encoded text contains only ASCII, so the default charset
								// used by getBytes gives the same bytes.
								byte[] byte_profile = encodeData.getBytes();
								String base64_profile = Base64.encodeToString(byte_profile, Base64.DEFAULT);

                                checkFacebookLogin(base64_profile);
							}
                            else{
                                if(GosuSDKUtils.checkLanguage())
                                    Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
                                else
                                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
							}
						} catch (Exception e) {
                            if(GosuSDKUtils.checkLanguage())
                                Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
                            else
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
						}
			}
					
		});
		
		Bundle parameters = new Bundle();
		// Asks only for these fields; the email field needs the email permission set on the login
		// button.
		parameters.putString("fields","id,name,email,token_for_business,ids_for_business");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void checkLoginGoogle(GoogleSignInAccount account){
        String email = account.getEmail();
        // A missing or empty email stops here with an error, and no server call is made.
        if(email == null || email.length() == 0){
            if(GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Can't sigin with Google, please try again.");
            else
                Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
        }else{
            AsyncTaskEntryDelegate listener = new AsyncTaskEntryDelegate(){
                @Override
                public void onStart(int tag) {
                    // Loading
                    Gosu.mGosu.showLoadingDialog(mContext, true);
                }

                @Override
                public void onSuccess(int tag, String result) {
                    // End Loading
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    try {
                        JSONObject json = new JSONObject(result);
                        // The server reports success with code 1 and nests the token under data;
                        // any other code shows the server's message with that code.
                        int code = json.getInt("code");
                        String message = json.getString("message");
                        if(code == 1){
                            JSONObject data = json.getJSONObject("data");
                            String accessToken = data.getString("access_token");
                            // org.json returns a JSON null from getString as the text "null", so
                            // that text is rejected along with an empty token.
                            if(accessToken == null || accessToken.equals("null") || accessToken.length() == 0){
                                Gosu.mGosu.showConfirmDialog("Error", message+" - access_token null");
                            }else{
                                GosuSDKUtils.saveAccessToken(mContext, accessToken);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getIDProfile();
                                    }
                                });
                            }
                        }
                        else
                            Gosu.mGosu.showConfirmDialog("Error "+code, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Error!", "Can't login Google account on server ID.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.");
                    }
                }

                @Override
                public void onFailure(int tag, String errorMsg) {
                    // End Loading
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if(GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't login Google account on server ID.");
                    else
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.");
                }
            };

            // A GET call tagged 1: the email and context parameters are appended to the URL, the
            // body is empty, and the content type is JSON.
            AsyncTaskEntry entry = new AsyncTaskEntry(listener);
            entry.setContentType("application/json");
            entry.executeGet(1, APIGateway.API_CHECK_GGLOGIN+GosuSDKUtils.getGoogleLoginParams(email, mContext),"");
        }
    }

	/**
	 * Posts the encoded Facebook profile with tag 0. In the success branch the loading indicator
	 * stays visible until the profile task's onPostExecute hides it.
	 */
	private void checkFacebookLogin(String token){
		AsyncTaskEntryDelegate listener = new AsyncTaskEntryDelegate(){
			@Override
			public void onStart(int tag) {
				// Loading
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int tag, String result) {
				try {
                    // A null body or "-1" counts as a server rejection. A body without
                    // access_token throws JSONException and reaches the same message through the
                    // catch.
                    if(result == null || result.equalsIgnoreCase("-1")){
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
                    }else {
                        JSONObject json = new JSONObject(result);
                        String accessToken = json.getString("access_token");
                        if (!accessToken.equals("null") && accessToken.length() > 0) {
                            GosuSDKUtils.saveAccessToken(mContext, accessToken);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getIDProfile();
                                }
                            });
                        } else {
                            Gosu.mGosu.showLoadingDialog(mContext, false);
                            if (GosuSDKUtils.checkLanguage())
                                Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
                            else
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
                        }
                    }
				} catch (JSONException e) {
					Gosu.mGosu.showLoadingDialog(mContext, false);
					if(GosuSDKUtils.checkLanguage())
						Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
					else
						Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
					
				}
			}

			@Override
			public void onFailure(int tag, String errorMsg) {
				// End Loading
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if(GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
				else
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
			}
		};
		
		AsyncTaskEntry entry = new AsyncTaskEntry(listener);
		entry.executePost(0, APIGateway.API_CHECK_FBLOGIN, GosuSDKUtils.getFacebookLoginParams(token, mContext));
	}	
	
	/**
	 * Requests a guest token with tag 2. On a "-7" body, none of the success handling runs.
	 */
	private void callPlayNow(){
	    AsyncTaskEntryDelegate listener = new AsyncTaskEntryDelegate(){
	        @Override
            public void onStart(int tag) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int tag, String result) {
                if(!result.equals("-7")){
                    try {
                        JSONObject json = new JSONObject(result);
                        // Here the token is saved without the empty or "null" checks used in the
                        // social paths, along with the guest flag set by PlayNow.
                        String accessToken = json.getString("access_token");
                        GosuSDKUtils.saveAccessToken(mContext, accessToken);
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getIDProfile();
                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not JSON with access_token is reported to the caller
                        // through onLoginFailed.
                        mListener.onLoginFailed();
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                    }
                }
            }

            @Override
            public void onFailure(int tag, String errorMsg) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Play as guest fail, please try again.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Lỗi chơi ngay, vui lòng thử lại.");
            }
        };
		
		new AsyncTaskEntry(listener).executePost(2, APIGateway.API_PLAYNOW, GosuSDKUtils.getParammPlayNow(mContext));		
	}

	/**
	 * Renews a stored token with tag 3. Any failure, whether a token error, a parse error or a
	 * network failure, logs out and reopens login with the same listener; a failed logout leaves
	 * nothing reopened.
	 */
	private void callRefreshToken(){
		AsyncTaskEntryDelegate listener = new AsyncTaskEntryDelegate(){
			@Override
			public void onStart(int tag) {
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int tag, String response) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				try {
					// The raw body is searched for these substrings before any JSON parsing, so an
					// expired-token reply never reaches the parser.
					if(response.contains("invalid_token") || response.contains("time_out")){
						Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
							@Override
							public void onLogoutFailed() {
							}
							
							@Override
							public void onLogoutSuccessful() {
								Gosu.mGosu.showLogin(mListener);
							}
						});						
					}else{
						JSONObject json = new JSONObject(response);
						// The renewed token overwrites the stored one before the profile is loaded
						// with it.
						String accessToken = json.getString("access_token");
						GosuSDKUtils.saveAccessToken(mContext, accessToken);
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getIDProfile();
							}
						});
					}
				} catch (JSONException e) {
					Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
						@Override
						public void onLogoutFailed() {
						}
						
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
						}
					});
				} catch (Exception e) {
					Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
						@Override
						public void onLogoutFailed() {
						}
						
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
						}
					});
				}
			}

			@Override
			public void onFailure(int tag, String errorMsg) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
					@Override
					public void onLogoutFailed() {
					}
					
					@Override
					public void onLogoutSuccessful() {
						Gosu.mGosu.showLogin(mListener);
					}
				});
			}
		};
		
		new AsyncTaskEntry(listener).executePost(3, APIGateway.API_REFRESH_TOKEN, GosuSDKUtils.getParamRefreshToken(mContext));
	}

	// AsyncTask get Profile
	private class getProfileAsyncTask extends AsyncTask<DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener>{

		@Override
		protected DialogLoginID.OnLoginListener doInBackground(DialogLoginID.OnLoginListener... listeners) {
			// Runs on a worker thread and blocks on the HTTP GET for the profile of the stored
			// token.
			http_result = ServiceHelper.get(APIGateway.API_GETPROFILE, GosuSDKUtils.getProfileParam(mContext), "text/plain; charset=utf-8");
			return listeners[0];
		}
		
		@Override
		protected void onPostExecute(DialogLoginID.OnLoginListener result) {
			Gosu.mGosu.showLoadingDialog(mContext, false);
			// An empty response shows an error and does not log out. In every non-empty case,
			// including token errors and parse errors, the app-open tracking below is still sent.
			if(http_result.length() > 0){
				final Activity activity= (Activity)mContext;
				// The same token-error substrings as in callRefreshToken lead to logout and a
				// fresh login dialog.
				if(http_result.contains("invalid_token") || http_result.contains("time_out")){
					Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
						@Override
						public void onLogoutFailed() {
						}
						
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
						}
					});						
				}else{
					try {
						JSONObject json = new JSONObject(http_result);
						// Stores the profile in static GosuSDKConstant fields, then persists the
						// login flag, the guest flag chosen earlier and the username.
						GosuSDKConstant.response_userid = json.getString("UserID");
						GosuSDKConstant.username = json.getString("UserName");
						GosuSDKConstant.SmsStatus = json.getInt("SmsStatus");
						GosuSDKConstant.isLogin = true;
						
						GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
						GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
						GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);
						
						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// at once. It dismisses, sets inLoginForm and shows DialogSecurity, and
						// the dismiss that follows finds the dialog already closed.
						activity.runOnUiThread(new Runnable() {
								@Override
							public void run() {
								DialogMain.this.dismiss();
								GosuSDKConstant.inLoginForm = true;
								new DialogSecurity(mContext, mListener).show();
							}
						});
						DialogMain.this.dismiss();	
					}
					catch (JSONException e) {
						mListener.onLoginFailed();
						Gosu.mGosu.showConfirmDialog("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
					}
				}

				// App-open tracking is sent with three empty strings after the response has been
				// handled.
				activity.runOnUiThread(new Runnable() {
						@Override
					public void run() {
						new OtherService(mContext).gosuTrackingAppOpen("", "", "");
					}
				});
			}else{
				if(GosuSDKUtils.checkLanguage())
		    		Gosu.mGosu.showConfirmDialog("Fail!", "Can't process data on SDK.");
		    	else
		    		Gosu.mGosu.showConfirmDialog("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
			}
			// Called after all handling, so the base class step runs last.
			super.onPostExecute(result);
		} 	
	}
	
	private void getIDProfile(){
		// Uses the thread-pool executor, so the profile load does not wait behind other AsyncTasks
		// on the default serial executor.
		new getProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
	}
}
