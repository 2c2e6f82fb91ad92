/*
 * Exercises the SDK's payment paths under Robolectric. Each test starts a fresh SDK through
 * Harness.start, logs player01 in, sends a pay request as JSON through MainActivity.doPay, and
 * then checks three things: the dialog texts, the last message the game object received, and the
 * request log and wallet balances kept by StandInServer. Harness.start must come first in every
 * test because it resets the server and the SDK's static fields these tests share.
 * GosuSDKConstant.service_key is not among the fields it resets.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.pet.gosusdk.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Messages to the game take the form object.method:event;payload. For OnPayResult the status
     * word and the message are joined with no separator.
     */
    private static final String PAID = "GameObject.OnMsg:OnPayResult;successCongratulation, You have paid success.";

    @Test
    public void doPayWithGWalletPaysFromTheBalance() {
        MainActivity a = login(Harness.start());
        // The wallet is set after login and before pay so the payment dialog offers Pay with G.
        // Without a wallet the Google Play route runs at once, as
        // googlePlayUnpaidFailsDirectlyAndFromTheWalletDialog shows.
        StandInServer.get().setWallet("player01", 100);
        pay(a, "o1", "5000");
        // The request amount "5000" is shown as 50 G, both in the title and as the price, beside
        // the balance of 100 G.
        assertEquals(Arrays.asList("Payment", "Pay 50 G for com.kbtt.gem1", "Balance: 100 G", "Price: 50 G",
                "Pay with G", "Google Play", "Cancel"), Harness.texts());
        Harness.click("Pay with G");
        assertEquals(Arrays.asList("Payment Success!", "Congratulation, You have paid success.", "Close"), Harness.texts());
        assertEquals(PAID, Harness.last());
        // The balance falls from 100 to 50, exactly one price of 50 G.
        assertEquals(Integer.valueOf(50), StandInServer.get().balance("player01"));
    }

    @Test
    public void sdkBridgePaymentIapPaidOnGooglePlayIsVerifiedOnce() throws Exception {
        login(Harness.start());
        // The bridge is initialised with GAME_OBJECT and "OnMsg", so its PaymentIAP reply arrives
        // as GameObject.OnMsg:PaymentIAP.
        SdkBridge.InitSdkService(Harness.GAME_OBJECT, "OnMsg", "YOUR_APP_KEY");
        // Only test code makes Play billing paid: the flow's answer reaches the SDK as a purchase.
        Object billing = ReflectionHelpers.getField(Gosu.mGosu, "billingClient");
        // The SDK's own listener is kept and wrapped. Whatever result the billing flow gives, the
        // SDK receives response code 0 and one purchase with purchaseState 1, delivered when the
        // flow answers.
        PurchasesUpdatedListener sdk = ReflectionHelpers.getField(billing, "listener");
        List<Purchase> bought = Collections.singletonList(
                new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"play-token\",\"purchaseState\":1}", "sig"));
        ReflectionHelpers.setField(billing, "listener",
                (PurchasesUpdatedListener) (r, p) -> sdk.onPurchasesUpdated(new BillingResult(0, "OK"), bought));
        SdkBridge.PaymentIAP("player01", "com.kbtt.gem1", "s1", "o1", "gem", "5000", "hero", "x");
        Harness.settle();
        assertEquals("GameObject.OnMsg:PaymentIAP;{\"status\":1,\"message\":\"Congratulation, You have paid success on Google Play.\"}", Harness.last());
        // Exactly one verify request shows that the purchase is sent to the server for checking
        // once and not repeated.
        assertEquals(1, count("POST /API_VERIFY_GAPP"));
    }

    @Test
    public void paymentIapRefusesBadArgumentsAndSendsNothing() {
        MainActivity a = login(Harness.start());
        // Any callback fails the test, so bad arguments may be reported only through the error
        // dialog.
        Gosu.OnPaymentIAPListener none = new Gosu.OnPaymentIAPListener() {
            public void onPaymentSuccessful(String m) { fail(m); }
            public void onPaymentFailed(String m, int code, String item) { fail(m); }
        };
        // Each row holds username, SKU, order id, amount and the expected error. player02 is not
        // the logged-in user; each of the other rows leaves one field empty.
        String[][] cases = {{"player02", "com.kbtt.gem1", "o1", "5000", "Value's UserName invalid."},
                {"player01", "", "o1", "5000", "Value's SKU (productID) invalid."},
                {"player01", "com.kbtt.gem1", "", "5000", "Value's OrderId invalid."},
                {"player01", "com.kbtt.gem1", "o1", "", "Value's Amount invalid."}};
        for (String[] c : cases) {
            Gosu.getSharedInstance().payment_iap(a, c[0], c[1], "s1", c[2], "gem", c[3], "hero", "x", none);
            Harness.settle();
            assertEquals(Arrays.asList("Error!", c[4], "Close"), Harness.texts());
            // Closing each error dialog keeps Harness.dialog pointing at the next case's dialog.
            Harness.click("Close");
        }
        // No init request was sent for any case, so the argument checks all run before the server
        // is contacted.
        assertEquals(0, count("POST /API_INAP_INIT"));
    }

    @Test
    public void googlePlayUnpaidFailsDirectlyAndFromTheWalletDialog() {
        MainActivity a = login(Harness.start());
        // Here the billing client answers with code 3. The dialog appends " (error_code: 3)" to
        // the message, while the game receives "faild" followed by the bare message.
        String unpaid = "Error, BILLING_UNAVAILABLE on your device. (error_code 3).";
        pay(a, "o1", "5000");
        assertEquals(Arrays.asList("Payment Fail!", unpaid + " (error_code: 3)", "Close"), Harness.texts());
        assertEquals("GameObject.OnMsg:OnPayResult;faild" + unpaid, Harness.last());
        Harness.click("Close");
        StandInServer.get().setWallet("player01", 100);
        pay(a, "o2", "5000");
        Harness.click("Google Play");
        assertEquals(Arrays.asList("Payment Fail!", unpaid + " (error_code: 3)", "Close"), Harness.texts());
        // There is one failure message per route: the direct one and the one reached through the
        // wallet dialog.
        assertEquals(2, Harness.unity().stream().filter(m -> m.contains("faild")).count());
        assertEquals(0, count("POST /API_VERIFY_GAPP"));
        // Choosing Google Play leaves the wallet at 100.
        assertEquals(Integer.valueOf(100), StandInServer.get().balance("player01"));
    }

    @Test
    public void serverRefusesBadSignatureAndTooSmallBalance() {
        MainActivity a = login(Harness.start());
        String key = GosuSDKConstant.service_key;
        // A wrong key makes the server refuse the request signature. The key is restored right
        // after pay because Harness.start does not reset it, and later tests would otherwise sign
        // with the wrong key.
        GosuSDKConstant.service_key = "wrong-key";
        pay(a, "o1", "5000");
        GosuSDKConstant.service_key = key;
        assertEquals("GameObject.OnMsg:OnPayResult;faild-11, Can not init in-app purchase, please try again.", Harness.last());
        Harness.click("Close");
        // A balance of 10 is below the price of 50, so the server answers -16 and debits nothing.
        StandInServer.get().setWallet("player01", 10);
        pay(a, "o2", "5000");
        Harness.click("Pay with G");
        assertEquals("GameObject.OnMsg:OnPayResult;faildUnable to process payment, please try again or contact customer support for assistance.(-16)", Harness.last());
        assertEquals(Integer.valueOf(10), StandInServer.get().balance("player01"));
    }

    @Test
    public void partnerAppIsAskedOnlyWhenInstalledAndItsBroadcastReports() {
        MainActivity a = Harness.start();
        // status_kame is set before login because game info is read as the login flow starts.
        StandInServer.get().gameInfo(StandInServer.CLIENT_ID).put("status_kame", 1);
        login(a);
        pay(a, "o1", "5000");
        // With the partner package not installed, no activity is started and the normal route is
        // used.
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo partner = new PackageInfo();
        partner.packageName = "vn.partner.pay";
        shadowOf(a.getPackageManager()).installPackage(partner);
        pay(a, "o2", "5000");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("vn.partner.pay.PAY", sent.getAction());
        // The partner receives the SKU kame.gem1, not the com.kbtt.gem1 from the pay request.
        assertEquals("kame.gem1", sent.getStringExtra("mIapSku"));
        assertEquals("player01", sent.getStringExtra("mUserName"));
        // The partner's result comes back as a broadcast. Its type decides success or failure and
        // its message is passed on as it is.
        a.sendBroadcast(new Intent("vn.alvifen.kbtt.completed").putExtra("type", "success").putExtra("message", "Paid"));
        Harness.settle();
        assertEquals("GameObject.OnMsg:OnPayResult;successPaid", Harness.last());
        Harness.click("Close");
        pay(a, "o3", "5000");
        a.sendBroadcast(new Intent("vn.alvifen.kbtt.completed").putExtra("type", "fail").putExtra("message", "Refused"));
        Harness.settle();
        // A failed partner result shows error_code 2411 in the dialog.
        assertEquals(Arrays.asList("Payment Fail!", "Refused (error_code: 2411)", "Close"), Harness.texts());
        assertEquals("GameObject.OnMsg:OnPayResult;faildRefused", Harness.last());
        // The partner route never calls the server's in-app init.
        assertEquals(0, count("POST /API_INAP_INIT"));
    }

    @Test
    public void sandboxGameUsesTheSandboxAddresses() {
        MainActivity a = Harness.start();
        StandInServer.get().gameInfo(StandInServer.CLIENT_ID).put("sandbox", 1);
        login(a);
        StandInServer.get().setWallet("player01", 100);
        pay(a, "o1", "5000");
        Harness.click("Pay with G");
        assertEquals(PAID, Harness.last());
        List<String> r = StandInServer.get().requests();
        assertTrue(r.toString(), r.contains("POST /API_INAP_INIT_SANDBOX") && r.contains("POST /API_VERIFY_GAPP_SANBOX"));
        // The two non-sandbox routes together must have zero requests, not just one of them.
        assertEquals(0, count("POST /API_INAP_INIT") + count("POST /API_VERIFY_GAPP"));
    }

    /** Logs player01 in with ID from the login menu. */
    private static MainActivity login(MainActivity a) {
        Harness.loginWithId(a, "player01", "password123");
        // Failing here stops a broken login from being mistaken for a payment failure later in the
        // test.
        assertEquals("player01", GosuSDKConstant.username);
        return a;
    }

    private static void pay(MainActivity a, String orderId, String amount) {
        // Only the order id and amount vary. Tests pass a new order id for each payment within one
        // test.
        a.doPay("{\"productId\":\"com.kbtt.gem1\",\"serverId\":\"s1\",\"doid\":\"" + orderId + "\",\"orderInfo\":\"gem\",\"amount\":\""
                + amount + "\",\"character\":\"hero\",\"extraInfo\":\"x\"}");
        Harness.settle();
    }

    private static long count(String request) {
        // Requests are compared as exact "METHOD /PATH" strings, so "POST /API_INAP_INIT" does not
        // also count "POST /API_INAP_INIT_SANDBOX".
        return StandInServer.get().requests().stream().filter(request::equals).count();
    }
}
