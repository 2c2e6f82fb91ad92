package com.dalrolia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.pet.gosusdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Starts the game as Unity would and drives the SDK's dialogs as a player would. */
public final class Harness {
    public static final String GAME_OBJECT = "GameObject";

    private Harness() {}

    /** The stand-in server in its default state, a fresh SDK, MainActivity started and the game object bound. */
    public static MainActivity start() {
        StandInServer.start().reset();
        Gosu.mGosu = null;
        FloatingView.instance = null;
        ReflectionHelpers.setStaticField(Floating18Plus.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkBridge.class, "IsInit", false);
        ReflectionHelpers.setStaticField(Gosu.class, "mIapProcessing", false);
        AsyncTaskEntryAuthorization.GosuAds_Token = "";
        GosuSDKConstant.username = "";
        GosuSDKConstant.response_userid = "";
        UnityPlayer.messages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.doBindUObj(GAME_OBJECT);
        settle();
        return activity;
    }

    /** Logs in from the login menu with an ID and password, pressing the pane's Login button (id 5). */
    public static void loginWithId(MainActivity activity, String user, String pass) {
        activity.doLogin("");
        settle();
        click("Login with ID");
        type("ID", user);
        type("Password", pass);
        dialog().findViewById(5).performClick();
        settle();
    }

    /** Shows the floating button with the overlay permission granted. */
    public static void showFloating() throws ClassNotFoundException {
        ShadowSettings.setCanDrawOverlays(true);
        Gosu.mGosu.showFloatingView();
        startServices();
    }

    /** Lets background requests finish and the main thread run, moving the clock on by six seconds. */
    public static void settle() {
        for (int i = 0; i < 60; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the main thread without moving the clock until a shown dialog has a view with that
     * text or hint, so that a countdown on it has not yet ended.
     */
    public static void waitFor(String text) {
        for (int i = 0; i < 400; i++) {
            Dialog d = dialog();
            if (d != null && find(d.getWindow().getDecorView(), text) != null) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("\"" + text + "\" never showed; dialog: " + texts());
    }

    /** Plays the system's part for services: creates and starts each one the SDK asked for. */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The texts of the dialog on top, in view order. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shown view of the dialog on top whose text or hint is the given one. */
    public static View find(String text) {
        Dialog d = dialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view \"" + text + "\" in " + texts());
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (text.contentEquals(t.getText()) || (t.getHint() != null && text.contentEquals(t.getHint()))) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the view with that text (or the nearest clickable parent) and lets the result arrive. */
    public static void click(String text) {
        View v = find(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Types into the field whose hint is the given one. */
    public static void type(String hint, String value) {
        ((EditText) find(hint)).setText(value);
    }

    /** The last message the game object received. */
    public static String last() {
        List<String> m = unity();
        return m.get(m.size() - 1);
    }

    /** What the game object received, in order. */
    public static List<String> unity() {
        return new ArrayList<>(UnityPlayer.messages);
    }
}
