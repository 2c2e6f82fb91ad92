/*
 * Shows a modal, title-less dialog holding two stacked panels, a sign-in form and a sign-up form,
 * of which only one is visible at a time. A single onClick tells the controls apart by hard-coded
 * view ids and uses them to toggle password visibility, switch panels, validate input and start
 * requests. A successful sign-in or sign-up POST stores the returned access token.
 * getProfileAsyncTask then fetches the profile, writes the user fields and login flags into
 * GosuSDKConstant statics and storage, and replaces this dialog with DialogSecurity. The username,
 * password and email fields and http_result carry data between click handling, request callbacks
 * and the background task. SwitchScreen must size the dialog before createDialog builds its views
 * from dialogWidth and dialogHeight.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.dalrolia.sdk.utils.TextViewClickMovement;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Dialog and acts as its own click listener, so every clickable view registers this and
 * onClick tells them apart by view id.
 */
public class DialogLoginID extends Dialog implements View.OnClickListener {

    /**
     * Context used to build the views, convert dp and reach system services; the request and
     * profile callbacks cast it to Activity, so it must be an Activity or those casts throw
     * ClassCastException.
     */
    private Context mContext = null;
    /**
     * Pixel size of the dialog, set by SwitchScreen and read by createDialog and both init
     * methods; SwitchScreen makes height equal width, so the dialog is square.
     */
    private int dialogWidth, dialogHeight;

    /**
     * Caller's login callback, handed on to DialogSecurity and DialogForgotPass, and told
     * onLoginFailed when the profile reply cannot be parsed.
     */
    private OnLoginListener mListener;

    /**
     * mDialog is the root view; mLoginLayout and mRegisLayout are its two children, toggled
     * between VISIBLE and GONE so only one panel shows.
     */
    private LinearLayout mDialog, mLoginLayout, mRegisLayout;
    /**
     * Sign-in inputs; their trimmed text is copied into username and password when the login
     * button (id 5) is clicked.
     */
    private EditText mEdtUserNameLogin, mEdtPasswordLogin;
    /**
     * Sign-up inputs, read and trimmed when the register button (id 13) is clicked.
     */
    private EditText mEdtUserNameRegis, mEdtPasswordRegis, mEdtEmailRegis;
    /**
     * Eye toggles beside each password field; their selected state records whether that field
     * currently uses the visible input type.
     */
    private ImageView icEyeLogin, icEyeRegis;

    /**
     * Last submitted values; onClick assigns them just before callLogin or callRegis, which read
     * them when building request parameters, so they must be set first.
     */
    private String username, password, email;

    /**
     * Raw profile reply, written by getProfileAsyncTask on a worker thread and read in its
     * onPostExecute on the UI thread.
     */
    private String http_result;

    /**
     * Set true when the profile fetch follows a sign-up rather than a sign-in, and cleared once
     * that profile has been applied.
     */
    private boolean isRegisTracking = false;


    /**
     * Builds the whole view tree eagerly, so the dialog is ready to show as soon as the
     * constructor returns.
     */
    public DialogLoginID(Context context, OnLoginListener listener) {
        super(context);
        mContext = context;
        mListener = listener;

        // Must come before setContentView; requesting a window feature after content has been set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fully transparent window background hides the default dialog frame, leaving only the
        // rounded drawable built in createDialog visible.
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        back.setAlpha(0);
        getWindow().setBackgroundDrawable(back);

        // Order matters: SwitchScreen fills dialogWidth and dialogHeight, createDialog uses them
        // for the layout sizes, and setContentView needs the mDialog that createDialog creates.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        // Consumes the release of the back key so it never reaches the dialog's own key-up
        // handling; the key-down returns false and passes through unchanged.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    return true;
                } else
                    return false;
            }
        });

        // Taps outside the dialog window do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Hides the soft keyboard when a touch ends outside the EditText that had focus; the event is
     * always dispatched first and its result returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch, so the check below applies only when an EditText held
        // focus at the moment the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            // Focus is read again after dispatch, so the bounds tested below belong to whichever
            // view holds focus once this event has been handled.
            View focusedView = getCurrentFocus();
            int[] scrcoords = new int[2];
            focusedView.getLocationOnScreen(scrcoords);

            // Converts the raw screen position into the focused view's parent coordinates so it
            // can be compared with its left, right, top and bottom. Example: a view at screen x
            // 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is left of
            // 20 and so counts as outside.
            float x = ev.getRawX() + focusedView.getLeft() - scrcoords[0];
            float y = ev.getRawY() + focusedView.getTop() - scrcoords[1];

            // Only ACTION_UP is tested, so dragging out of the field hides the keyboard only when
            // the finger lifts outside it.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < focusedView.getLeft() || x >= focusedView.getRight() || y < focusedView.getTop() || y > focusedView
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // Returns the dispatch result, so hiding the keyboard never changes whether the touch
        // counted as consumed.
        return ret;
    }

    /**
     * Derives the square dialog side from a screen width and height in pixels; it only sets
     * fields, so views already built keep their old sizes.
     */
    public void SwitchScreen(int w, int h) {
        // Size Dialog
        if (GosuSDKUtils.isTablet(mContext)) {

            // Tablets use half the shorter screen side plus 60dp. Example: 1200x1920 at 2x density
            // gives 600 + 120 = 720 px.
            dialogWidth = Math.min(w, h) / 2
                    + (int) CommonUtilities.convertDpToPixel(60, mContext);
        } else {
            // Phones use the shorter side minus a fixed pixel margin, 60 when width is smaller and
            // 80 otherwise. Example: 1080x1920 gives 1020, and 1920x1080 gives 1000.
            if (w < h)
                dialogWidth = w - 60;
            else
                dialogWidth = h - 80;
        }

        // Height mirrors width, so every size later derived from dialogHeight scales with the same
        // value.
        dialogHeight = dialogWidth;
    }

    /**
     * Builds the root container and both panels; it reads dialogWidth and dialogHeight, so
     * SwitchScreen must have run first.
     */
    @SuppressLint("NewApi")
    public void createDialog() {

        int sdkVersion = Build.VERSION.SDK_INT;

        mDialog = new LinearLayout(mContext);
        // A rounded rectangle with a 1 px border and 5dp corners gives the dialog its visible card
        // shape on top of the transparent window.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        gd.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        gd.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fixed pixel size on the root; both child panels use the same size, so swapping them does
        // not resize the dialog.
        LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);

        mDialog.setLayoutParams(parentLayoutParams);

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(gd);
        } else {
            mDialog.setBackground(gd);
        }

        // The login panel is added first and stays visible; the register panel is added hidden, so
        // the dialog opens on the login form.
        initLoginLayout();
        initRegisLayout();
    }

    /**
     * Builds the sign-in panel: a title row with a back button, username and password rows, login
     * and register buttons, and a forgot-password link.
     */
    private void initLoginLayout() {
        // Any exception while building is printed and swallowed, which keeps the views added so
        // far and leaves any later fields null.
        try {
            mLoginLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams loginLayoutParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            loginLayoutParam.setMargins(0, 0, 0, 0);
            mLoginLayout.setLayoutParams(loginLayoutParam);
            mLoginLayout.setOrientation(LinearLayout.VERTICAL);
            mLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mDialog.addView(mLoginLayout);

            //Setup kich thuoc hang
            int rHang = (dialogHeight / 6);
            // The row unit rHang is a sixth of the height, and margin is a fifth of that. Example
            // with a 1020 px dialog: rHang 170, margin 34, title 127, form 340, each input row 170
            // - 34 = 136.
            int left_right = (int) CommonUtilities.convertDpToPixel(30, mContext);
            int margin = (rHang / 5);
            int rLine = (int) CommonUtilities.convertDpToPixel(1, mContext);

            //======================================Setup Title===========================================//
            RelativeLayout l_title = new RelativeLayout(mContext);
            // The title row is three quarters of a row unit; the back button below is a square of
            // this size.
            int hTitle = (int) (rHang * 0.75);
            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(dialogWidth, hTitle);
            r.setMargins(0, 0, 0, 0);
            l_title.setLayoutParams(r);
            mLoginLayout.addView(l_title);

            //======Text Title Login=====
            TextView title = new TextView(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            r.addRule(RelativeLayout.CENTER_IN_PARENT);
            title.setLayoutParams(r);
            // A true checkLanguage selects the English strings and false the Vietnamese ones;
            // every label and message in this file follows that rule.
            title.setText(GosuSDKUtils.checkLanguage() ? "Login" : "Đăng Nhập");
            title.setTextSize(19);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            l_title.addView(title);

            //=====Btn back=====
            Bitmap myBitmap;
            // Each icon is looked up in three places, in order: a classpath resource under icons/,
            // then assets, then R.drawable.
            myBitmap = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_btn_back_normal.png"));
            if (myBitmap == null)
                myBitmap = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_btn_back_normal.png"));

            if (myBitmap == null)
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);

            // Id 1 routes this back button to the onClick case that reopens the main dialog and
            // dismisses this one; the ids in this file must stay distinct and match the cases
            // there.
            ImageView back = new ImageView(mContext);
            back.setId(1);
            r = new RelativeLayout.LayoutParams(hTitle, hTitle);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Margins of a fifth of a row unit keep the back icon inset from the edges of the
            // title row.
            r.setMargins(margin, margin, margin, margin);
            back.setLayoutParams(r);
            back.setScaleType(ScaleType.CENTER);
            back.setAdjustViewBounds(true);
            back.setImageBitmap(myBitmap);
            back.setBackgroundColor(Color.TRANSPARENT);
            back.setOnClickListener(this);
            l_title.addView(back);

            //======================================Form Login===========================================//

            int formHeight = (rHang * 2);

            // The form area is two row units high and is split into two rows of equal share.
            LinearLayout l_form = new LinearLayout(mContext);
            LinearLayout.LayoutParams formParam = new LinearLayout.LayoutParams(dialogWidth, formHeight);
            l_form.setLayoutParams(formParam);
            l_form.setOrientation(LinearLayout.VERTICAL);
            l_form.setGravity(Gravity.CENTER);
            mLoginLayout.addView(l_form);

            // Per-row share of the form; icons are a third of it, for example 170 / 3 = 56 px.
            int height = formHeight / 2;

            //======username=====
            RelativeLayout l_username = new RelativeLayout(mContext);
            // Each row is its share minus one margin, leaving room for the top padding on the
            // username row and the top margin on the password row.
            int hRow = height - margin;
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(dialogWidth, (hRow));
            rowParams.setMargins(0, 0, 0, 0);
            l_username.setPadding(left_right, margin, left_right, 0);
            l_username.setLayoutParams(rowParams);
            l_form.addView(l_username);

            myBitmap = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_user.png"));
            if (myBitmap == null)
                myBitmap = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_user.png"));

            if (myBitmap == null)
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);

            ImageView ic_username = new ImageView(mContext);
            // Id 2 anchors the username field through RIGHT_OF, so the field starts after the
            // icon.
            ic_username.setId(2);
            r = new RelativeLayout.LayoutParams(height / 3, height / 3);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(0, 0, 0, 0);
            ic_username.setPadding(0, 0, 0, 0);
            ic_username.setLayoutParams(r);
            ic_username.setImageBitmap(myBitmap);
            l_username.addView(ic_username);

            // The login username field fills the rest of the row to the right of its icon.
            mEdtUserNameLogin = new EditText(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.RIGHT_OF, ic_username.getId());
            r.setMargins(0, 0, 0, 0);
            mEdtUserNameLogin.setLayoutParams(r);
            mEdtUserNameLogin.setPadding(left_right / 3, 0, 0, 0);
            mEdtUserNameLogin.setHint(GosuSDKUtils.checkLanguage() ? "ID" : "Tài khoản");
            mEdtUserNameLogin.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtUserNameLogin.setSingleLine(true);
            mEdtUserNameLogin.setBackgroundColor(Color.TRANSPARENT);
            mEdtUserNameLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtUserNameLogin.setTextSize(17);
            // No-extract-UI keeps the keyboard from opening a full-screen editor in landscape, and
            // the action key shows as Done.
            mEdtUserNameLogin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            l_username.addView(mEdtUserNameLogin);

            //Set UserName
            if (GosuSDKUtils.getUserName(mContext) != "") {
                // Prefills the login ID with the saved user name, trimmed, and puts the cursor at
                // its end so typing appends.
                mEdtUserNameLogin.setText(GosuSDKUtils.getUserName(mContext).trim());
                mEdtUserNameLogin.setSelection(mEdtUserNameLogin.getText().length());
            }

            //===vạch Username===
            View line_username = new View(mContext);

            // A 1dp underline pinned to the row bottom gives the field a visible edge, since its
            // own background was made transparent above.
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rLine);
            r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_username.setLayoutParams(r);
            line_username.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            l_username.addView(line_username);

            //======password====
            RelativeLayout l_password = new RelativeLayout(mContext);
            // The password row takes a top margin instead of top padding, which separates it from
            // the username row by one margin.
            rowParams = new RelativeLayout.LayoutParams(dialogWidth - 0, hRow);
            rowParams.setMargins(0, margin, 0, 0);
            l_password.setPadding(left_right, 0, left_right, 0);
            l_password.setLayoutParams(rowParams);
            l_form.addView(l_password);

            myBitmap = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_pass.png"));
            if (myBitmap == null)
                myBitmap = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_pass.png"));

            if (myBitmap == null)
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);

            ImageView ic_password = new ImageView(mContext);
            ic_password.setId(3);
            r = new RelativeLayout.LayoutParams(height / 3, height / 3);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(0, 0, 0, 0);
            ic_password.setPadding(0, 0, 0, 0);
            ic_password.setLayoutParams(r);
            ic_password.setImageBitmap(myBitmap);
            l_password.addView(ic_password);

            // Normal and focus eye bitmaps are both needed for the selector drawable built for
            // icEyeLogin below.
            Bitmap myBitmap_eye = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_eye.png"));
            if (myBitmap_eye == null)
                myBitmap_eye = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_eye.png"));

            if (myBitmap_eye == null)
                myBitmap_eye = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye);

            Bitmap myBitmap_eye_focus = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_eye_focus.png"));
            if (myBitmap_eye_focus == null)
                myBitmap_eye_focus = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_eye_focus.png"));

            if (myBitmap_eye_focus == null)
                myBitmap_eye_focus = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye_focus);

            //=====Ic show password======
            icEyeLogin = new ImageView(mContext);
            // Id 4 is both the onClick case that toggles login password visibility and the LEFT_OF
            // anchor for the password field.
            icEyeLogin.setId(4);
            r = new RelativeLayout.LayoutParams(height / 3, height / 3);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            r.setMargins(0, 0, 0, 0);
            icEyeLogin.setPadding(0, 0, 0, 0);
            icEyeLogin.setLayoutParams(r);
            icEyeLogin.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, myBitmap_eye), GosuSDKUtils.toDrawable(mContext, myBitmap_eye_focus)));
            icEyeLogin.setOnClickListener(this);
            l_password.addView(icEyeLogin);

            mEdtPasswordLogin = new EditText(mContext);
            // No click listener is attached to this field; its id only needs to stay distinct from
            // the other ids in this layout.
            mEdtPasswordLogin.setId(102);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.RIGHT_OF, ic_password.getId());
            // Placed between the lock icon and the eye toggle, so the text area ends where the eye
            // starts.
            r.addRule(RelativeLayout.LEFT_OF, icEyeLogin.getId());
            r.setMargins(0, 0, 0, 0);
            mEdtPasswordLogin.setLayoutParams(r);
            mEdtPasswordLogin.setPadding(left_right / 3, 0, 0, 0);
            mEdtPasswordLogin.setHint(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
            mEdtPasswordLogin.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtPasswordLogin.setSingleLine(true);
            mEdtPasswordLogin.setBackgroundColor(Color.TRANSPARENT);
            mEdtPasswordLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtPasswordLogin.setTextSize(17);
            // Starts with input type 129, the same value onClick's hide branch sets, so the
            // opening state matches an unselected eye.
            mEdtPasswordLogin.setInputType(129);
            mEdtPasswordLogin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            l_password.addView(mEdtPasswordLogin);

            //===vạch password===
            View line_pass = new View(mContext);

            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rLine);
            r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_pass.setLayoutParams(r);
            line_pass.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            l_password.addView(line_pass);

            //=============FRAME BTN================//

            int w_btn = (dialogWidth - (left_right * 2));
            // Buttons span the dialog width minus 30dp on each side and are one row unit less a
            // margin high; at 3x density that is 1020 - 2 * 90 = 840 px wide and 136 px high.
            int h_btn = rHang - margin;

            //***********
            LinearLayout l_btn_login = new LinearLayout(mContext);
            // The button strip is 1.25 form heights tall, for example (int)(340 * 1.25) = 425 px,
            // with its content centred.
            LinearLayout.LayoutParams lpButtons = new LinearLayout.LayoutParams(dialogWidth, (int) (formHeight * 1.25));
            lpButtons.setMargins(0, margin, 0, 0);
            l_btn_login.setLayoutParams(lpButtons);
            l_btn_login.setPadding(0, 0, 0, 0);
            l_btn_login.setGravity(Gravity.CENTER);
            l_btn_login.setOrientation(LinearLayout.VERTICAL);
            mLoginLayout.addView(l_btn_login);

            //*******Button Login******
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            // A corner radius of half the button height turns each button into a pill shape.
            gd.setCornerRadius(h_btn / 2);
            gd.setColor(Color.parseColor(GosuSDKConstant.color_yellow));

            Button btnLogin = new Button(mContext);
            // Id 5 triggers validation and the login request in onClick.
            btnLogin.setId(5);
            LinearLayout.LayoutParams lpBtnLogin = new LinearLayout.LayoutParams(w_btn, h_btn);
            lpBtnLogin.setMargins(0, 0, 0, 0);
            btnLogin.setPadding(0, 0, 0, 0);
            btnLogin.setLayoutParams(lpBtnLogin);
            btnLogin.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
            btnLogin.setText(GosuSDKUtils.checkLanguage() ? "Login" : "Đăng nhập");
            btnLogin.setTransformationMethod(null); //Để hiển thị đúng lower case
            btnLogin.setTextSize(17);
            btnLogin.setTypeface(null, Typeface.NORMAL);
            btnLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnLogin.setSelected(true);
            btnLogin.setOnClickListener(this);
            l_btn_login.addView(btnLogin);

            //******
            View f_line = new View(mContext);
            // A one-pixel divider between the two buttons, spaced by one margin above and below.
            LinearLayout.LayoutParams pline = new LinearLayout.LayoutParams(dialogWidth, 1);
            pline.setMargins(0, margin, 0, margin);
            f_line.setLayoutParams(pline);
            f_line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            l_btn_login.addView(f_line);

            //*******Button Register******
            gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
            gd.setCornerRadius(h_btn / 2);
            gd.setColor(Color.parseColor(GosuSDKConstant.color_black));

            Button btnRegis = new Button(mContext);
            // Id 6 switches from the login panel to the register panel without dismissing the
            // dialog.
            btnRegis.setId(6);
            LinearLayout.LayoutParams lpBtnRegis = new LinearLayout.LayoutParams(w_btn, h_btn);
            lpBtnRegis.setMargins(0, 0, 0, 0);
            btnRegis.setPadding(0, 0, 0, 0);
            btnRegis.setLayoutParams(lpBtnRegis);
            btnRegis.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
            btnRegis.setText(GosuSDKUtils.checkLanguage() ? "Register" : "Đăng ký");
            btnRegis.setTransformationMethod(null); //Để hiển thị đúng lower case
            btnRegis.setTextSize(17);
            btnRegis.setTypeface(null, Typeface.NORMAL);
            btnRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnRegis.setOnClickListener(this);
            l_btn_login.addView(btnRegis);

            //*****Forgot password*****
            RelativeLayout forgotPass = new RelativeLayout(mContext);
            // The forgot-password row is one row unit high and is added last, so it follows the
            // button strip.
            RelativeLayout.LayoutParams layoutForgotPass = new RelativeLayout.LayoutParams(dialogWidth, rHang);
            layoutForgotPass.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            forgotPass.setLayoutParams(layoutForgotPass);
            mLoginLayout.addView(forgotPass);

            TextView forgotPassTxt = new TextView(mContext);
            // Id 7 opens DialogForgotPass with the same listener and dismisses this dialog.
            forgotPassTxt.setId(7);
            RelativeLayout.LayoutParams lpForgotPass = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpForgotPass.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpForgotPass.setMargins(0, 0, 0, 0);
            forgotPassTxt.setPadding(0, 0, 0, 0);
            forgotPassTxt.setLayoutParams(lpForgotPass);
            forgotPassTxt.setText(GosuSDKUtils.checkLanguage() ? "Forgot Password?" : "Quên mật khẩu");
            forgotPassTxt.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            forgotPassTxt.setTextSize(15);
            forgotPassTxt.setTypeface(null, Typeface.ITALIC);
            forgotPassTxt.setOnClickListener(this);
            forgotPass.addView(forgotPassTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sign-up panel, hidden at first: a title with a back button, username, password
     * and email rows, a register button and a terms line with two tappable links.
     */
    private void initRegisLayout() {
        try {
            mRegisLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams regisLayoutParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            regisLayoutParam.setMargins(0, 0, 0, 0);
            mRegisLayout.setLayoutParams(regisLayoutParam);
            mRegisLayout.setOrientation(LinearLayout.VERTICAL);
            mRegisLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Starts GONE so it takes no space in the vertical root until id 6 shows it.
            mRegisLayout.setVisibility(View.GONE);
            mDialog.addView(mRegisLayout);

            // Uses the same row unit and margin as the login panel so both panels share
            // proportions; h_btn is the button height, for example 170 - 34 = 136 px.
            int rHang = (dialogHeight / 6);
            int left_right = (int) CommonUtilities.convertDpToPixel(30, mContext);
            int margin = (rHang / 5);
            int h_btn = rHang - margin;

            int rLine = (int) CommonUtilities.convertDpToPixel(1, mContext);

            //======================================Setup Title===========================================//
            RelativeLayout l_title = new RelativeLayout(mContext);
            int hTitle = (int) (rHang * 0.75);
            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(dialogWidth, hTitle);
            r.setMargins(0, 0, 0, 0);
            l_title.setLayoutParams(r);
            mRegisLayout.addView(l_title);

            //======Text Title Register=====
            TextView title = new TextView(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            r.addRule(RelativeLayout.CENTER_IN_PARENT);
            title.setLayoutParams(r);
            title.setText(GosuSDKUtils.checkLanguage() ? "Register" : "Đăng Ký");
            title.setTextSize(19);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            l_title.addView(title);

            //=====Btn back=====
            Bitmap myBitmap;
            myBitmap = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_btn_back_normal.png"));
            if (myBitmap == null)
                myBitmap = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_btn_back_normal.png"));

            if (myBitmap == null)
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);

            ImageView back = new ImageView(mContext);
            // Id 8 returns to the login panel inside this dialog, whereas id 1 leaves the dialog.
            back.setId(8);
            r = new RelativeLayout.LayoutParams(hTitle, hTitle);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(margin, margin, margin, margin);
            back.setLayoutParams(r);
            back.setScaleType(ScaleType.CENTER);
            back.setAdjustViewBounds(true);
            back.setImageBitmap(myBitmap);
            back.setBackgroundColor(Color.TRANSPARENT);
            back.setOnClickListener(this);
            l_title.addView(back);

            //======================================Form Register===========================================//
            int formHeight = (int) (rHang * 2.75);

            // The three-row form is 2.75 row units high, for example (int)(170 * 2.75) = 467 px;
            // each row gets a third of that, 155 px, less one margin.
            LinearLayout l_form = new LinearLayout(mContext);
            LinearLayout.LayoutParams formParam = new LinearLayout.LayoutParams(dialogWidth, formHeight);
            l_form.setLayoutParams(formParam);
            l_form.setOrientation(LinearLayout.VERTICAL);
            l_form.setGravity(Gravity.CENTER_HORIZONTAL);
            mRegisLayout.addView(l_form);

            // Icons here are a third of the per-row share, for example 155 / 3 = 51 px, slightly
            // smaller than on the login panel.
            int height = formHeight / 3;

            //========Username========
            RelativeLayout l_usernameRegis = new RelativeLayout(mContext);
            int hRow = height - margin;
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(dialogWidth, hRow);
            // Every register row carries a top margin and no top padding, unlike the login
            // username row.
            rowParams.setMargins(0, margin, 0, 0);
            l_usernameRegis.setPadding(left_right, 0, left_right, 0);
            l_usernameRegis.setLayoutParams(rowParams);
            l_form.addView(l_usernameRegis);

            Bitmap myBitmap_user = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_user.png"));
            if (myBitmap_user == null)
                myBitmap_user = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_user.png"));

            if (myBitmap_user == null)
                myBitmap_user = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);

            ImageView ic_user = new ImageView(mContext);
            // Id 9 anchors the register username field through RIGHT_OF.
            ic_user.setId(9);
            r = new RelativeLayout.LayoutParams((height / 3), (height / 3));
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(0, 0, 0, 0);
            ic_user.setPadding(0, 0, 0, 0);
            ic_user.setLayoutParams(r);
            ic_user.setImageBitmap(myBitmap_user);
            l_usernameRegis.addView(ic_user);

            mEdtUserNameRegis = new EditText(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.RIGHT_OF, ic_user.getId());
            r.setMargins(0, 0, 0, 0);
            mEdtUserNameRegis.setLayoutParams(r);
            mEdtUserNameRegis.setPadding(left_right / 3, 0, 0, 0);
            mEdtUserNameRegis.setHint(GosuSDKUtils.checkLanguage() ? "ID" : "Tài khoản");
            mEdtUserNameRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtUserNameRegis.setSingleLine(true);
            mEdtUserNameRegis.setBackgroundColor(Color.TRANSPARENT);
            mEdtUserNameRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtUserNameRegis.setTextSize(17);
            mEdtUserNameRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            l_usernameRegis.addView(mEdtUserNameRegis);

            //======line===========
            View line_user = new View(mContext);

            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rLine);
            r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_user.setLayoutParams(r);
            // Register underlines use the border colour, whereas the login underlines are black.
            line_user.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            l_usernameRegis.addView(line_user);

            //==========Password==========
            RelativeLayout l_passRegis = new RelativeLayout(mContext);
            rowParams = new RelativeLayout.LayoutParams(dialogWidth, hRow);
            rowParams.setMargins(0, margin, 0, 0);
            l_passRegis.setPadding(left_right, 0, left_right, 0);
            l_passRegis.setLayoutParams(rowParams);
            l_form.addView(l_passRegis);

            //Icon
            Bitmap myBitmap_pass = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_pass.png"));
            if (myBitmap_pass == null)
                myBitmap_pass = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_pass.png"));

            if (myBitmap_pass == null)
                myBitmap_pass = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);

            ImageView ic_pass = new ImageView(mContext);
            // Id 10 anchors the register password field on its left side.
            ic_pass.setId(10);
            r = new RelativeLayout.LayoutParams((height / 3), (height / 3));
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(0, 0, 0, 0);
            ic_pass.setPadding(0, 0, 0, 0);
            ic_pass.setLayoutParams(r);
            ic_pass.setImageBitmap(myBitmap_pass);
            l_passRegis.addView(ic_pass);

            //ImageSlideEye
            Bitmap myBitmap_eye = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_eye.png"));
            if (myBitmap_eye == null)
                myBitmap_eye = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_eye.png"));

            if (myBitmap_eye == null)
                myBitmap_eye = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye);

            Bitmap myBitmap_eye_focus = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_eye_focus.png"));
            if (myBitmap_eye_focus == null)
                myBitmap_eye_focus = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_eye_focus.png"));

            if (myBitmap_eye_focus == null)
                myBitmap_eye_focus = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye_focus);

            icEyeRegis = new ImageView(mContext);
            // Id 11 is the onClick case that toggles register password visibility and also the
            // right-hand anchor for that field.
            icEyeRegis.setId(11);
            r = new RelativeLayout.LayoutParams((height / 3), (height / 3));
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            r.setMargins(0, 0, 0, 0);
            icEyeRegis.setPadding(0, 0, 0, 0);
            icEyeRegis.setLayoutParams(r);
            icEyeRegis.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, myBitmap_eye), GosuSDKUtils.toDrawable(mContext, myBitmap_eye_focus)));
            icEyeRegis.setOnClickListener(this);
            l_passRegis.addView(icEyeRegis);

            mEdtPasswordRegis = new EditText(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.RIGHT_OF, ic_pass.getId());
            r.addRule(RelativeLayout.LEFT_OF, icEyeRegis.getId());
            r.setMargins(0, 0, 0, 0);
            mEdtPasswordRegis.setLayoutParams(r);
            mEdtPasswordRegis.setPadding(left_right / 3, 0, 0, 0);
            mEdtPasswordRegis.setHint(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
            mEdtPasswordRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtPasswordRegis.setSingleLine(true);
            mEdtPasswordRegis.setBackgroundColor(Color.TRANSPARENT);
            mEdtPasswordRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtPasswordRegis.setTextSize(17);
            // Uses the same starting input type as the login password, matching onClick's hide
            // branch for id 11.
            mEdtPasswordRegis.setInputType(129);
            mEdtPasswordRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            l_passRegis.addView(mEdtPasswordRegis);

            //======line===========
            View line_pass = new View(mContext);

            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rLine);
            r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_pass.setLayoutParams(r);
            line_pass.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            l_passRegis.addView(line_pass);

            //==========Email=======================//
            RelativeLayout l_emailRegis = new RelativeLayout(mContext);
            rowParams = new RelativeLayout.LayoutParams(dialogWidth, hRow);
            rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rowParams.setMargins(0, margin, 0, 0);
            l_emailRegis.setPadding(left_right, 0, left_right, 0);
            l_emailRegis.setLayoutParams(rowParams);
            l_form.addView(l_emailRegis);

            //Icon
            Bitmap myBitmap_mail = GosuSDKUtils.decodeStream(this.getClass().getResourceAsStream("icons/gss_ic_email.png"));
            if (myBitmap_mail == null)
                myBitmap_mail = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_email.png"));

            if (myBitmap_mail == null)
                myBitmap_mail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_email);

            ImageView ic_mail = new ImageView(mContext);
            // Id 12 anchors the email field through RIGHT_OF.
            ic_mail.setId(12);
            r = new RelativeLayout.LayoutParams((height / 3), (height / 3));
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            r.setMargins(0, 0, 0, 0);
            ic_mail.setPadding(0, 0, 0, 0);
            ic_mail.setLayoutParams(r);
            ic_mail.setImageBitmap(myBitmap_mail);
            l_emailRegis.addView(ic_mail);

            mEdtEmailRegis = new EditText(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            r.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addRule(RelativeLayout.RIGHT_OF, ic_mail.getId());
            r.setMargins(0, 0, 0, 0);
            mEdtEmailRegis.setLayoutParams(r);
            mEdtEmailRegis.setPadding(left_right / 3, 0, 0, 0);
            // Both language branches use the same hint.
            mEdtEmailRegis.setHint(GosuSDKUtils.checkLanguage() ? "Email" : "Email");
            mEdtEmailRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtEmailRegis.setSingleLine(true);
            mEdtEmailRegis.setBackgroundColor(Color.TRANSPARENT);
            mEdtEmailRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            mEdtEmailRegis.setTextSize(17);
            mEdtEmailRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            l_emailRegis.addView(mEdtEmailRegis);

            //======line===========
            View line_email = new View(mContext);
            r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rLine);
            r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_email.setLayoutParams(r);
            line_email.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
            l_emailRegis.addView(line_email);

            //=======menu Register======//
            LinearLayout l_btn_regis = new LinearLayout(mContext);
            // The button area is 2.5 row shares tall, for example (int)(155 * 2.5) = 387 px, and
            // holds the register button and the terms text.
            LinearLayout.LayoutParams lpButtons = new LinearLayout.LayoutParams(dialogWidth, (int) (height * 2.5));
            lpButtons.setMargins(0, 0, 0, 0);
            l_btn_regis.setLayoutParams(lpButtons);
            l_btn_regis.setPadding(0, 0, 0, 0);
            l_btn_regis.setGravity(Gravity.CENTER);
            l_btn_regis.setOrientation(LinearLayout.VERTICAL);
            mRegisLayout.addView(l_btn_regis);

            //=========Button Register=============//
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
            gd.setCornerRadius(h_btn / 2);
            gd.setColor(Color.parseColor(GosuSDKConstant.color_black));

            Button register = new Button(mContext);
            // Id 13 runs the three sign-up checks in onClick and, if all of them pass, the
            // register request.
            register.setId(13);
            // The width wraps the text, so the 60dp of side padding sets how wide the pill looks;
            // a bottom margin separates it from the terms text.
            LinearLayout.LayoutParams lpRegister = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h_btn);
            lpRegister.setMargins(0, 0, 0, margin);
            register.setPadding(left_right * 2, 0, left_right * 2, 0);
            register.setLayoutParams(lpRegister);
            register.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
            register.setText(GosuSDKUtils.checkLanguage() ? "Register" : "Đăng ký");
            register.setTransformationMethod(null); //Để hiển thị đúng lower case
            register.setTextSize(17);
            register.setTypeface(null, Typeface.NORMAL);
            register.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            register.setOnClickListener(this);
            l_btn_regis.addView(register);

            //*****Click *****
            TextView termsTxt = new TextView(mContext);
            // Id 14 has no onClick case; taps on this text are handled by its movement method
            // instead.
            termsTxt.setId(14);
            RelativeLayout.LayoutParams lpTerms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpTerms.setMargins(0, margin / 2, 0, 0);
            termsTxt.setPadding(left_right, 0, left_right, 0);
            termsTxt.setLayoutParams(lpTerms);
            // Builds styled text with two anchors; the listener below compares the clicked link
            // text with these visible labels, so changing a label here means changing that
            // comparison too.
            termsTxt.setText(Html.fromHtml(!GosuSDKUtils.checkLanguage() ? "<font color=#222222>Đồng ý đăng ký tài khoản với các </font>" +
                    "<font color=#1a83fb><a href=\"http://term\">điều khoản sử dụng</a></font> <font color=#222222> và </font> " +
                    "<font color=#1a83fb><a href=\"http://policy\">chính sách bảo mật</a></font>" : "<font color=#222222>By registering, you agree to the </font>" +
                    "<font color=#1a83fb><a href=\"http://term\">Term of service</a></font> <font color=#222222> and </font> " +
                    "<font color=#1a83fb><a href=\"http://policy\">Privacy Policy</a></font>"));
            termsTxt.setLinksClickable(true);
            // A transparent highlight colour hides the selection highlight when a link is pressed.
            termsTxt.setHighlightColor(Color.TRANSPARENT);
            termsTxt.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {

                @Override
                public void onLinkClicked(String linkText, TextViewClickMovement.LinkType type) {
                    // Either language's terms label opens DialogWebview with 1; any other link,
                    // here the privacy label, opens it with 0.
                    if (linkText.equalsIgnoreCase("Term of service") || linkText.equalsIgnoreCase("điều khoản sử dụng")) {
                        new DialogWebview(mContext, 1, null).show();
                    } else {
                        new DialogWebview(mContext, 0, null).show();
                    }
                }

                // Long presses on the text are ignored.
                @Override
                public void onLongClick(String txt) {

                }
            }, mContext));

            termsTxt.setGravity(Gravity.CENTER);
            termsTxt.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            termsTxt.setTextSize(15);
            termsTxt.setTypeface(null, Typeface.ITALIC);
            l_btn_regis.addView(termsTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sign-in check only requires both trimmed fields to be non-empty; it shows a message for
     * the first failure and returns false, so an empty ID is reported even when the password is
     * empty too.
     */
    private boolean validateInfo(String username, String pass) {
        if (username.length() <= 0) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "ID incorrect, please try again.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không hợp lệ, vui lòng thử lại.");
            }
            return false;
        }

        if (pass.length() <= 0) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "Password incorrect, please try again.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu không hợp lệ, vui lòng thử lại.");
            }
            return false;
        }

        return true;
    }

    /**
     * Handles every click by the hard-coded ids set in the init methods; if an id changes there
     * without its case changing here, the click falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the eye's selected state, then sets the field to the hidden input type when
            // unselected or the visible one when selected.
            case 11://ICEYE REGIS
                icEyeRegis.setSelected(!icEyeRegis.isSelected());
                if (!icEyeRegis.isSelected()) {
                    //hide pass
                    mEdtPasswordRegis.setInputType(129);
                } else {
                    //show pass InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    mEdtPasswordRegis.setInputType(145);
                }
                // Puts the cursor after the last character once the input type has changed, so
                // further typing appends.
                mEdtPasswordRegis.setSelection(mEdtPasswordRegis.getText().length());
                break;

            case 4://ICEYE LOGIN
                icEyeLogin.setSelected(!icEyeLogin.isSelected());
                if (!icEyeLogin.isSelected()) {
                    mEdtPasswordLogin.setInputType(129);
                } else {
                    mEdtPasswordLogin.setInputType(145);
                }
                mEdtPasswordLogin.setSelection(mEdtPasswordLogin.getText().length());
                break;

            // Login back button: reopens the main dialog if one is registered, then closes this
            // one; with no main dialog it only closes.
            case 1:
                if (Gosu.getSharedInstance().mDialogMain != null) {
                    Gosu.getSharedInstance().mDialogMain.show();
                }

                this.dismiss();
                break;

            // Both fields are trimmed before validation, so input made only of spaces counts as
            // empty.
            case 5:// dang nhap
                username = mEdtUserNameLogin.getText().toString().trim();
                password = mEdtPasswordLogin.getText().toString().trim();
                if (validateInfo(username, password)) {
                    // Marks the session as non-guest before the request; the login callback saves
                    // this flag once a token arrives.
                    GosuSDKConstant.isGuest = false;
                    callLogin();
                }
                break;
            // Only visibility changes; typed login values stay in their fields for when the user
            // comes back.
            case 6: // layout dang ky
                mLoginLayout.setVisibility(View.GONE);
                mRegisLayout.setVisibility(View.VISIBLE);
                break;
            case 7://forgot pass
                new DialogForgotPass(mContext, mListener).show();
                this.dismiss();
                break;
            // Mirror of id 6, restoring the login panel.
            case 8: //back tu dang ky
                mLoginLayout.setVisibility(View.VISIBLE);
                mRegisLayout.setVisibility(View.GONE);
                break;
            // Checks run in the order username, password, email; each one shows its own message
            // and stops the chain at the first failure.
            case 13: // dang ky
                username = mEdtUserNameRegis.getText().toString().trim();
                password = mEdtPasswordRegis.getText().toString().trim();
                email = mEdtEmailRegis.getText().toString().trim();

                if (checkRuleUserName(username)) {
                    if (checkRulePassword(password)) {
                        if (checkRuleEmail(email)) {
                            GosuSDKConstant.isGuest = false;
                            callRegis();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //Check Rule UserName
    static boolean checkRuleUserName(String userName) {
        // Sign-up ID rule: at least 6 characters, all ASCII letters or digits. Example: "abc12"
        // fails on length, "abc_123" fails the pattern, and "abc123" passes. The method is static,
        // but it shows dialogs through Gosu.mGosu, which must be non-null.
        if (userName.length() < 6) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "ID should be consist more than 6 characters.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không hợp lệ (có ít nhất 6 ký tự).");
            }
            return false;
        }

        if (!userName.matches("[a-zA-Z0-9]*")) { // chỉ cho phép ký tự chữ và số
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "ID should allows the letters and numbers.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không hợp lệ (chỉ cho phép ký tự chữ và ký tự số).");
            }
            return false;
        }
        return true;
    }

    //Check Rule Pass
    static boolean checkRulePassword(String pass) {
        // Sign-up password rule: at least 8 characters and not one of the listed common passwords;
        // a failure shows a message and returns false.
        if (pass.length() < 8) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "Password should be consist of 8-30 characters.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu không hợp lệ (có ít nhất 8 ký tự).");
            }
            return false;
        }
        // The list is matched exactly and case-sensitively; for example "abcd1234" passes the
        // length check and is then rejected here.
        List<String> listPass = Arrays.asList("123456", "1234567", "12345678", "123456789", "1234567890", "654321", "7654321",
                "87654321", "987654321", "0987654321", "abcdef", "qwerty", "abc123", "abc123456",
                "abcd123", "abcd1234", "password", "matkhau");

        if (listPass.contains(pass)) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "Easy password. Please create a strong password to protect your ID.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu quá dễ đoán, vui lòng chọn mật khẩu khó hơn để bảo vệ tài khoản.");
            }
            return false;
        }
        return true;
    }

    //Check Email
    static boolean checkRuleEmail(String email) {
        if (email.length() == 0 || !email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
            if (GosuSDKUtils.checkLanguage()) {
                Gosu.mGosu.showConfirmDialog("Invalid!", "Email incorrect, please check your email.");
            } else {
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Địa chỉ email không hợp lệ, vui lòng kiểm tra lại.");
            }
            return false;
        } else {
            return true;
        }
    }

    // call API login
    private void callLogin() {
        // Posts the stored username and password with request code 0 and handles the reply in this
        // delegate; on success the loading dialog stays up until the profile fetch finishes.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {
                // The loading indicator appears when the request starts; each failure path below
                // hides it before showing a message.
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    // A reply that is not valid JSON, or that lacks both access_token and an
                    // integer code, throws JSONException and lands in the catch below.
                    JSONObject jo = new JSONObject(response);

                    // A missing access_token is treated as rejected credentials, and the server's
                    // code is appended to the message.
                    if (!jo.has("access_token")) {
                        int errorcode = jo.getInt("code");

                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if (GosuSDKUtils.checkLanguage()) {
                            Gosu.mGosu.showConfirmDialog("Fail!", "ID or password incorrect, please try again." + " (error_code: " + errorcode + ")");
                        } else {
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại." + " (error_code: " + errorcode + ")");
                        }
                    } else {
                        String token = jo.getString("access_token");
                        // A token that is the string "null" or empty is treated the same as a
                        // missing one.
                        if (token.equals("null") || token.length() <= 0) {
                            Gosu.mGosu.showLoadingDialog(mContext, false);
                            if (GosuSDKUtils.checkLanguage()) {
                                Gosu.mGosu.showConfirmDialog("Fail!", "ID or password incorrect, please try again.");
                            } else {
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại.");
                            }
                        } else {
                            // The token and the guest flag are saved before the profile fetch
                            // starts.
                            GosuSDKUtils.saveAccessToken(mContext, token);
                            GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hands off to getIDProfile on the UI thread, where the
                                    // AsyncTask it creates is expected to be created and executed;
                                    // this needs mContext to be an Activity.
                                    getIDProfile();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // For a malformed reply, the loading dialog is hidden and a generic error is
                    // shown without a code.
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if (GosuSDKUtils.checkLanguage()) {
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again.");
                    } else {
                        Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau.");
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                // A transport failure is reported with the fixed code -1; the response text is not
                // shown.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage()) {
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again." + " (error_code: " + -1 + ")");
                } else {
                    Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau." + " (error_code: " + -1 + ")");
                }
            }
        };

        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(delegate);
        // Parameters are built from the username and password fields at call time, so onClick must
        // set those fields before calling.
        asyncTaskEntry.executePost(0, APIGateway.API_GOSU_CHECK_LOGIN, GosuSDKUtils.getCHECKLOGINparam(username, password, mContext));
    }

    // call API register
    private void callRegis() {
        // Follows the callLogin flow with request code 1 and the sign-up endpoint; every failure
        // path shows the invalid-username message.
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // The rejection message appends the server code without the error_code label
                    // that login uses.
                    if (!jo.has("access_token")) {
                        int errorcode = jo.getInt("code");

                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if (GosuSDKUtils.checkLanguage()) {
                            Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). " + errorcode);
                        } else {
                            Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). " + errorcode);
                        }
                    } else {
                        String token = jo.getString("access_token");
                        if (token.equals("null") || token.length() <= 0) {
                            Gosu.mGosu.showLoadingDialog(mContext, false);
                            if (GosuSDKUtils.checkLanguage()) {
                                Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used).");
                            } else {
                                Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng).");
                            }
                        } else {
                            // Unlike login, only the token is saved here; the guest flag is saved
                            // later, in the profile step.
                            GosuSDKUtils.saveAccessToken(mContext, token);

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Flags the following profile fetch as coming from sign-up.
                                    isRegisTracking = true;
                                    //return Id Gosu
                                    getIDProfile();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors reuse the invalid-username message with -1.
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if (GosuSDKUtils.checkLanguage()) {
                        Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). " + -1);
                    } else {
                        Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). " + -1);
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage()) {
                    Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). " + -1);
                } else {
                    Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). " + -1);
                }
            }
        };

        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(delegate);
        // The parameters include the email, read from the field that onClick set.
        asyncTaskEntry.executePost(1, APIGateway.API_GOSU_REGISTRY_MOBILE, GosuSDKUtils.getParamRegistry(mContext, username, password, email));
    }

    /**
     * Runs the profile request on the shared thread pool instead of the default serial executor,
     * passing mListener in as the task parameter.
     */
    private void getIDProfile() {
        new getProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
    }

    /**
     * Fetches the profile for the saved session and finishes the sign-in on the UI thread; the
     * listener passes through as parameter and result, while onPostExecute reads the mListener
     * field.
     */
    private class getProfileAsyncTask extends AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
        @Override
        protected OnLoginListener doInBackground(OnLoginListener... params) {
            // The blocking GET runs off the UI thread; its reply is stored in http_result, and
            // AsyncTask makes that write visible to onPostExecute.
            http_result = ServiceHelper.get(APIGateway.API_GETPROFILE, GosuSDKUtils.getProfileParam(mContext), "text/plain; charset=utf-8");
            return params[0];
        }

        @Override
        protected void onPostExecute(OnLoginListener listener) {
            // Closes the loading dialog left open since the login or register request started.
            Gosu.mGosu.showLoadingDialog(mContext, false);

            // An empty reply means the request failed and is reported with code -3; a non-empty
            // reply is either parsed or handled as a dead session.
            if (http_result.length() > 0) {
                // This cast requires mContext to be an Activity.
                final Activity mainThread = (Activity) mContext;
                // A reply containing invalid_token or time_out is not parsed; the user is logged
                // out instead.
                if (!http_result.contains("invalid_token") && !http_result.contains("time_out")) {
                    try {
                        JSONObject jsonObject = new JSONObject(http_result);
                        //lay thong tin User
                        GosuSDKConstant.response_userid = jsonObject.getString("UserID");
                        // Profile fields go into shared static state; a missing UserID or
                        // UserName, or a SmsStatus that is not an integer, throws and leads to
                        // onLoginFailed.
                        GosuSDKConstant.username = jsonObject.getString("UserName");
                        GosuSDKConstant.SmsStatus = jsonObject.getInt("SmsStatus"); // xac nhan sdt

                        // check login
                        GosuSDKConstant.isLogin = true;
                        // The login flag, guest flag and user name are saved through GosuSDKUtils
                        // alongside the in-memory statics.
                        GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                        GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);

                        //Truong hop dang ky
                        if (isRegisTracking) {
                            // The sign-up flag is cleared once the profile has been applied.
                            isRegisTracking = false;
                        }

                        // Replaces this dialog with DialogSecurity, setting inLoginForm before
                        // showing it and passing the same mListener on.
                        mainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();

                                //Go to securiylayout
                                GosuSDKConstant.inLoginForm = true;
                                new DialogSecurity(mContext, mListener).show();
                            }
                        });
                    } catch (JSONException e) {
                        // A profile reply that cannot be parsed reports failure to the caller, but
                        // leaves this dialog open and the token saved.
                        mListener.onLoginFailed();
                    }
                } else {
                    // For an expired or timed-out session, the shared instance logs out with a
                    // listener that ignores both outcomes.
                    Gosu.mGosu.logOut(new OnLogoutListener() {
                        @Override
                        public void onLogoutFailed() {

                        }

                        @Override
                        public void onLogoutSuccessful() {

                        }
                    });
                }

                // App-open tracking runs for every non-empty reply, whether it was applied, failed
                // to parse or led to a logout.
                mainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Gosu Tracking
                        new OtherService(mContext).gosuTrackingAppOpen("", "", "");
                    }
                });
            } else {
                // For an empty reply the loading dialog is already hidden, an error with code -3
                // is shown, and no tracking runs.
                if (GosuSDKUtils.checkLanguage()) {
                    Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again." + " (error_code: " + -3 + ")");
                } else {
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại." + " (error_code: " + -3 + ")");
                }
            }
            super.onPostExecute(listener);
        }
    }

    /**
     * Callback contract for the sign-in outcome, passed unchanged into DialogSecurity and
     * DialogForgotPass.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String userId, String UserName, String Token);

        void onLoginFailed();
    }

    /**
     * Callback contract for the logout outcome; the logout started on a dead session passes an
     * implementation with empty bodies.
     */
    public interface OnLogoutListener {
        void onLogoutSuccessful();

        void onLogoutFailed();
    }
}
