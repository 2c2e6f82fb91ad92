/*
 * Drives the SDK's sign-in flows as the game and a player would. Each test calls Harness.start and
 * opens the login menu through MainActivity.doLogin or SdkBridge. It then fills and clicks dialog
 * views and checks the dialog texts, the game object's messages, the saved access token, and
 * StandInServer's requests and accounts. Facebook and Google accounts come from system properties,
 * which clearAccounts removes after each test together with the Facebook access token. Most steps
 * are followed by Harness.settle so that server replies and dialog changes land before the
 * asserts.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.TextViewClickMovement;
import com.facebook.AccessToken;
import com.pet.gosusdk.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The text after this prefix is a JSON object, which assertSuccess parses.
     */
    private static final String LOGIN_OK = "GameObject.OnMsg:OnLoginSuccess;";

    @After
    public void clearAccounts() {
        System.clearProperty("standin.facebook.account");
        System.clearProperty("standin.google.account");
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void loginMenuAppliesGameInfoAndHidesBadge() {
        MainActivity activity = Harness.start();
        // Right after start the badge is visible, before any game info has been applied.
        assertEquals(View.VISIBLE, Floating18Plus.getInstance().floating18PlusView.getVisibility());
        // isadults and fanpage are changed before doLogin, so the hidden badge and the copied
        // fanpage can only come from the game info fetched when the menu opens.
        StandInServer.get().gameInfo(StandInServer.CLIENT_ID).put("isadults", 0);
        GosuSDKConstant.fanpage = "";
        activity.doLogin("");
        Harness.settle();
        assertEquals(Arrays.asList("Login", "Login with Facebook", "Login with Google", "Login with ID", "Play as Guest"), Harness.texts());
        assertEquals(View.GONE, Floating18Plus.getInstance().floating18PlusView.getVisibility());
        assertEquals(StandInServer.get().gameInfo(StandInServer.CLIENT_ID).get("fanpage"), GosuSDKConstant.fanpage);
    }

    @Test
    public void unknownClientIsRefusedAtInit() {
        Harness.start();
        SdkBridge.InitSdkService("Bridge", "OnBridge", "NO_SUCH_KEY");
        SdkBridge.Login();
        Harness.settle();
        assertEquals(Arrays.asList("GOSU SDK Error Initialize!", "Invalid client id", "Close"), Harness.texts());
        // The bound game object got only OnInitSuccess, and the bridge's Login answer carries
        // status 0.
        assertEquals(Arrays.asList("GameObject.OnMsg:OnInitSuccess;", "Bridge.OnBridge:Login;{\"status\":0}"), Harness.unity());
        // the refused login is over, so the next one asks the server again
        Harness.click("Close");
        SdkBridge.Login();
        Harness.settle();
        // Two init checks show that the refused result is not remembered between logins.
        assertEquals(2, StandInServer.get().requests().stream().filter(r -> r.contains("API_CHECK_INIT")).count());
    }

    @Test
    public void idLoginRefusesWrongPasswordThenReachesGame() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        loginId("player01", "wrongpass1");
        Harness.settle();
        assertEquals(Arrays.asList("Fail!", "ID or password incorrect, please try again. (error_code: -3)", "Close"), Harness.texts());
        Harness.click("Close");
        loginId("player01", "password123");
        // waitFor is used instead of settle because settle moves the clock six seconds per call
        // and could let the welcome banner's countdown run out before the banner is seen.
        Harness.waitFor("Logout");
        assertTrue(String.join("", Harness.texts()).contains("Welcome, player01"));
        // While the banner is shown the game has not yet received OnLoginSuccess.
        assertFalse(Harness.last().startsWith(LOGIN_OK));
        // Moving the clock past the countdown lets the game status check and the success message
        // go out, after which no dialog remains.
        Harness.settle();
        assertTrue(StandInServer.get().requests().contains("GET /API_CHECK_GAME_STATUS"));
        assertSuccess(activity, "player01");
        assertEquals(null, Harness.dialog());
    }

    @Test
    public void gameUnderMaintenanceHoldsTheLogin() {
        MainActivity activity = Harness.start();
        StandInServer.get().setMaintenance(true);
        activity.doLogin("");
        Harness.settle();
        loginId("player01", "password123");
        Harness.settle();
        assertEquals(Arrays.asList("Notifition!", "Game is under maintenance", "Close"), Harness.texts());
        // The second settle moves time on and shows that the success message is still held back.
        Harness.settle();
        assertFalse(Harness.last().startsWith(LOGIN_OK));
    }

    @Test
    public void sdkBridgeLoginReportsStatus() throws Exception {
        Harness.start();
        // With a known client id the bridge's replies are sent to Bridge.OnBridge.
        SdkBridge.InitSdkService("Bridge", "OnBridge", StandInServer.CLIENT_ID);
        SdkBridge.Login();
        Harness.settle();
        loginId("player01", "password123");
        Harness.settle();
        String msg = Harness.last();
        assertTrue(msg, msg.startsWith("Bridge.OnBridge:Login;"));
        // The payload starts after the first ';' and is JSON.
        JSONObject o = new JSONObject(msg.substring(msg.indexOf(';') + 1));
        assertEquals(1, o.getInt("status"));
        assertEquals("player01", o.getString("username"));
        assertEquals(GosuSDKUtils.getAccessToken(Gosu.mGosu.mActivity), o.getString("accesstoken"));
        SdkBridge.Logout();
        Harness.settle();
        assertEquals("Bridge.OnBridge:Logout;{\"status\":1}", Harness.last());
        // The bridge's Logout empties the saved access token.
        assertEquals("", GosuSDKUtils.getAccessToken(Gosu.mGosu.mActivity));
    }

    @Test
    public void registerChecksRulesThenTakenNameThenLogsNewOneIn() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        Harness.click("Login with ID");
        // View 6 of the ID pane leads to the form that has an Email field.
        clickId(6);
        // Each row holds ID, password, email and the expected dialog message. The first five break
        // local rules; only the last one, a taken name, reaches the server.
        String[][] cases = {
                {"abc", "Secret#2024", "new@example.com", "ID should be consist more than 6 characters."},
                {"new player", "Secret#2024", "new@example.com", "ID should allows the letters and numbers."},
                {"newplayer1", "short", "new@example.com", "Password should be consist of 8-30 characters."},
                {"newplayer1", "12345678", "new@example.com", "Easy password. Please create a strong password to protect your ID."},
                {"newplayer1", "Secret#2024", "new.example.com", "Email incorrect, please check your email."},
                {"player01", "Secret#2024", "new@example.com", "Invalid UserName (incorrect format or used). -4"}};
        for (String[] c : cases) {
            register(c[0], c[1], c[2]);
            assertEquals(c[3], Harness.texts().get(1));
            Harness.click("Close");
        }
        // A single registry request confirms that only the taken-name case got past the local
        // checks.
        assertEquals(1, StandInServer.get().requests().stream().filter(r -> r.contains("REGISTRY")).count());
        // An email with upper case, digits and several dots in the domain is accepted.
        register("newplayer1", "Secret#2024", "New1@mail.Example2.co.uk");
        Harness.settle();
        assertTrue(StandInServer.get().exists("newplayer1"));
        assertSuccess(activity, "newplayer1");
    }

    @Test
    public void termsAndPolicyLinksOpenWebview() {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        Harness.click("Login with ID");
        clickId(6);
        // View 14 is the text holding the terms and policy links.
        TextView links = Harness.dialog().findViewById(14);
        // Robolectric's text layout maps a touch only to either end of the text, so the terms link
        // (mid-text) goes through the view's own link listener and the policy link (last) is tapped.
        assertTrue(links.getText().toString().contains("Term of service"));
        // The movement method's listener is fetched by reflection and called as a tap on the terms
        // link would call it.
        TextViewClickMovement.OnTextViewClickMovementListener follow = ReflectionHelpers.getField(links.getMovementMethod(), "mListener");
        follow.onLinkClicked("Term of service", TextViewClickMovement.LinkType.WEB_URL);
        Harness.settle();
        assertEquals(GosuSDKConstant.termpage, shadowOf(webview()).getLastLoadedUrl());
        clickId(1);
        tapEnd(links);
        // The policy link opens the same webview dialog with GosuSDKConstant.policypage.
        assertEquals(GosuSDKConstant.policypage, shadowOf(webview()).getLastLoadedUrl());
    }

    @Test
    public void webLoginHandlesTheReturnUrlWithoutLoadingIt() {
        MainActivity activity = Harness.start();
        new DialogWebview(activity, 2, null).show();
        WebView web = webview();
        // Returning true means the WebView does not load the return URL itself, and the webview
        // dialog is no longer the one on top.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://redirect.example/?state=other&code=abc"));
        assertFalse(Harness.dialog() instanceof DialogWebview);
    }

    @Test
    public void guestGetsServerAccountAndBindOffer() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        // performClick is used instead of Harness.click, whose settle could run out the banner
        // countdown before Bind is seen.
        Harness.find("Play as Guest").performClick();
        Harness.waitFor("Bind");
        Harness.settle();
        String guest = GosuSDKConstant.username;
        // The guest name ends in _guest and the server records it as a guest account.
        assertTrue(guest, guest.endsWith("_guest") && StandInServer.get().isGuest(guest));
        assertSuccess(activity, guest);
    }

    @Test
    public void facebookCancelKeepsMenuThenAccountLogsIn() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        Harness.click("Login with Facebook");
        // With no Facebook account set the login is cancelled and the menu stays.
        assertTrue(Harness.texts().contains("Login with Facebook"));
        System.setProperty("standin.facebook.account", "fb77|Fan Bee|fan@example.com");
        Harness.click("Login with Facebook");
        assertTrue(StandInServer.get().exists("fb77@facebook.com"));
        assertSuccess(activity, "fb77@facebook.com");
    }

    @Test
    public void googleCancelKeepsMenuThenAccountLogsIn() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        googleSignIn(activity, Activity.RESULT_CANCELED);
        assertTrue(Harness.texts().contains("Login with Google"));
        System.setProperty("standin.google.account", "gamer@example.com");
        googleSignIn(activity, Activity.RESULT_OK);
        assertSuccess(activity, "gamer@example.com");
    }

    @Test
    public void savedSessionIsRefreshedAndAnUnknownTokenEndsIt() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        loginId("player01", "password123");
        Harness.settle();
        // The first token is kept so the refreshed token can be compared with it.
        String first = GosuSDKUtils.getAccessToken(activity);
        activity.doLogin("");
        Harness.settle();
        assertTrue(StandInServer.get().requests().contains("POST /API_REFRESH_TOKEN"));
        // A saved session logs in through the refresh request without showing the main login
        // dialog, and it yields a different token.
        assertFalse(ShadowDialog.getShownDialogs().contains(Gosu.mGosu.mDialogMain));
        String second = assertSuccess(activity, "player01");
        assertFalse(first.equals(second));

        // After reset the server no longer knows the saved token. The SDK then clears it and
        // reports OnLoginFailed, and the next doLogin shows the menu because no session is left.
        StandInServer.get().reset();
        activity.doLogin("");
        Harness.settle();
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertEquals("GameObject.OnMsg:OnLoginFailed;", Harness.last());
        activity.doLogin("");
        Harness.settle();
        assertTrue(Harness.texts().contains("Login with ID"));
    }

    @Test
    public void logoutClearsSessionFromGameAndFromBanner() throws Exception {
        MainActivity activity = Harness.start();
        activity.doLogin("");
        Harness.settle();
        loginId("player01", "password123");
        Harness.settle();
        activity.doLogout("");
        Harness.settle();
        // doLogout reports OnLoginOut with 1, empties the token and calls the webview logout
        // route.
        assertEquals("GameObject.OnMsg:OnLoginOut;1", Harness.last());
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertTrue(StandInServer.get().requests().contains("GET /WEBVIEW_LOGOUT"));

        activity.doLogin("");
        Harness.settle();
        loginId("player01", "password123");
        Harness.settle();
        // quickLogout empties the token and brings the login menu back.
        Gosu.getSharedInstance().quickLogout();
        Harness.settle();
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertTrue(Harness.texts().contains("Login with ID"));
        loginId("player01", "password123");
        Harness.waitFor("Logout");
        // as a player reading the banner would, click once the status reply has started the countdown
        Object banner = Harness.dialog();
        // The loop polls up to 400 times, 25 ms each, until the banner's cTimer exists. idle runs
        // queued work without moving the clock, so the countdown cannot expire meanwhile.
        for (int i = 0; i < 400 && ReflectionHelpers.getField(banner, "cTimer") == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Harness.click("Logout");
        // Logging out from the banner empties the token, and the game gets OnLoginFailed instead
        // of OnLoginSuccess.
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertEquals("GameObject.OnMsg:OnLoginFailed;", Harness.last());
    }

    private static void loginId(String user, String pass) {
        // "Login with ID" is clicked only when the menu shows it, so the helper works from the
        // menu or from the ID pane left after an error. It does not settle: callers choose settle
        // or waitFor.
        if (Harness.texts().contains("Login with ID")) Harness.click("Login with ID");
        Harness.type("ID", user);
        Harness.type("Password", pass);
        Harness.dialog().findViewById(5).performClick();
    }

    private static void register(String user, String pass, String email) {
        Harness.type("ID", user);
        Harness.type("Password", pass);
        Harness.type("Email", email);
        // View 13 submits the register form.
        clickId(13);
    }

    private static void clickId(int id) {
        Harness.dialog().findViewById(id).performClick();
        Harness.settle();
    }

    /** Checks the game got OnLoginSuccess for that user with the saved token; returns the token. */
    private static String assertSuccess(Activity activity, String user) throws Exception {
        // The last message must be OnLoginSuccess, and its uname, uid and token must match the
        // user, the SDK's response_userid and the saved token.
        String msg = Harness.last();
        assertTrue(msg, msg.startsWith(LOGIN_OK));
        JSONObject o = new JSONObject(msg.substring(LOGIN_OK.length()));
        assertEquals(user, o.getString("uname"));
        assertEquals(GosuSDKConstant.response_userid, o.getString("uid"));
        assertEquals(GosuSDKUtils.getAccessToken(activity), o.getString("token"));
        return o.getString("token");
    }

    private static void googleSignIn(MainActivity activity, int result) {
        Harness.click("Login with Google");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in is asked for with an activity for result whose action is
        // standin.google.SIGN_IN.
        assertEquals("standin.google.SIGN_IN", asked.intent.getAction());
        // The result is fed back as if the sign-in activity had returned it, either cancelled or
        // OK.
        shadowOf(activity).receiveResult(asked.intent, result, new Intent());
        Harness.settle();
    }

    /** Taps the end of the text, where its last link ends, as a finger would. */
    private static void tapEnd(TextView view) {
        float x = view.getLayout().getLineRight(0) + view.getTotalPaddingLeft() - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        Harness.settle();
    }

    private static WebView webview() {
        // Reads the webview field of the dialog currently on top.
        return ReflectionHelpers.getField(Harness.dialog(), "webview");
    }
}
