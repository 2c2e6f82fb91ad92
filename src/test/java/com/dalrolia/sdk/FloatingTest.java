/*
 * Robolectric tests of the floating button, its menu and the 18+ badge. login reaches a logged-in
 * state through one of the login menu's buttons and then shows the button. openMenu and item drive
 * the menu's grid, and the results are checked through views, texts, started intents and
 * StandInServer's game info. The overlay test drives the permission round trip with ShadowSettings
 * and ShadowActivity. The badge test sends raw MotionEvents to check tapping, the automatic shrink
 * and dragging.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.pet.gosusdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    /** Logs in through the login menu's button (player01 for the ID login) and shows the floating button. */
    private static void login(MainActivity activity, String how) throws Exception {
        // The ID login has its own Harness helper; every other label is clicked on the login menu
        // opened by doLogin.
        if (how.equals("Login with ID")) {
            Harness.loginWithId(activity, "player01", "password123");
        } else {
            activity.doLogin("");
            Harness.settle();
            Harness.click(how);
        }
        Harness.showFloating();
    }

    /** Taps the floating button and returns the menu it opens. */
    private static DialogFloatingMenu openMenu() {
        FloatingView.instance.mFloatingBtn.performClick();
        Harness.settle();
        return (DialogFloatingMenu) Harness.dialog();
    }

    /** Taps the menu's grid item at that position. */
    private static void item(Dialog menu, int position) {
        GridView grid = menu.findViewById(8);
        // The grid position is passed both as the position and as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Harness.settle();
    }

    @Test
    public void buttonOpensMenuWhichBringsItBackAndLogoutRemovesIt() throws Exception {
        MainActivity activity = Harness.start();
        login(activity, "Login with ID");
        assertTrue(Harness.unity().get(1).startsWith("GameObject.OnMsg:OnLoginSuccess;"));
        View button = FloatingView.instance.mFloatingBtn;
        assertTrue(button.isAttachedToWindow());
        assertEquals(View.VISIBLE, button.getVisibility());

        DialogFloatingMenu menu = openMenu();
        // While the menu is open the floating button is GONE; closing the menu sets it back to
        // VISIBLE.
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(Harness.texts().containsAll(Arrays.asList("player01", "Account", "Event", "Giftcode", "Fanpage")));
        menu.findViewById(3).performClick();
        Harness.settle();
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());

        // A tap on the tinted overlay around the panel closes the menu too.
        menu = openMenu();
        ((View) menu.findViewById(1).getParent().getParent()).performClick();
        Harness.settle();
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());

        activity.doLogout("");
        Harness.settle();
        assertTrue(Harness.unity().contains("GameObject.OnMsg:OnLoginOut;1"));
        // Logout clears the static instance and detaches the button from the window.
        assertNull(FloatingView.instance);
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void overlayPermissionIsAskedAndADenialStopsAsking() throws Exception {
        MainActivity activity = Harness.start();
        ShadowActivity shadow = shadowOf(activity);
        ShadowSettings.setCanDrawOverlays(false);
        Gosu.mGosu.showFloatingView();
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        // With overlays refused, showFloatingView opens the overlay settings page for this package
        // for a result instead of starting the service.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(Uri.parse("package:vn.alvifen.kbtt"), ask.intent.getData());
        assertEquals(GosuSDKConstant.FLOATING_RQ_CODE, ask.requestCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Granted in the settings page: the result starts the button.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Runs the service start that the granted result queued, which attaches the button.
        Harness.startServices();
        assertTrue(FloatingView.instance.mFloatingBtn.isAttachedToWindow());

        // Denied: a toast, and no more asking.
        ShadowSettings.setCanDrawOverlays(false);
        Gosu.mGosu.showFloatingView();
        ask = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        // The cancel flag stops any further asking: the next showFloatingView starts neither an
        // activity nor a service.
        assertTrue(Gosu.mFloatingBtnCancelState);
        Gosu.mGosu.showFloatingView();
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void menuItemsShowAccountPagesAndFanpage() throws Exception {
        MainActivity activity = Harness.start();
        login(activity, "Login with ID");
        // The event, gift and fanpage URLs are read from the server's game info, so the test does
        // not hard-code them.
        Map<String, Object> info = StandInServer.get().gameInfo(StandInServer.CLIENT_ID);
        DialogFloatingMenu menu = openMenu();
        // An ID account is not offered "Bind ID".
        assertFalse(Harness.texts().contains("Bind ID"));

        // Positions 0 to 3 open the Account page, the event page, the gift page and the fanpage
        // intent, in the order their labels are shown.
        item(menu, 0);
        assertTrue(Harness.texts().containsAll(Arrays.asList("ID", "player01", "No active")));
        assertEquals(View.VISIBLE, menu.findViewById(15).getVisibility());

        item(menu, 1);
        WebView web = ReflectionHelpers.getField(menu, "mWebview");
        assertEquals(info.get("eventpage"), shadowOf(web).getLastLoadedUrl());
        Harness.click("Back");
        // Back hides the shared web view, which position 2 then reuses for the gift page.
        assertFalse(web.isShown());
        item(menu, 2);
        assertEquals(info.get("giftpage"), shadowOf(web).getLastLoadedUrl());

        item(menu, 3);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse((String) info.get("fanpage")), browse.getData());
    }

    @Test
    public void guestsAreOfferedBindAndGuestsAndFacebookUsersCannotChangePassword() throws Exception {
        MainActivity activity = Harness.start();
        login(activity, "Play as Guest");
        DialogFloatingMenu menu = openMenu();
        // The guest's username is shown at the top of the menu.
        assertTrue(Harness.texts().contains("kbtt_guest"));
        item(menu, 0);
        menu.findViewById(18).performClick();
        Harness.settle();
        assertTrue(Harness.texts().contains("Can't change password because you're using guest ID"));
        Harness.click("Close");
        Harness.click("Bind ID");
        // "Bind ID" closes the menu and opens the bind dialog, with the floating button still
        // visible.
        assertFalse(menu.isShowing());
        assertTrue(Harness.texts().contains("Bind account"));
        assertEquals(View.VISIBLE, FloatingView.instance.mFloatingBtn.getVisibility());
        Harness.dialog().dismiss();

        activity.doLogout("");
        Harness.settle();
        // The property is set only around the Facebook login and cleared right after, so it cannot
        // reach later tests.
        System.setProperty("standin.facebook.account", "4242|Fan|fan@example.com");
        login(activity, "Login with Facebook");
        System.clearProperty("standin.facebook.account");
        menu = openMenu();
        item(menu, 0);
        menu.findViewById(18).performClick();
        Harness.settle();
        assertTrue(Harness.texts().contains("Can't change password because you're using Facebook ID"));
        // No OTP request was sent for the Facebook user.
        assertFalse(StandInServer.get().requests().toString().contains("SEND_OTP"));
    }

    @Test
    public void badgeShowsAtStartTapTogglesItsLogoAndDragMovesIt() {
        Harness.start();
        View badge = Floating18Plus.getInstance().floating18PlusView;
        assertTrue(badge.isShown());
        assertEquals(1f, badge.getAlpha(), 0f);

        touch(badge, MotionEvent.ACTION_DOWN, 100, 100);
        touch(badge, MotionEvent.ACTION_UP, 100, 100);
        // A tap, a press and a release at the same point, switches between the small logo (60 px
        // wide, alpha 0.6) and the full one (201 px wide, alpha 1).
        assertEquals(60, badge.getLayoutParams().width);
        assertEquals(0.6f, badge.getAlpha(), 0f);
        touch(badge, MotionEvent.ACTION_DOWN, 100, 100);
        touch(badge, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(201, badge.getLayoutParams().width);
        assertEquals(1f, badge.getAlpha(), 0f);
        // After a tap back to the full logo it flips to the small one by itself.
        Harness.settle();
        assertEquals(60, badge.getLayoutParams().width);

        float x = badge.getX(), y = badge.getY();
        touch(badge, MotionEvent.ACTION_DOWN, 100, 100);
        touch(badge, MotionEvent.ACTION_MOVE, 150, 170);
        touch(badge, MotionEvent.ACTION_UP, 150, 170);
        // The drag moves the badge by the finger's delta: from (100, 100) to (150, 170) adds 50 to
        // x and 70 to y.
        assertEquals(x + 50, badge.getX(), 0f);
        assertEquals(y + 70, badge.getY(), 0f);
        assertEquals(60, badge.getLayoutParams().width);
        // It stays on the screen.
        touch(badge, MotionEvent.ACTION_DOWN, 150, 170);
        touch(badge, MotionEvent.ACTION_MOVE, -500, -500);
        // A move far to the top left is clamped at 0 on both axes.
        assertEquals(0f, badge.getX(), 0f);
        assertEquals(0f, badge.getY(), 0f);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and x and y are given in the view's own
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
