package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password with the OTP the server sent; msg is the server's note of where it went.
 * Type 1 comes from DialogForgotPass and returns to the login dialog; type 2 comes from the
 * floating menu's "change password".
 */
public class DialogRecoveryAcc extends DialogForm {

    private int mType;
    private String mUserName;
    private DialogLoginID.OnLoginListener mListener;

    private EditText mEdtOTP, mEdtPassword, mEdtConfirm;

    public DialogRecoveryAcc(int type, Context context, String username, String msg, DialogLoginID.OnLoginListener listener) {
        super(context);
        mType = type;
        mUserName = username;
        mListener = listener;

        boolean en = GosuSDKUtils.checkLanguage();
        addTitle(en ? "Reset Password" : "Đặt lại mật khẩu");
        addMessage(mDialog, msg);
        mEdtOTP = addField(mDialog, en ? "OTP code" : "Mã OTP", InputType.TYPE_CLASS_NUMBER);
        // 129 = text + password variation, as in DialogLoginID.
        mEdtPassword = addField(mDialog, en ? "New password" : "Mật khẩu mới", 129);
        mEdtConfirm = addField(mDialog, en ? "Confirm password" : "Nhập lại mật khẩu", 129);
        addButton(mDialog, 2, en ? "Confirm" : "Xác nhận", GosuSDKConstant.color_yellow);
        addBackButton();

        // Closes only through "Back" or a changed password, so type 1 always returns to login.
        closeOnlyFromInside();
    }

    // Type 1 goes back to login, so the new password can be used at once.
    @Override
    Dialog previous() {
        return mType == 1 ? new DialogLoginID(mContext, mListener) : null;
    }

    // "Confirm", the one button besides "Back".
    @Override
    public void onClick(View v) {
        String otp = mEdtOTP.getText().toString().trim();
        String newPass = mEdtPassword.getText().toString().trim();
        String confirm = mEdtConfirm.getText().toString().trim();
        if (!DialogLoginID.checkRulePassword(newPass))
            return;
        if (!newPass.equals(confirm)) {
            showInvalid("Confirm password does not match.", "Mật khẩu nhập lại không khớp.");
            return;
        }
        callRecoveryPass(newPass, otp);
    }

    private void callRecoveryPass(String newPass, String otp) {
        Gosu.mGosu.showLoadingDialog(mContext, true);
        new OtherService(mContext).RecoveryPass(mUserName, newPass, otp, new Reply() {
            @Override
            void onReply(JSONObject json) throws JSONException {
                String msg = json.getString("msg");
                if (json.getInt("code") == 1) {
                    goBack();
                    showSuccess(msg);
                } else {
                    showFail(msg);
                }
            }
        });
    }
}
