/*
 * Runs a two-step phone activation inside one dialog. Both steps are built up front in separate
 * containers, and the second stays hidden until the server accepts the number; the accepted number
 * is kept in phone and sent again with the OTP. A successful activation sets the SDK-wide
 * SmsStatus and phonenumber, then goBack either returns to DialogSecurity (type 1) or just closes
 * (type 2).
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates a phone number for the logged-in account by OTP. Step 1 sends the number, step 2 sends
 * the code the server texted. Type 1 is opened from the welcome banner and goes back to it, so the
 * login goes on; type 2 is opened from the floating menu.
 */
public class DialogGetCode extends DialogForm {

    /**
     * 1 makes "Back" and a finished activation reopen DialogSecurity; any other value only closes
     * the dialog.
     */
    private int mType;
    private DialogLoginID.OnLoginListener mListener;

    private LinearLayout mStepPhone, mStepOTP;
    private EditText mEdtPhone, mEdtOTP;
    private TextView mTxtMsg;

    /**
     * Set in step 1 and reused in step 2; step 1 is hidden once the number is accepted, so it
     * still holds that accepted number when the OTP is sent.
     */
    private String phone;

    public DialogGetCode(int type, Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        mType = type;
        mListener = listener;

        boolean en = GosuSDKUtils.checkLanguage();
        addTitle(en ? "Activate phone" : "Kích hoạt số điện thoại");

        // Step 1: the phone number.
        mStepPhone = addStep();
        mEdtPhone = addField(mStepPhone, en ? "Phone number" : "Số điện thoại", InputType.TYPE_CLASS_PHONE);
        addButton(mStepPhone, 2, en ? "Send code" : "Gửi mã", GosuSDKConstant.color_yellow);

        // Step 2: the server's message and the OTP; shown once the number is accepted.
        mStepOTP = addStep();
        // Step 2 is added but hidden, and only the reply to step 1 shows it.
        mStepOTP.setVisibility(View.GONE);
        mTxtMsg = addMessage(mStepOTP, "");
        mEdtOTP = addField(mStepOTP, en ? "OTP code" : "Mã OTP", InputType.TYPE_CLASS_NUMBER);
        addButton(mStepOTP, 3, en ? "Activate" : "Kích hoạt", GosuSDKConstant.color_yellow);

        // Added after both steps, so "Back" stays at the bottom whichever step is visible.
        addBackButton();

        // Closes only through "Back" or a finished activation, so type 1 always returns to the
        // banner.
        closeOnlyFromInside();
    }

    /**
     * A step gets its own vertical container so that all of its views can be hidden or shown with
     * one visibility change.
     */
    private LinearLayout addStep() {
        LinearLayout step = new LinearLayout(mContext);
        step.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        step.setOrientation(LinearLayout.VERTICAL);
        step.setGravity(Gravity.CENTER_HORIZONTAL);
        mDialog.addView(step);
        return step;
    }

    @Override
    Dialog previous() {
        return mType == 1 ? new DialogSecurity(mContext, mListener) : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2: // send the phone number
                phone = mEdtPhone.getText().toString().trim();
                // The number must be 9 to 11 digits and nothing else: "0912345678" passes, while
                // an 8-digit number or one with spaces or a plus sign is rejected before any
                // request.
                if (!phone.matches("[0-9]{9,11}")) {
                    showInvalid("Phone number incorrect (9-11 digits), please try again.",
                            "Số điện thoại không hợp lệ (9-11 chữ số), vui lòng thử lại.");
                    break;
                }
                // OtherService does not call Reply.onStart, so the loading dialog is shown here by
                // hand; Reply hides it when the answer arrives.
                Gosu.mGosu.showLoadingDialog(mContext, true);
                new OtherService(mContext).SendPhoneNumber(phone, new Reply() {
                    @Override
                    void onReply(JSONObject json) throws JSONException {
                        String msg = json.getString("msg");
                        if (json.getInt("code") == 1) {
                            mTxtMsg.setText(msg);
                            // Step 1 is hidden and step 2 shown in its place, with the server's
                            // message above the OTP field.
                            mStepPhone.setVisibility(View.GONE);
                            mStepOTP.setVisibility(View.VISIBLE);
                        } else {
                            showFail(msg);
                        }
                    }
                });
                break;
            case 3: // send the OTP
                // The code is sent as typed, after trimming, together with the number kept from
                // step 1.
                String otp = mEdtOTP.getText().toString().trim();
                Gosu.mGosu.showLoadingDialog(mContext, true);
                new OtherService(mContext).SendOTPCode(otp, phone, new Reply() {
                    @Override
                    void onReply(JSONObject json) throws JSONException {
                        String msg = json.getString("msg");
                        if (json.getInt("code") == 1) {
                            // These SDK-wide values record that the account now has an activated
                            // phone, for code elsewhere that reads them.
                            GosuSDKConstant.SmsStatus = 1;
                            GosuSDKConstant.phonenumber = phone;
                            // goBack runs before showSuccess, so the returned dialog (type 1) is
                            // opened before the success alert is shown.
                            goBack();
                            showSuccess(msg);
                        } else {
                            showFail(msg);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
