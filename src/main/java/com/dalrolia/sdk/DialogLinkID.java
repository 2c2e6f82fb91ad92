package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the guest (play now) account to an ID: username, password and email, under the same rules
 * as registering. Type 1 is opened from the welcome banner and goes back to it, so the login goes
 * on; type 2 is opened from the floating menu.
 */
public class DialogLinkID extends Dialog implements View.OnClickListener {

    private Context mContext;
    private int mType;
    private DialogLoginID.OnLoginListener mListener;
    private int dialogWidth;

    private LinearLayout mDialog;
    private EditText mEdtUserName, mEdtPassword, mEdtEmail;

    private String username, password, email;

    public DialogLinkID(int type, Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        mType = type;
        mContext = context;
        mListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        back.setAlpha(0);
        getWindow().setBackgroundDrawable(back);

        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        // Closes only through "Back" or a finished bind, so type 1 always returns to the banner.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    // Same width as DialogLoginID.
    public void SwitchScreen(int w, int h) {
        if (GosuSDKUtils.isTablet(mContext)) {
            dialogWidth = Math.min(w, h) / 2 + (int) CommonUtilities.convertDpToPixel(60, mContext);
        } else {
            if (w < h)
                dialogWidth = w - 60;
            else
                dialogWidth = h - 80;
        }
    }

    private void createDialog() {
        boolean en = GosuSDKUtils.checkLanguage();
        int margin = GosuSDKUtils.pxFromDp(mContext, 10);

        mDialog = new LinearLayout(mContext);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        gd.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        gd.setColor(Color.parseColor(GosuSDKConstant.color_bg));
        mDialog.setBackground(gd);
        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        mDialog.setPadding(0, margin, 0, margin);
        mDialog.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(mContext);
        title.setText(en ? "Bind account" : "Liên kết tài khoản");
        title.setTextSize(19);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        mDialog.addView(title);

        mEdtUserName = addField(en ? "ID" : "Tài khoản", InputType.TYPE_CLASS_TEXT);
        mEdtPassword = addField(en ? "Password" : "Mật khẩu", 129);
        mEdtEmail = addField("Email", InputType.TYPE_CLASS_TEXT);

        addButton(2, en ? "Bind" : "Liên kết", GosuSDKConstant.color_yellow);
        addButton(1, en ? "Back" : "Quay lại", GosuSDKConstant.color_black);
    }

    // One input row: a borderless field over a 1dp line, as in DialogLoginID.
    private EditText addField(String hint, int inputType) {
        int left_right = (int) CommonUtilities.convertDpToPixel(30, mContext);
        RelativeLayout row = new RelativeLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogWidth, GosuSDKUtils.pxFromDp(mContext, 48));
        lp.setMargins(0, GosuSDKUtils.pxFromDp(mContext, 5), 0, 0);
        row.setLayoutParams(lp);
        row.setPadding(left_right, 0, left_right, 0);
        mDialog.addView(row);

        EditText edt = new EditText(mContext);
        edt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        edt.setHint(hint);
        edt.setHintTextColor(Color.parseColor(GosuSDKConstant.color_gray));
        edt.setSingleLine(true);
        edt.setBackgroundColor(Color.TRANSPARENT);
        edt.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt.setTextSize(17);
        edt.setInputType(inputType);
        edt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        row.addView(edt);

        View line = new View(mContext);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(mContext, 1));
        r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(r);
        line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
        row.addView(line);
        return edt;
    }

    private void addButton(int id, String text, String color) {
        int h_btn = GosuSDKUtils.pxFromDp(mContext, 44);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(h_btn / 2);
        gd.setColor(Color.parseColor(color));

        Button btn = new Button(mContext);
        btn.setId(id);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogWidth - (int) CommonUtilities.convertDpToPixel(60, mContext), h_btn);
        lp.setMargins(0, GosuSDKUtils.pxFromDp(mContext, 10), 0, 0);
        btn.setLayoutParams(lp);
        btn.setPadding(0, 0, 0, 0);
        btn.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
        btn.setText(text);
        btn.setTransformationMethod(null);
        btn.setTextSize(17);
        btn.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btn.setOnClickListener(this);
        mDialog.addView(btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1: // back
                dismiss();
                if (mType == 1)
                    new DialogSecurity(mContext, mListener).show();
                break;
            case 2: // bind
                username = mEdtUserName.getText().toString().trim();
                password = mEdtPassword.getText().toString().trim();
                email = mEdtEmail.getText().toString().trim();
                if (DialogLoginID.checkRuleUserName(username)
                        && DialogLoginID.checkRulePassword(password)
                        && DialogLoginID.checkRuleEmail(email)) {
                    callLinkAccount();
                }
                break;
            default:
                break;
        }
    }

    private void callLinkAccount() {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int requestCode) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                try {
                    JSONObject jo = new JSONObject(response);
                    String token = jo.has("access_token") ? jo.getString("access_token") : "";
                    if (token.equals("null") || token.length() <= 0) {
                        int errorcode = jo.getInt("code");
                        String message = jo.getString("message");
                        if (GosuSDKUtils.checkLanguage()) {
                            Gosu.mGosu.showConfirmDialog("Bind Fail!", message + " (error_code: " + errorcode + ")");
                        } else {
                            Gosu.mGosu.showConfirmDialog("Lỗi!", message + " (error_code: " + errorcode + ")");
                        }
                    } else {
                        // The guest account now is this ID: the new token replaces the guest's.
                        GosuSDKUtils.saveAccessToken(mContext, token);
                        GosuSDKConstant.isGuest = false;
                        GosuSDKUtils.saveFlagGuest(mContext, false);
                        GosuSDKUtils.saveUserName(mContext, username);
                        GosuSDKConstant.username = username;

                        dismiss();
                        if (mType == 1) {
                            new DialogSecurity(mContext, mListener).show();
                        } else {
                            if (GosuSDKUtils.checkLanguage()) {
                                Gosu.mGosu.showConfirmDialog("Success!", "Your account is now bound to ID " + username + ".");
                            } else {
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Liên kết tài khoản thành công với ID " + username + ".");
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (GosuSDKUtils.checkLanguage()) {
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again.");
                    } else {
                        Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau.");
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage()) {
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again." + " (error_code: " + -1 + ")");
                } else {
                    Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau." + " (error_code: " + -1 + ")");
                }
            }
        };

        new AsyncTaskEntry(delegate).executePost(0, APIGateway.API_GOSU_LINK_ACCOUNT,
                GosuSDKUtils.getLinkAccountParam(mContext, username, password, email));
    }
}
