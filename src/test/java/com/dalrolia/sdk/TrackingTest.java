/*
 * Drives the SDK with Robolectric through the game activity, the Unity bridge and the Firebase
 * messaging service, then checks what each call left behind. The evidence is entries in the static
 * FirebaseAnalytics.records and Airbridge.records lists, report bodies logged by StandInServer,
 * UnityPlayer messages, dialog and toast texts, and activities started for result. Each test
 * begins with Harness.start and reads results only after Harness.settle or a main-looper idle. The
 * record lists are static, so tests that compare whole lists first clear them through
 * clearTrackers or initBridge, and entries from startup or earlier tests don't count.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import co.ab180.airbridge.Airbridge;

import com.dalrolia.gstracking.GFirebaseMessagingService;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pet.gosusdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Role keys shared by the reportData payloads; the values s1, r9 and Hero come back as
     * server_id, role_id and role_name, as server, roleId and character, and inside the app-open
     * report.
     */
    private static final String ROLE = "\"serverId\":\"s1\",\"roleId\":\"r9\",\"name\":\"Hero\"";

    /**
     * Type 0 must yield start_trial and type 1 done_nru with the role. Type 7 must yield an event
     * named by its event key, whose af keys arrive lowercased (Af_content becomes af_content)
     * beside the role.
     */
    @Test
    public void reportDataSendsStartTrialNruWithAppOpenAndGameEvents() {
        MainActivity activity = Harness.start();
        // Empties the trackers after startup so only the three reports below are compared.
        clearTrackers();
        activity.reportData("{\"type\":0}");
        activity.reportData("{\"type\":1," + ROLE + "}");
        activity.reportData("{\"type\":7,\"event\":\"boss_kill\",\"af_description\":\"d\",\"Af_content\":\"c\","
                + "\"af_Customer_user_id\":\"u1\"," + ROLE + "}");
        Harness.settle();
        // This test never logs in, and customer_id and username are expected empty; keys are
        // written alphabetically because airbridge() sorts them, and FirebaseAnalytics.records
        // must match the same strings.
        List<String> events = Arrays.asList(
                "logEvent start_trial {customer_id=, game_id=kbtt, username=}",
                "logEvent done_nru {customer_id=, role_id=r9, role_name=Hero, server_id=s1}",
                "logEvent boss_kill {af_content=c, af_customer_user_id=u1, af_description=d, character=Hero, roleId=r9, server=s1}");
        assertEquals(events, FirebaseAnalytics.records);
        assertEquals(events, airbridge());
        // Exactly one app-open report is expected for the three calls, and its query must carry
        // the role from the payloads.
        List<String> open = StandInServer.get().reports("appopeninforeport");
        assertEquals(1, open.size());
        assertTrue(open.get(0), open.get(0).contains("&server_id=s1&character_id=r9&character_name=Hero&"));
    }

    /**
     * The type 1 payload lacks name and the type 7 payload lacks the three af keys; each must be
     * dropped entirely, with nothing reaching either tracker or the server.
     */
    @Test
    public void reportDataWithAMissingKeySendsNothing() {
        MainActivity activity = Harness.start();
        clearTrackers();
        activity.reportData("{\"type\":1,\"serverId\":\"s1\",\"roleId\":\"r9\"}");
        activity.reportData("{\"type\":7,\"event\":\"boss_kill\"," + ROLE + "}");
        Harness.settle();
        assertEquals(Collections.emptyList(), FirebaseAnalytics.records);
        assertEquals(Collections.emptyList(), airbridge());
        assertEquals(Collections.emptyList(), StandInServer.get().reports("appopeninforeport"));
    }

    /**
     * Each AF call must reach Airbridge and Firebase under the same name and parameters:
     * AF_LEVEL_ACHIEVED with "5" becomes level_5, a JSON argument becomes the parameters, and
     * AFTrackingEventCustom takes its name from event and its parameters from params.
     */
    @Test
    public void bridgeTrackingReachesFirebaseAndAirbridge() {
        Harness.start();
        initBridge();
        SdkBridge.AFTrackingEvent(SdkBridge.AF_START_TRIAL, "");
        SdkBridge.AFTrackingEvent(SdkBridge.AF_TUTORIAL_COMPLETION, "");
        SdkBridge.AFTrackingEvent(SdkBridge.AF_LEVEL_ACHIEVED, "5");
        SdkBridge.AFTrackingEvent(SdkBridge.AF_ACHIEVEMENT_UNLOCKED, "{\"name\":\"first_boss\"}");
        SdkBridge.AFTrackingEvent(SdkBridge.AF_SPENT_CREDIT, "{\"gold\":\"250\"}");
        SdkBridge.AFTrackingEventCustom("{\"event\":\"open_chest\",\"params\":{\"chest\":\"gold\"}}");
        SdkBridge.FirebaseTrackingEvent("buy_item", "{\"item\":\"sword\"}");
        SdkBridge.TrackingScreenOnFirebase("Shop", "ShopScene");
        SdkBridge.UserPropertiesOnFirebase("vip", "3");
        Harness.settle();
        List<String> events = Arrays.asList(
                "logEvent start_trial {customer_id=, game_id=kbtt, username=}",
                "logEvent tutorial_completion {customer_id=, game_id=kbtt, username=}",
                "logEvent level_5 {customer_id=}",
                "logEvent achievement_unlocked {name=first_boss}",
                "logEvent spent_credit {gold=250}",
                "logEvent open_chest {chest=gold}");
        // The three Firebase-only calls must not reach Airbridge.
        assertEquals(events, airbridge());
        // Firebase sees the six shared events followed by buy_item, the screen and the user
        // property, in call order.
        List<String> firebase = new ArrayList<>(events);
        firebase.addAll(Arrays.asList("logEvent buy_item {item=sword}", "setCurrentScreen Shop ShopScene", "setUserProperty vip=3"));
        assertEquals(firebase, FirebaseAnalytics.records);
    }

    /**
     * Runs start and login twice against the same server object. The first round must send one
     * install, one app-open and one notification report, and the second only an app-open report,
     * so install and notification are not repeated after a restart.
     */
    @Test
    public void installAndNotificationReportsStopOnceSaved() {
        Harness.start().doLogin("");
        Harness.settle();
        StandInServer server = StandInServer.get();
        List<String> install = server.reports("installationuser");
        assertEquals(1, install.size());
        // The install body begins with the package name and the client id, then the device id.
        assertTrue(install.get(0), install.get(0).startsWith("package=vn.alvifen.kbtt&client_id=YOUR_APP_KEY&device_id="));
        assertEquals(1, server.reports("appopeninforeport").size());
        // The notification report carries exactly the install report's body.
        assertEquals(install, server.reports("gamerallownotification"));

        Harness.start().doLogin("");
        Harness.settle();
        assertEquals(Collections.emptyList(), server.reports("installationuser"));
        assertEquals(1, server.reports("appopeninforeport").size());
        assertEquals(Collections.emptyList(), server.reports("gamerallownotification"));
    }

    @Test
    public void cloneAppOpenShowsBlockAndRemovesFloatingButton() throws Exception {
        MainActivity activity = Harness.start();
        Harness.showFloating();
        assertNotNull(FloatingView.instance);
        // With a different package registered on the server for this client id, the next login
        // must treat the app as a clone: show the Warning! dialog with msg_block_en and remove the
        // floating button shown before.
        StandInServer.get().setPackage(StandInServer.CLIENT_ID, "vn.other.clone");
        activity.doLogin("");
        Harness.settle();
        assertEquals(Arrays.asList("Warning!", GosuSDKConstant.msg_block_en), Harness.texts());
        assertNull(FloatingView.instance);
    }

    /**
     * Covers push handling: the token registered with Airbridge, topic subscribe and unsubscribe
     * with their listener messages, and the messaging service's reaction to data, notification and
     * new-token events.
     */
    @Test
    public void firebaseTopicsPushesAndToken() {
        // Cleared before Harness.start, so the registration looked for below must come from this
        // test.
        Airbridge.records.clear();
        Harness.start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(Airbridge.records.contains("registerPushToken " + token));

        // Collects listener callbacks in order; failures are prefixed so they stay distinguishable
        // from successes.
        List<String> heard = new ArrayList<>();
        Gosu.OnFirebaseTopicListener listener = new Gosu.OnFirebaseTopicListener() {
            public void onSuccessful(String message) { heard.add(message); }
            public void onFailed(String message) { heard.add("failed: " + message); }
        };
        Gosu.getSharedInstance().firebaseSubscribeToTopic("kbtt_news", listener);
        Harness.settle();
        assertTrue(FirebaseMessaging.topics.contains("kbtt_news"));
        Gosu.getSharedInstance().firebaseUnSubscribeToTopic("kbtt_news", listener);
        // A topic name containing a space must end in onFailed with the message asserted below.
        Gosu.getSharedInstance().firebaseSubscribeToTopic("bad topic", listener);
        Harness.settle();
        assertFalse(FirebaseMessaging.topics.contains("kbtt_news"));
        assertEquals(Arrays.asList("Subscribe Topic Success", "UnSubscribe Topic Success",
                "failed: Invalid topic name: bad topic"), heard);

        GFirebaseMessagingService service = Robolectric.buildService(GFirebaseMessagingService.class).create().get();
        // A data message carrying airbridge-uninstall-tracking must show no dialog, while a
        // message without data shows its text in a dialog between the title and button texts
        // asserted below.
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("airbridge-uninstall-tracking", "1"), "silent"));
        Harness.settle();
        assertNull(Harness.dialog());
        service.onMessageReceived(new RemoteMessage("fcm", null, "Maintenance at 22:00"));
        Harness.settle();
        assertEquals(Arrays.asList("Thông báo!", "Maintenance at 22:00", "Đóng"), Harness.texts());
        // A refreshed token must be passed straight to Airbridge as its latest record.
        service.onNewToken("refreshed-token");
        assertEquals("registerPushToken refreshed-token", Airbridge.records.get(Airbridge.records.size() - 1));
    }

    /**
     * Every share answers the OnSdk method bound by initBridge with a JSON status: 1 with a
     * success message for link, photo and video, and 0 when the link is empty.
     */
    @Test
    public void shareToFacebookReportsStatusToTheGame() {
        Harness.start();
        initBridge();
        SdkBridge.ShareLinkToFacebook("https://kbtt.example/event");
        // Runs what the share posted to the main looper before the next share starts, keeping the
        // four messages in call order.
        shadowOf(Looper.getMainLooper()).idle();
        SdkBridge.SharePhotoToFacebook(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        SdkBridge.ShareVideoToFacebook(Uri.parse("file:///sdcard/kbtt/clip.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        SdkBridge.ShareLinkToFacebook("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "GameObject.OnSdk:ShareLinkToFacebook;{\"status\":1,\"message\":\"You have share link to Facebook success!\"}",
                "GameObject.OnSdk:SharePhotoToFacebook;{\"status\":1,\"message\":\"You have share photo to Facebook success!\"}",
                "GameObject.OnSdk:ShareVideoToFacebook;{\"status\":1,\"message\":\"You have share video to Facebook success!\"}",
                "GameObject.OnSdk:ShareLinkToFacebook;{\"status\":0,\"message\":\"Nothing to share: the content has no link, photo or video\"}"),
                Harness.unity());
    }

    /**
     * Checks how the activity passes overlay-permission results, pause and resume, the Google
     * sign-in result and destroy on to the SDK.
     */
    @Test
    public void activityHandsLifecycleAndResultsToTheSdk() throws Exception {
        MainActivity activity = Harness.start();
        ShadowActivity shadow = shadowOf(activity);
        // Without overlay permission, showFloatingView must open a permission screen for result;
        // after a RESULT_OK return and Harness.startServices, a floating button must exist.
        Gosu.getSharedInstance().showFloatingView();
        // Granted before the result arrives, so the RESULT_OK return finds overlays allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Harness.startServices();
        assertNotNull(FloatingView.instance);

        ShadowSettings.setCanDrawOverlays(false);
        Gosu.getSharedInstance().showFloatingView();
        // A canceled return while overlays stay denied must toast the denial message.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        // After the denial, showFloatingView must not open the permission screen again.
        Gosu.getSharedInstance().showFloatingView();
        assertNull(shadow.getNextStartedActivityForResult());

        // Pausing and resuming the activity must set isShowDialogLogin back to true.
        GosuSDKConstant.isShowDialogLogin = false;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        assertTrue(GosuSDKConstant.isShowDialogLogin);

        activity.doLogin("");
        Harness.settle();
        // The Google account is supplied through GoogleSignIn.ACCOUNT_PROPERTY and cleared in
        // finally, so no later test inherits it even if an assert here fails.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, "hero@gmail.example");
        try {
            Harness.click("Login with Google");
            // Returns the sign-in screen with RESULT_OK; the SDK must then check the Google login
            // with the server.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            Harness.settle();
        } finally {
            System.clearProperty(GoogleSignIn.ACCOUNT_PROPERTY);
        }
        assertTrue(StandInServer.get().requests().contains("GET /API_CHECK_GGLOGIN"));

        // Destroying the activity must remove the floating button.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        assertNull(FloatingView.instance);
    }

    /** Binds the bridge as Unity does, then forgets what came before. */
    private static void initBridge() {
        // OnSdk is the method that later expected messages name, as in
        // GameObject.OnSdk:ShareLinkToFacebook;{...}.
        SdkBridge.InitSdkService(Harness.GAME_OBJECT, "OnSdk", StandInServer.CLIENT_ID);
        Harness.settle();
        // Drops the bind's own Unity messages and tracker entries so callers compare only what
        // follows.
        UnityPlayer.messages.clear();
        clearTrackers();
    }

    /**
     * Clears only the two tracker lists; UnityPlayer.messages and the server's reports are left as
     * they are.
     */
    private static void clearTrackers() {
        Airbridge.records.clear();
        FirebaseAnalytics.records.clear();
    }

    /** Airbridge's events in FirebaseAnalytics' form, "logEvent NAME {key=value, ...}" with the keys sorted. */
    private static List<String> airbridge() {
        List<String> out = new ArrayList<>();
        for (String r : Airbridge.records) {
            // Skips init, expireUser and registerPushToken entries, keeping only tracked events.
            if (!r.startsWith("trackEvent category=")) continue;
            // 8 is the length of " attrs={"; for "... attrs={customer_id=} semantic=null ..." this
            // yields "customer_id=".
            String attrs = r.substring(r.indexOf(" attrs={") + 8, r.indexOf("} semantic="));
            // An empty map prints as {}, which must give no pairs rather than one empty string;
            // sorting means the map's own printed order is never relied on.
            List<String> pairs = attrs.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(attrs.split(", ")));
            Collections.sort(pairs);
            // 20 is the length of "trackEvent category=", and the name runs to the next space, so
            // "trackEvent category=level_5 action=null ..." becomes "logEvent level_5
            // {customer_id=}".
            out.add("logEvent " + r.substring(20, r.indexOf(' ', 20)) + " " + pairs.toString().replace("[", "{").replace("]", "}"));
        }
        return out;
    }
}
