package com.dalrolia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

/**
 * Static helpers only; the class is final and has no instance state.
 */
public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GosuSDK GCM";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.dalrolia.mGosuSDK.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }


    /**
     * Convert dp to pixel
     *
     * @param dp, context
     * @return Value of px
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is an int, so the float divisor keeps the fraction. DENSITY_DEFAULT (160 dpi)
        // is the 1x baseline: at 480 dpi the factor is 3.0, so 10dp gives 30px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Convert pixel to dp
     *
     * @param px, context
     * @return Value of dp
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 30px gives 10dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order they were added. The
     * empty set matches everything, so it must stay last or it hides the others. Selected is
     * checked before pressed. Pressed and focused both use color_press.
     */
    public static StateListDrawable makeButtonSelector(int color_default, int color_press, int color_select) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color_select));
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color_press));
        bg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(color_press));
        bg.addState(new int[]{}, new ColorDrawable(color_default));
        return bg;
    }

    /**
     * Same ordering rule as makeButtonSelector. The one d_select instance is shared by the
     * selected, pressed and focused states.
     */
    public static StateListDrawable makeDrawableSelector(Drawable d_default, Drawable d_select) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, d_select);
        bg.addState(new int[]{android.R.attr.state_pressed}, d_select);
        bg.addState(new int[]{android.R.attr.state_focused}, d_select);
        bg.addState(new int[]{}, d_default);
        return bg;
    }
}
