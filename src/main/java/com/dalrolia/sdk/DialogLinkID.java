/*
 * Binds the current guest account to a new ID, password and email in one request. The click
 * handler reads all three fields and checks them with DialogLoginID's rules before calling
 * callLinkAccount. A reply with an access token saves it together with the username and guest
 * flag, in preferences and in GosuSDKConstant, then goBack returns to DialogSecurity (type 1) or
 * just closes. Any other reply, unreadable body or failed request ends in an alert and keeps the
 * form open.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the guest (play now) account to an ID: username, password and email, under the same rules
 * as registering. Type 1 is opened from the welcome banner and goes back to it, so the login goes
 * on; type 2 is opened from the floating menu.
 */
public class DialogLinkID extends DialogForm {

    /**
     * 1 sends "Back" and a finished bind back to DialogSecurity and skips the success alert; any
     * other value closes the dialog and shows the alert.
     */
    private int mType;
    private DialogLoginID.OnLoginListener mListener;

    private EditText mEdtUserName, mEdtPassword, mEdtEmail;

    /**
     * Kept as fields so the success handler can save the bound username after the request returns.
     */
    private String username, password, email;

    public DialogLinkID(int type, Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        mType = type;
        mListener = listener;

        boolean en = GosuSDKUtils.checkLanguage();
        addTitle(en ? "Bind account" : "Liên kết tài khoản");
        mEdtUserName = addField(mDialog, en ? "ID" : "Tài khoản", InputType.TYPE_CLASS_TEXT);
        mEdtPassword = addField(mDialog, en ? "Password" : "Mật khẩu", 129);
        mEdtEmail = addField(mDialog, "Email", InputType.TYPE_CLASS_TEXT);
        addButton(mDialog, 2, en ? "Bind" : "Liên kết", GosuSDKConstant.color_yellow);
        addBackButton();

        // Closes only through "Back" or a finished bind, so type 1 always returns to the banner.
        closeOnlyFromInside();
    }

    @Override
    Dialog previous() {
        return mType == 1 ? new DialogSecurity(mContext, mListener) : null;
    }

    // "Bind", the one button besides "Back".
    @Override
    public void onClick(View v) {
        username = mEdtUserName.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();
        email = mEdtEmail.getText().toString().trim();
        // The checks run in order and && stops at the first rule that fails, so the request goes
        // out only when all three pass.
        if (DialogLoginID.checkRuleUserName(username)
                && DialogLoginID.checkRulePassword(password)
                && DialogLoginID.checkRuleEmail(email)) {
            callLinkAccount();
        }
    }

    private void callLinkAccount() {
        // A delegate of its own instead of DialogForm.Reply, because success here depends on an
        // access_token, not on a "code" of 1.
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
                    // A missing key becomes an empty token, and the text "null" counts as none
                    // too, so both take the failure branch.
                    String token = jo.has("access_token") ? jo.getString("access_token") : "";
                    if (token.equals("null") || token.length() <= 0) {
                        // On failure the reply must carry "code" and "message"; if either is
                        // missing, getInt or getString throws and the catch shows the generic
                        // error instead.
                        int errorcode = jo.getInt("code");
                        String message = jo.getString("message") + " (error_code: " + errorcode + ")";
                        alert("Bind Fail!", message, "Lỗi!", message);
                    } else {
                        // The guest account now is this ID: the new token replaces the guest's.
                        GosuSDKUtils.saveAccessToken(mContext, token);
                        // The guest flag is cleared in memory and in saved preferences alike, so
                        // it stays cleared after a restart.
                        GosuSDKConstant.isGuest = false;
                        GosuSDKUtils.saveFlagGuest(mContext, false);
                        GosuSDKUtils.saveUserName(mContext, username);
                        GosuSDKConstant.username = username;

                        // goBack runs before the alert, so for type 2 the dialog is already closed
                        // when the success message shows.
                        goBack();
                        if (mType != 1) {
                            alert("Success!", "Your account is now bound to ID " + username + ".",
                                    "Thông báo!", "Liên kết tài khoản thành công với ID " + username + ".");
                        }
                    }
                } catch (JSONException e) {
                    alert("Error!", "Can't process data, please try again.",
                            "Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau.");
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                // A failed request always shows error code -1 here, unlike DialogForm.Reply, which
                // uses -3.
                alert("Error!", "Can't process data, please try again." + " (error_code: " + -1 + ")",
                        "Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau." + " (error_code: " + -1 + ")");
            }
        };

        // Request id 0; AsyncTaskEntry calls onStart first, so the loading dialog is shown by the
        // delegate and not here.
        new AsyncTaskEntry(delegate).executePost(0, APIGateway.API_GOSU_LINK_ACCOUNT,
                GosuSDKUtils.getLinkAccountParam(mContext, username, password, email));
    }
}
