/*
 * Robolectric tests that drive the account features through MainActivity and the Harness helpers
 * by clicking and typing in the SDK's dialogs. Each test checks the outcome on up to three sides:
 * the texts shown, the messages in Harness.unity(), and the state StandInServer reports, such as
 * OTPs, phone numbers, guest flags and received requests. The helpers build on one another: start
 * reaches the login menu, login opens the ID pane and can submit, and accountDetail opens the
 * floating menu's Account page. The last tests call AsyncTaskEntry, OtherService and ListAdapter
 * directly.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.object.ListItemObj;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ListAdapter;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.pet.gosusdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Account jobs: forgot and change password, bind a guest, activate a phone, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Starts the game at its login menu. */
    private static MainActivity start() {
        MainActivity a = Harness.start();
        a.doLogin("");
        Harness.settle();
        return a;
    }

    /** Opens the login pane; with a password, logs in there until OnLoginSuccess. */
    private static MainActivity login(String user, String pass) {
        MainActivity a = start();
        Harness.click("Login with ID");
        // With a null password the test stays on the open login pane, as
        // forgotPasswordFromLoginPane needs.
        if (pass != null) submit(user, pass);
        return a;
    }

    /** Types the ID and password into the login pane and presses its Login button (id 5). */
    private static void submit(String user, String pass) {
        Harness.type("ID", user);
        Harness.type("Password", pass);
        Harness.dialog().findViewById(5).performClick();
        Harness.settle();
    }

    /** Taps the floating button, then the menu's "Account" cell; returns the menu. */
    private static Dialog accountDetail() throws Exception {
        Harness.showFloating();
        FloatingView.instance.mFloatingBtn.performClick();
        Harness.settle();
        Dialog menu = Harness.dialog();
        // The cell is found by its "Account" label and its position is asked from the grid, so the
        // click still works if the item order changes.
        GridView grid = menu.findViewById(8);
        View cell = (View) Harness.find("Account").getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        return menu;
    }

    private static boolean canLogin(String user, String pass) {
        // Asks the server directly, without the UI. Since ServiceHelper returns "" on any failure,
        // a network error also counts as false.
        return ServiceHelper.post(APIGateway.API_GOSU_CHECK_LOGIN,
                GosuSDKUtils.getCHECKLOGINparam(user, pass, Gosu.mGosu.mActivity)).contains("\"code\":1");
    }

    /**
     * The same password goes into both fields, so only the OTP decides whether the change
     * succeeds.
     */
    private static void newPassword(String otp, String pass) {
        Harness.type("OTP code", otp);
        Harness.type("New password", pass);
        Harness.type("Confirm password", pass);
        Harness.click("Confirm");
    }

    @Test
    public void forgotPasswordFromLoginPane() {
        login("player01", null);
        Harness.click("Forgot Password?");
        Harness.type("ID", "player01");
        Harness.click("Send OTP");
        assertTrue(Harness.texts().contains("An OTP was sent to p*******@example.com"));
        String otp = StandInServer.get().lastOtp("player01");
        // Picks an OTP that surely differs from the real one: if the real one is "000000" it sends
        // "111111", otherwise "000000".
        newPassword(otp.equals("000000") ? "111111" : "000000", "newpass456");
        assertEquals("[Fail!, Wrong OTP, Close]", Harness.texts().toString());
        Harness.click("Close");
        newPassword(otp, "newpass456");
        assertEquals("[Success!, Password changed, Close]", Harness.texts().toString());
        Harness.click("Close");
        submit("player01", "password123");
        // After the change, the old password is refused with error code -3 on the same pane.
        assertTrue(Harness.texts().contains("ID or password incorrect, please try again. (error_code: -3)"));
        Harness.click("Close");
        submit("player01", "newpass456");
        // Index 1 of the Unity messages is the login success, carrying the new user's uname.
        assertTrue(Harness.unity().get(1).matches("GameObject.OnMsg:OnLoginSuccess;.*\"uname\":\"player01\".*"));
    }

    @Test
    public void changePasswordFromFloatingMenuAccountDetail() throws Exception {
        login("player01", "password123");
        accountDetail().findViewById(18).performClick();
        Harness.settle();
        newPassword(StandInServer.get().lastOtp("player01"), "newpass456");
        assertEquals("[Success!, Password changed, Close]", Harness.texts().toString());
        // The two server-side checks show that the UI change really replaced the password.
        assertFalse(canLogin("player01", "password123"));
        assertTrue(canLogin("player01", "newpass456"));
    }

    @Test
    public void activatePhoneFromFloatingMenu() throws Exception {
        login("player01", "password123");
        Dialog menu = accountDetail();
        // "No active" shows before activation; afterwards the page shows the number masked down to
        // its last three digits and hides button 15.
        assertTrue(Harness.texts().contains("No active"));
        menu.findViewById(15).performClick();
        Harness.settle();
        Harness.type("Phone number", "0912345678");
        Harness.click("Send code");
        Harness.type("OTP code", StandInServer.get().lastOtp("player01"));
        Harness.click("Activate");
        assertEquals("[Success!, Phone activated, Close]", Harness.texts().toString());
        Harness.click("Close");
        assertEquals("0912345678", StandInServer.get().phone("player01"));
        // The SDK's global SmsStatus flips to 1 once activation succeeds.
        assertEquals(1, GosuSDKConstant.SmsStatus);
        menu = accountDetail();
        assertTrue(Harness.texts().toString(), Harness.texts().contains("●●●●●●678"));
        assertEquals(View.INVISIBLE, menu.findViewById(15).getVisibility());
    }

    @Test
    public void guestBindsIdFromWelcomeBanner() {
        start();
        Harness.find("Play as Guest").performClick();
        Harness.waitFor("Bind");
        Harness.click("Bind");
        Harness.type("ID", "hero2024");
        Harness.type("Password", "secret789");
        Harness.type("Email", "hero@example.com");
        Harness.click("Bind");
        // The last Unity message carries the newly bound username.
        assertTrue(Harness.unity().get(Harness.unity().size() - 1).contains("\"uname\":\"hero2024\""));
        assertTrue(canLogin("hero2024", "secret789"));
        assertFalse(StandInServer.get().isGuest("hero2024"));
    }

    @Test
    public void guestBindsIdFromFloatingMenuAndTakenIdIsRefused() throws Exception {
        start();
        Harness.click("Play as Guest");
        // The guest's generated username is captured here so the server can later be checked for
        // it.
        String guest = GosuSDKConstant.username;
        accountDetail().findViewById(18).performClick();
        Harness.settle();
        // The second shown text is the dialog's message line.
        assertEquals("Can't change password because you're using guest ID", Harness.texts().get(1));
        Harness.click("Close");
        Harness.click("Bind ID");
        Harness.type("ID", "player01");
        Harness.type("Password", "secret789");
        Harness.type("Email", "hero@example.com");
        Harness.click("Bind");
        // A taken ID is refused with -4 and the guest account stays a guest. The pane keeps the
        // typed password and email, so only the ID is retyped next.
        assertEquals("Username already used (error_code: -4)", Harness.texts().get(1));
        Harness.click("Close");
        assertTrue(StandInServer.get().isGuest(guest));
        Harness.type("ID", "hero2024");
        Harness.click("Bind");
        assertEquals("Your account is now bound to ID hero2024.", Harness.texts().get(1));
        // Binding replaces the guest account on the server instead of keeping both.
        assertFalse(StandInServer.get().exists(guest));
        assertFalse(StandInServer.get().isGuest("hero2024"));
        assertTrue(canLogin("hero2024", "secret789"));
    }

    /** Asks Gosu to delete the account; what the listener heard goes into the list. */
    private static void deleteAccount(final List<String> heard) {
        Gosu.getSharedInstance().deleteAcount(new Gosu.OnDeleteAccountListener() {
            public void onDeleteAccountSuccessful(String message) { heard.add("ok " + message); }
            public void onDeleteAccountFailed(String message) { heard.add("failed " + message); }
            public void onDeleteAccountCancel() { heard.add("cancel"); }
        });
    }

    private static void answerDelete(int button) {
        // The delete confirmation is the latest AlertDialog; button is BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Harness.settle();
    }

    @Test
    public void deleteAccountConfirmed() {
        MainActivity a = login("player01", "password123");
        List<String> heard = new ArrayList<>();
        deleteAccount(heard);
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[ok Account deleted]", heard.toString());
        assertFalse(StandInServer.get().exists("player01"));
        assertFalse(canLogin("player01", "password123"));
        // The locally stored access token is emptied along with the server account.
        assertEquals("", GosuSDKUtils.getAccessToken(a));
    }

    @Test
    public void deleteAccountCancelledOrWithoutLogin() {
        MainActivity a = login("player01", "password123");
        List<String> heard = new ArrayList<>();
        deleteAccount(heard);
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(StandInServer.get().exists("player01"));
        a.doLogout("");
        Harness.settle();
        deleteAccount(heard);
        // The same list collects both calls: "cancel" from the negative button, then a failure
        // message once logged out. Neither call sent a delete request to the server.
        assertEquals("[cancel, failed Vui lòng đăng nhập trước khi sử dụng chức năng này]", heard.toString());
        assertFalse(StandInServer.get().requests().contains("POST /API_DELETE_ACCOUNT"));
    }

    @Test
    public void putAndDeleteRequestsGoOutWithTheirMethods() {
        Harness.start();
        // A null delegate is enough here because only the requests the server records are checked.
        new AsyncTaskEntry(null).executePut(0, APIGateway.API_DELETE_ACCOUNT, "access_token=none");
        new AsyncTaskEntry(null).executeDelete(0, APIGateway.API_DELETE_ACCOUNT);
        new AsyncTaskEntry(null).executeDeletewithbody(0, APIGateway.API_DELETE_ACCOUNT, "access_token=none");
        Harness.settle();
        List<String> sent = StandInServer.get().requests();
        // Other requests are dropped and the rest sorted, since the three tasks may finish in any
        // order. The DELETE with a body and the one without both show as DELETE.
        sent.removeIf(r -> !r.endsWith(" /API_DELETE_ACCOUNT"));
        Collections.sort(sent);
        assertEquals("[DELETE /API_DELETE_ACCOUNT, DELETE /API_DELETE_ACCOUNT, PUT /API_DELETE_ACCOUNT]", sent.toString());
    }

    @Test
    public void twoRequestsOfOneServiceEachGetTheirOwnAnswer() throws Exception {
        Harness.start();
        List<String> heard = new ArrayList<>();
        OtherService.OnRequestListener listener = new OtherService.OnRequestListener() {
            public void onRequestSuccessful(String result) { heard.add(result); }
            public void onRequestFailed() { heard.add("failed"); }
        };
        OtherService service = new OtherService(Gosu.mGosu.mActivity);
        service.GetSmsStatus("player01", listener);
        // The first answer arrives while the main thread is busy, before the second request.
        Thread.sleep(500);
        service.GetSmsStatus("nobody", listener);
        Harness.settle();
        // Sorted because the two answers can arrive in either order; each request got its own
        // reply, the status for player01 and -3 for "nobody".
        Collections.sort(heard);
        assertEquals("[{\"code\":-3,\"msg\":\"Account not found\"}, {\"code\":1,\"SmsStatus\":0,\"PhoneNumber\":\"\"}]",
                heard.toString());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aListRowLabelIsTenDpHigh() {
        // Under xxhdpi one dp is 3 px, so a 10 dp label measures 30 px, checked within 1 px.
        ListAdapter list = new ListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(new ListItemObj(1, "Gift", "gift")));
        TextView label = (TextView) ((ViewGroup) list.getView(0, null, null)).getChildAt(0);
        assertEquals(30f, label.getTextSize(), 1f);
    }
}
