package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Payment choice shown when the server's IAP init offers the G wallet: the server's message, the
 * wallet balance and the price, then "Pay with G", "Google Play" (only when s == 1) and "Cancel".
 * The verify reply in Gosu dismisses this dialog on success.
 */
public class DialogPay extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private Gosu mGosu;
    private String mBalance, mPayToken, mTransactionId, mPrice, mMessage;
    private int mGooglePlay;

    private LinearLayout mDialog;
    private int dialogWidth;

    public DialogPay(Activity activity, Gosu gosu, String d, String a, String b, String q, String c, int s) {
        super(activity);
        mActivity = activity;
        mGosu = gosu;
        mBalance = d;
        mPayToken = a;
        mTransactionId = b;
        mPrice = q;
        mMessage = c;
        mGooglePlay = s;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        back.setAlpha(0);
        getWindow().setBackgroundDrawable(back);

        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);

        // closes only through its buttons
        setCancelable(false);
    }

    public void SwitchScreen(int w, int h) {
        dialogWidth = Math.min(w, h) - GosuSDKUtils.pxFromDp(mActivity, 40);
    }

    private void createDialog() {
        int padding = GosuSDKUtils.pxFromDp(mActivity, 10);
        int h_btn = GosuSDKUtils.pxFromDp(mActivity, 40);
        int w_btn = dialogWidth - padding * 4;

        mDialog = new LinearLayout(mActivity);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        gd.setCornerRadius(CommonUtilities.convertDpToPixel(5, mActivity));
        gd.setColor(Color.parseColor(GosuSDKConstant.color_bg));
        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        mDialog.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.setPadding(padding, padding, padding, padding * 2);
        mDialog.setBackground(gd);

        TextView title = new TextView(mActivity);
        title.setText(GosuSDKUtils.checkLanguage() ? "Payment" : "Thanh toán");
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, padding);
        mDialog.addView(title);

        mDialog.addView(makeLabel(mMessage, GosuSDKConstant.color_black, padding));
        mDialog.addView(makeLabel((GosuSDKUtils.checkLanguage() ? "Balance: " : "Số dư: ") + mBalance,
                GosuSDKConstant.color_gray, padding));
        mDialog.addView(makeLabel((GosuSDKUtils.checkLanguage() ? "Price: " : "Giá: ") + mPrice,
                GosuSDKConstant.color_gray, padding));

        mDialog.addView(makeButton(1, GosuSDKUtils.checkLanguage() ? "Pay with G" : "Thanh toán bằng G",
                GosuSDKConstant.color_yellow, w_btn, h_btn, padding));
        if (mGooglePlay == 1) {
            mDialog.addView(makeButton(2, "Google Play", GosuSDKConstant.color_google, w_btn, h_btn, padding));
        }
        mDialog.addView(makeButton(3, GosuSDKUtils.checkLanguage() ? "Cancel" : "Hủy",
                GosuSDKConstant.color_black, w_btn, h_btn, padding));
    }

    private TextView makeLabel(String text, String color, int padding) {
        TextView label = new TextView(mActivity);
        label.setText(text);
        label.setTextSize(15);
        label.setTextColor(Color.parseColor(color));
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, padding / 2, 0, padding / 2);
        return label;
    }

    private Button makeButton(int id, String text, String color, int w, int h, int padding) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(h / 2);
        gd.setColor(Color.parseColor(color));

        Button btn = new Button(mActivity);
        btn.setId(id);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.setMargins(0, padding, 0, 0);
        btn.setLayoutParams(lp);
        btn.setPadding(0, 0, 0, 0);
        btn.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
        btn.setText(text);
        btn.setTransformationMethod(null);
        btn.setTextSize(17);
        btn.setTypeface(null, Typeface.NORMAL);
        btn.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btn.setOnClickListener(this);
        return btn;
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
