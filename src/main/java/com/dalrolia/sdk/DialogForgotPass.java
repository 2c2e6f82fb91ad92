package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by "Forgot password" in DialogLoginID. Asks for the ID, checks the account exists, has an
 * OTP sent to its phone or email, then hands over to DialogRecoveryAcc (type 1). "Back" returns to
 * the login dialog.
 */
public class DialogForgotPass extends DialogForm {

    private DialogLoginID.OnLoginListener mListener;

    private EditText mEdtUserName;

    private String username;

    public DialogForgotPass(Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        mListener = listener;

        boolean en = GosuSDKUtils.checkLanguage();
        addTitle(en ? "Forgot Password" : "Quên mật khẩu");
        mEdtUserName = addField(mDialog, en ? "ID" : "Tài khoản", InputType.TYPE_CLASS_TEXT);
        addButton(mDialog, 2, en ? "Send OTP" : "Gửi OTP", GosuSDKConstant.color_yellow);
        addBackButton();

        // Closes only through "Back" or a sent OTP, so the login dialog always comes back.
        closeOnlyFromInside();
    }

    @Override
    Dialog previous() {
        return new DialogLoginID(mContext, mListener);
    }

    // "Send OTP", the one button besides "Back".
    @Override
    public void onClick(View v) {
        username = mEdtUserName.getText().toString().trim();
        if (username.length() <= 0) {
            showInvalid("ID incorrect, please try again.", "Tài khoản không hợp lệ, vui lòng thử lại.");
            return;
        }
        checkAccount();
    }

    // The SMS-status request tells whether the account exists before an OTP is asked for.
    private void checkAccount() {
        Gosu.mGosu.showLoadingDialog(mContext, true);
        new OtherService(mContext).GetSmsStatus(username, new Reply() {
            @Override
            void onReply(JSONObject json) throws JSONException {
                if (json.getInt("code") == 1) {
                    callSendOTP();
                } else {
                    showFail(json.getString("msg"));
                }
            }
        });
    }

    private void callSendOTP() {
        new AsyncTaskEntry(new Reply() {
            @Override
            void onReply(JSONObject json) throws JSONException {
                String msg = json.getString("msg");
                if (json.getInt("code") == 1) {
                    dismiss();
                    new DialogRecoveryAcc(1, mContext, username, msg, mListener).show();
                } else {
                    showFail(msg);
                }
            }
        }).executePost(0, APIGateway.API_GOSU_SEND_OTP, GosuSDKUtils.getOTPParam(username));
    }
}
