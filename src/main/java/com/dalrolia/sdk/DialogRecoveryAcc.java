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

import com.dalrolia.sdk.utils.CommonUtilities;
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
public class DialogRecoveryAcc extends Dialog implements View.OnClickListener {

    private Context mContext;
    private int mType;
    private String mUserName, mMsg;
    private DialogLoginID.OnLoginListener mListener;
    private int dialogWidth;

    private LinearLayout mDialog;
    private EditText mEdtOTP, mEdtPassword, mEdtConfirm;

    public DialogRecoveryAcc(int type, Context context, String username, String msg, DialogLoginID.OnLoginListener listener) {
        super(context);
        mType = type;
        mContext = context;
        mUserName = username;
        mMsg = msg;
        mListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        back.setAlpha(0);
        getWindow().setBackgroundDrawable(back);

        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        // Closes only through "Back" or a changed password, so type 1 always returns to login.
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
        title.setText(en ? "Reset Password" : "Đặt lại mật khẩu");
        title.setTextSize(19);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        mDialog.addView(title);

        TextView txtMsg = new TextView(mContext);
        txtMsg.setPadding(margin * 3, margin, margin * 3, 0);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setTextSize(15);
        txtMsg.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        txtMsg.setText(mMsg);
        mDialog.addView(txtMsg);

        mEdtOTP = addField(en ? "OTP code" : "Mã OTP", InputType.TYPE_CLASS_NUMBER);
        // 129 = text + password variation, as in DialogLoginID.
        mEdtPassword = addField(en ? "New password" : "Mật khẩu mới", 129);
        mEdtConfirm = addField(en ? "Confirm password" : "Nhập lại mật khẩu", 129);

        addButton(2, en ? "Confirm" : "Xác nhận", GosuSDKConstant.color_yellow);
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
                    new DialogLoginID(mContext, mListener).show();
                break;
            case 2: // confirm
                String otp = mEdtOTP.getText().toString().trim();
                String newPass = mEdtPassword.getText().toString().trim();
                String confirm = mEdtConfirm.getText().toString().trim();
                if (!DialogLoginID.checkRulePassword(newPass))
                    break;
                if (!newPass.equals(confirm)) {
                    if (GosuSDKUtils.checkLanguage()) {
                        Gosu.mGosu.showConfirmDialog("Invalid!", "Confirm password does not match.");
                    } else {
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu nhập lại không khớp.");
                    }
                    break;
                }
                callRecoveryPass(newPass, otp);
                break;
            default:
                break;
        }
    }

    private void callRecoveryPass(String newPass, String otp) {
        Gosu.mGosu.showLoadingDialog(mContext, true);
        new OtherService(mContext).RecoveryPass(mUserName, newPass, otp, new OtherService.OnRequestListener() {
            @Override
            public void onRequestSuccessful(String result) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    if (json.getInt("code") == 1) {
                        dismiss();
                        // Type 1 goes back to login, so the new password can be used at once.
                        if (mType == 1)
                            new DialogLoginID(mContext, mListener).show();
                        if (GosuSDKUtils.checkLanguage()) {
                            Gosu.mGosu.showConfirmDialog("Success!", msg);
                        } else {
                            Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
                        }
                    } else {
                        if (GosuSDKUtils.checkLanguage()) {
                            Gosu.mGosu.showConfirmDialog("Fail!", msg);
                        } else {
                            Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
                        }
                    }
                } catch (JSONException e) {
                    showRequestFailed(-1);
                }
            }

            @Override
            public void onRequestFailed() {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                showRequestFailed(-3);
            }
        });
    }

    private void showRequestFailed(int errorcode) {
        if (GosuSDKUtils.checkLanguage()) {
            Gosu.mGosu.showConfirmDialog("Error!", "Sorry, your request has failed, please try again. (error_code: " + errorcode + ")");
        } else {
            Gosu.mGosu.showConfirmDialog("Lỗi!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: " + errorcode + ")");
        }
    }
}
