/*
 * Gives the SDK's form dialogs one shared window, panel, widgets and messages. The constructor
 * makes the window transparent and title-less, sets dialogWidth through SwitchScreen, and only
 * then builds the rounded panel mDialog at that width, because every row and button added later is
 * sized from dialogWidth. Subclasses call addTitle, addField, addButton and addBackButton in the
 * order their rows should appear. They handle their buttons in onClick by view id, and override
 * previous() to choose where "Back" and goBack lead. Their requests answer through Reply, which
 * hides the loading dialog and turns bad or failed replies into the request-failed alert.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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

import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What DialogLinkID, DialogGetCode, DialogForgotPass, DialogRecoveryAcc and DialogPay share: a
 * title-less window with a transparent background around a rounded panel (mDialog) as wide as
 * SwitchScreen says, a title, input rows and rounded buttons whose clicks come to onClick, and the
 * messages their requests show in the player's language.
 */
abstract class DialogForm extends Dialog implements View.OnClickListener {

    protected final Context mContext;
    /**
     * Set only by SwitchScreen; the panel, each input row and each step container take this width,
     * and a form button is 60dp narrower.
     */
    protected int dialogWidth;
    protected final LinearLayout mDialog;

    DialogForm(Context context) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        // An alpha of 0 makes the window itself invisible, so only the rounded panel with its own
        // background and border shows.
        back.setAlpha(0);
        getWindow().setBackgroundDrawable(back);

        // Must run before mDialog is laid out, since the panel's LayoutParams read dialogWidth and
        // it would still be 0 here otherwise.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);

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
        // The width is fixed in pixels once, at construction; calling SwitchScreen later changes
        // dialogWidth for rows added afterwards but not for the panel.
        mDialog.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mDialog);
    }

    // Same width as DialogLoginID.
    public void SwitchScreen(int w, int h) {
        if (GosuSDKUtils.isTablet(mContext)) {
            // On a tablet the width is half the shorter side plus 60dp, so a 1200 x 1920 screen
            // gives 600 pixels plus 60dp converted to pixels.
            dialogWidth = Math.min(w, h) / 2 + (int) CommonUtilities.convertDpToPixel(60, mContext);
        } else {
            // On a phone the shorter side minus a fixed pixel amount is used: 1080 x 1920 portrait
            // gives 1080 - 60 = 1020, and 1920 x 1080 landscape gives 1080 - 80 = 1000.
            if (w < h)
                dialogWidth = w - 60;
            else
                dialogWidth = h - 80;
        }
    }

    // Neither the back key nor a touch outside closes the dialog, as in DialogLoginID.
    void closeOnlyFromInside() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key's release consumes it before the dialog's
                // default handling can cancel it; other keys and events fall through.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    // Where "Back" and a finished form lead: the dialog to show again, or null for none.
    Dialog previous() {
        // With the default null, goBack only dismisses this dialog.
        return null;
    }

    void goBack() {
        // Dismisses first, then builds the previous dialog anew from previous(), so each "Back"
        // shows a fresh instance rather than a reopened one.
        dismiss();
        Dialog previous = previous();
        if (previous != null)
            previous.show();
    }

    TextView addTitle(String text) {
        TextView title = new TextView(mContext);
        title.setText(text);
        title.setTextSize(19);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        mDialog.addView(title);
        return title;
    }

    TextView addLabel(LinearLayout parent, String text, String color) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextSize(15);
        label.setTextColor(Color.parseColor(color));
        label.setGravity(Gravity.CENTER);
        parent.addView(label);
        return label;
    }

    // The server's note above a form's fields.
    TextView addMessage(LinearLayout parent, String text) {
        int margin = GosuSDKUtils.pxFromDp(mContext, 10);
        TextView msg = addLabel(parent, text, GosuSDKConstant.color_black);
        msg.setPadding(margin * 3, margin, margin * 3, 0);
        return msg;
    }

    // One input row: a borderless field over a 1dp line, as in DialogLoginID.
    EditText addField(LinearLayout parent, String hint, int inputType) {
        // Each side of the row gets 30dp of padding, so the field and its underline are 60dp
        // narrower than the panel, like the buttons.
        int left_right = (int) CommonUtilities.convertDpToPixel(30, mContext);
        RelativeLayout row = new RelativeLayout(mContext);
        // The row spans dialogWidth and is 48dp tall, with 5dp above it; the EditText fills the
        // row's padded area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogWidth, GosuSDKUtils.pxFromDp(mContext, 48));
        lp.setMargins(0, GosuSDKUtils.pxFromDp(mContext, 5), 0, 0);
        row.setLayoutParams(lp);
        row.setPadding(left_right, 0, left_right, 0);
        parent.addView(row);

        EditText edt = new EditText(mContext);
        edt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        edt.setHint(hint);
        edt.setHintTextColor(Color.parseColor(GosuSDKConstant.color_gray));
        edt.setSingleLine(true);
        edt.setBackgroundColor(Color.TRANSPARENT);
        edt.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt.setTextSize(17);
        edt.setInputType(inputType);
        // The Done action and no extract UI keep editing inside the dialog instead of a
        // full-screen editor in landscape.
        edt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        row.addView(edt);

        View line = new View(mContext);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(mContext, 1));
        // The 1dp line sits on the row's bottom edge over the transparent field, so it is the only
        // visible border of the input.
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
        row.addView(line);
        return edt;
    }

    // A form's button: 44dp high, 60dp narrower than the panel.
    Button addButton(LinearLayout parent, int id, String text, String color) {
        // For example, a 1020-pixel panel gives a button 1020 pixels minus 60dp wide, and 44dp
        // high.
        return addButton(parent, id, text, color,
                dialogWidth - (int) CommonUtilities.convertDpToPixel(60, mContext), GosuSDKUtils.pxFromDp(mContext, 44));
    }

    // "Back" (id 1), a form's last button: closes the form and goes back to previous().
    void addBackButton() {
        // addButton already sets the form as listener; this call replaces it, so "Back" never
        // reaches the subclass's onClick and forms need not handle id 1.
        addButton(mDialog, 1, GosuSDKUtils.checkLanguage() ? "Back" : "Quay lại", GosuSDKConstant.color_black)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    Button addButton(LinearLayout parent, int id, String text, String color, int w, int h) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // A radius of half the height turns the short ends into semicircles, giving the pill
        // shape.
        gd.setCornerRadius(h / 2);
        gd.setColor(Color.parseColor(color));

        Button btn = new Button(mContext);
        btn.setId(id);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.setMargins(0, GosuSDKUtils.pxFromDp(mContext, 10), 0, 0);
        btn.setLayoutParams(lp);
        btn.setPadding(0, 0, 0, 0);
        // The same drawable for both selector states means the button does not change its look
        // when pressed.
        btn.setBackground(CommonUtilities.makeDrawableSelector(gd, gd));
        btn.setText(text);
        // A null transformation shows the label exactly as given, without the all-caps styling
        // buttons can get from the theme.
        btn.setTransformationMethod(null);
        btn.setTextSize(17);
        btn.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        // Every form button reports to the form's onClick, where subclasses tell buttons apart by
        // the id set above.
        btn.setOnClickListener(this);
        parent.addView(btn);
        return btn;
    }

    // Shows the English title and text or the Vietnamese ones, by the SDK's language.
    static void alert(String titleEn, String textEn, String titleVi, String textVi) {
        // A true checkLanguage picks the English title and text, false the Vietnamese ones.
        if (GosuSDKUtils.checkLanguage()) {
            Gosu.mGosu.showConfirmDialog(titleEn, textEn);
        } else {
            Gosu.mGosu.showConfirmDialog(titleVi, textVi);
        }
    }

    static void showInvalid(String textEn, String textVi) {
        alert("Invalid!", textEn, "Thông báo!", textVi);
    }

    static void showSuccess(String msg) {
        // The server's message is passed to both languages unchanged; only the title follows the
        // language.
        alert("Success!", msg, "Thông báo!", msg);
    }

    static void showFail(String msg) {
        alert("Fail!", msg, "Thông báo!", msg);
    }

    /**
     * The error code is added to both texts, so -1 (unreadable reply) and -3 (failed request) can
     * be told apart.
     */
    static void showRequestFailed(int errorcode) {
        alert("Error!", "Sorry, your request has failed, please try again. (error_code: " + errorcode + ")",
                "Lỗi!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: " + errorcode + ")");
    }

    /**
     * The answer to a form's request, from OtherService or AsyncTaskEntry: hides the loading
     * dialog (AsyncTaskEntry's start shows it) and hands the JSON body to onReply; a body that is
     * not JSON shows the request-failed text with -1, a failed request with -3.
     */
    abstract class Reply implements OtherService.OnRequestListener, AsyncTaskEntryDelegate {

        abstract void onReply(JSONObject json) throws JSONException;

        @Override
        public void onRequestSuccessful(String result) {
            // The loading dialog is hidden before onReply runs, so a reply that starts a further
            // request can show it again.
            Gosu.mGosu.showLoadingDialog(mContext, false);
            try {
                // A JSONException thrown inside onReply, such as a missing "code" or "msg" key, is
                // caught below like an unparsable body and shows -1.
                onReply(new JSONObject(result));
            } catch (JSONException e) {
                showRequestFailed(-1);
            }
        }

        @Override
        public void onRequestFailed() {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            showRequestFailed(-3);
        }

        @Override
        public void onStart(int requestId) {
            // Only the AsyncTaskEntry path calls onStart; forms using OtherService show the
            // loading dialog themselves before the request.
            Gosu.mGosu.showLoadingDialog(mContext, true);
        }

        @Override
        public void onSuccess(int requestId, String response) {
            // Both request paths end in the same two handlers, so a form's Reply behaves alike
            // whichever client it is given to.
            onRequestSuccessful(response);
        }

        @Override
        public void onFailure(int requestId, String message) {
            onRequestFailed();
        }
    }
}
