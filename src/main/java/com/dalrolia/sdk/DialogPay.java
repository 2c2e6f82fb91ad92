package com.dalrolia.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Payment choice shown when the server's IAP init offers the G wallet: the server's message, the
 * wallet balance and the price, then "Pay with G", "Google Play" (only when googlePlay == 1) and "Cancel".
 * The verify reply in Gosu dismisses this dialog on success.
 */
public class DialogPay extends DialogForm {

    private Gosu mGosu;
    private String mPayToken, mTransactionId;

    public DialogPay(Activity activity, Gosu gosu, String balance, String payToken, String transactionId, String price, String message, int googlePlay) {
        super(activity);
        mGosu = gosu;
        mPayToken = payToken;
        mTransactionId = transactionId;

        boolean en = GosuSDKUtils.checkLanguage();
        int padding = GosuSDKUtils.pxFromDp(mContext, 10);
        int h_btn = GosuSDKUtils.pxFromDp(mContext, 40);
        int w_btn = dialogWidth - padding * 4;
        mDialog.setPadding(padding, padding, padding, padding * 2);

        TextView title = addTitle(en ? "Payment" : "Thanh toán");
        title.setTextSize(20);
        title.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, padding);

        addLine(message, GosuSDKConstant.color_black, padding);
        addLine((en ? "Balance: " : "Số dư: ") + balance, GosuSDKConstant.color_gray, padding);
        addLine((en ? "Price: " : "Giá: ") + price, GosuSDKConstant.color_gray, padding);

        addButton(mDialog, 1, en ? "Pay with G" : "Thanh toán bằng G", GosuSDKConstant.color_yellow, w_btn, h_btn)
                .setTypeface(null, Typeface.NORMAL);
        if (googlePlay == 1) {
            addButton(mDialog, 2, "Google Play", GosuSDKConstant.color_google, w_btn, h_btn)
                    .setTypeface(null, Typeface.NORMAL);
        }
        addButton(mDialog, 3, en ? "Cancel" : "Hủy", GosuSDKConstant.color_black, w_btn, h_btn)
                .setTypeface(null, Typeface.NORMAL);

        // closes only through its buttons
        setCancelable(false);
    }

    @Override
    public void SwitchScreen(int w, int h) {
        dialogWidth = Math.min(w, h) - GosuSDKUtils.pxFromDp(mContext, 40);
    }

    private void addLine(String text, String color, int padding) {
        addLabel(mDialog, text, color).setPadding(0, padding / 2, 0, padding / 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // Wallet payment: Gosu's verify reply dismisses this dialog on success and
                // reports the result with the type_p 2 texts.
                mGosu.type_p = 2;
                mGosu.VerifyGApp(mPayToken, mTransactionId);
                break;
            case 2:
                dismiss();
                mGosu.DataO1();
                break;
            case 3:
                // Gosu keeps its payment delegate private, so a cancel has no callback to report.
                dismiss();
                break;
        }
    }
}
