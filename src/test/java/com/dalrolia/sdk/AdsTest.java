/*
 * Robolectric tests of the ads flow. initGosuAds gets a token, loadGosuAds fetches the ad for a
 * type and screen, and showGosuAds or showGosuAdsForFloating opens DialogGosuAds. Heard records
 * every listener callback in order, and StandInServer shows which requests went out. Pause and
 * resume go through the activity's own Instrumentation to check that a shown ad survives them and
 * that a video follows them. The last tests call AsyncTaskBitmap and AsyncTaskEntryAuthorization
 * directly.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.AsyncTaskBitmap;
import com.dalrolia.sdk.asyntasks.AsyncTaskBitmapDelegate;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.pet.gosusdk.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** What the game's ads listener heard, in order. */
    private static class Heard implements Gosu.OnGosuAdsListener {
        /**
         * Each entry folds the callback's code, message and reward into one string, so a whole run
         * compares as a single list.
         */
        final List<String> events = new ArrayList<>();

        public void onGosuAdsLoaded(boolean isLoaded) { events.add("loaded " + isLoaded); }
        public void onGosuAdsCompleted(int code, String message, String reward) { events.add("completed " + code + " " + message + " " + reward); }
        public void onGosuAdsClose() { events.add("close"); }
        public void onGosuAdsFailed(String message) { events.add("failed " + message); }
        public void onGosuAdsClick(int code, String message, String reward) { events.add("click " + code + " " + message + " " + reward); }
    }

    /** Inits the ads, then loads the ad for that screen as a game would. */
    private static Heard load(MainActivity activity, boolean init, String type, String screen) {
        // Passing false skips init, so the load uses whatever token an earlier init in the same
        // test left, or none.
        if (init) {
            Gosu.mGosu.initGosuAds(null);
            Harness.settle();
        }
        Heard heard = new Heard();
        Gosu.mGosu.loadGosuAds(activity, type, screen, heard);
        Harness.settle();
        return heard;
    }

    @Test
    public void initLoadShowClickAndCloseReportToTheListener() {
        MainActivity activity = Harness.start();
        Heard heard = load(activity, true, "static", "home");
        assertEquals(Arrays.asList("loaded true"), heard.events);
        // containsAll checks that both calls were made, not their order.
        assertTrue(StandInServer.get().requests().containsAll(Arrays.asList(
                "POST /api/mGosuSDK/init", "GET /api/mGosuSDK/interstitial")));

        Gosu.mGosu.showGosuAds();
        Harness.settle();
        assertTrue(Harness.dialog() instanceof DialogGosuAds);
        assertTrue(StandInServer.get().requests().contains("GET /img/ad1.png"));
        ImageView image = Harness.dialog().findViewById(1);
        // The static ad's image has the id 1 in the dialog, and its decoded width is 64 px.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The game goes to the background and back: the ad stays up.
        Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
        system.callActivityOnPause(activity);
        system.callActivityOnResume(activity);
        Harness.settle();
        // The same dialog is still on top after the activity was paused and resumed.
        assertTrue(Harness.dialog() instanceof DialogGosuAds);

        image.performClick();
        Harness.click("Close");
        // The click is reported before completion and close, each with code 1 and reward 0.
        assertEquals(Arrays.asList("loaded true", "click 1 You clicked the ad. 0",
                "completed 1 You have watched the ad. 0", "close"), heard.events);
        assertNull(Harness.dialog());
    }

    @Test
    public void aVideoAdPlaysPausesWithTheGameAndReportsOnClose() {
        MainActivity activity = Harness.start();
        Heard heard = load(activity, true, "video", "game_over");
        Gosu.mGosu.showGosuAds();
        Harness.settle();
        // The video ad also uses the id 1 for its view.
        VideoView video = Harness.dialog().findViewById(1);
        assertEquals("http://ads.example/vid/ad3.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
        system.callActivityOnPause(activity);
        // Pausing the activity stops the video and resuming restarts it.
        assertFalse(video.isPlaying());
        system.callActivityOnResume(activity);
        assertTrue(video.isPlaying());

        Harness.click("Close");
        // Close stops playback before the completion and close callbacks are checked.
        assertFalse(video.isPlaying());
        assertEquals(Arrays.asList("loaded true", "completed 1 You have watched the ad. 0", "close"), heard.events);
        assertNull(Harness.dialog());
    }

    @Test
    public void closingTheFloatingAdBringsTheFloatingButtonBack() {
        MainActivity activity = Harness.start();
        Heard heard = load(activity, true, "static", "level_up");
        int[] comebacks = {0};
        // The lambda counts how often the floating button is asked to come back: 0 while the ad
        // shows, 1 after Close.
        Gosu.mGosu.showGosuAdsForFloating(() -> comebacks[0]++);
        Harness.settle();
        assertTrue(Harness.dialog() instanceof DialogGosuAds);
        assertEquals(0, comebacks[0]);

        Harness.click("Close");
        assertEquals(1, comebacks[0]);
        assertEquals(Arrays.asList("loaded true", "completed 1 You have watched the ad. 0", "close"), heard.events);
        assertNull(Harness.dialog());
    }

    @Test
    public void noTokenOrNoAdForTheScreenLoadsNothing() {
        MainActivity activity = Harness.start();
        // The first load runs before any init, so it has no token; the second has a token but asks
        // for the "shop" screen.
        assertEquals(Arrays.asList("loaded false"), load(activity, false, "static", "home").events);
        assertEquals(Arrays.asList("loaded false"), load(activity, true, "static", "shop").events);
        // With a token the same screens load: the refusals above came from the token and the screen.
        assertEquals(Arrays.asList("loaded true"), load(activity, false, "static", "home").events);
    }

    @Test
    public void anImageTheServerDoesNotHaveFailsTheShow() {
        MainActivity activity = Harness.start();
        // Registers a static ad for "home"; the false argument is what makes the later image fetch
        // fail here, as the failure message shows.
        StandInServer.get().adsAdd("static", "home", false);
        Heard heard = load(activity, true, "static", "home");
        int[] comebacks = {0};
        Gosu.mGosu.showGosuAdsForFloating(() -> comebacks[0]++);
        Harness.settle();
        assertEquals(Arrays.asList("loaded true", "failed Can't load the ad, please try again. (Get bitmap error)"),
                heard.events);
        // Even when the show fails, the comeback runs once and no ad dialog is left open.
        assertEquals(1, comebacks[0]);
        assertFalse(Harness.dialog() instanceof DialogGosuAds);
    }

    /** Fetches ad1's image through AsyncTaskBitmap, at a size when size > 0; returns what its delegate heard. */
    private static List<String> fetchImage(int size, String data) {
        List<String> heard = new ArrayList<>();
        AsyncTaskBitmap task = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
            public void onStart(int requestId, int index) {}
            public void onSuccess(int requestId, int index, Bitmap bm, String name) { heard.add("bitmap " + bm.getWidth()); }
            public void onFailure(int requestId, int index, String message) { heard.add(message); }
        });
        // With a required size the bitmap comes back at 32 px; without one it keeps its own 64 px
        // width.
        if (size > 0) task.setRequireSizeBitmapResult(size, size);
        task.excuteBitmap(0, 0, "http://ads.example/img/ad1.png", data, "ad1");
        Harness.settle();
        return heard;
    }

    @Test
    public void anImageFetchedAtASizeOrWithDataDecodes() {
        Harness.start();
        assertEquals(Arrays.asList("bitmap 32"), fetchImage(32, ""));
        assertEquals(Arrays.asList("bitmap 64"), fetchImage(0, "id=ad1"));
    }

    @Test
    public void anAdsGetWithParamsStaysAGetAndARefusedOneFails() {
        Harness.start();
        List<String> heard = new ArrayList<>();
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            public void onStart(int requestId) {}
            public void onSuccess(int requestId, String response) { heard.add("success " + response.trim()); }
            public void onFailure(int requestId, String message) { heard.add("failure"); }
        };
        String url = "http://ads.example/api/mGosuSDK/interstitial?type=static";
        // No token yet: the server refuses it.
        new AsyncTaskEntryAuthorization(delegate).executeGet(1, url, "&screen=home");
        Harness.settle();
        Gosu.mGosu.initGosuAds(null);
        Harness.settle();
        new AsyncTaskEntryAuthorization(delegate).executeGet(1, url, "&screen=home");
        Harness.settle();
        // Both calls use the same URL and params, so only the token set by initGosuAds turns the
        // refusal into success.
        assertEquals("failure", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("success {\"success\":true"));
    }
}
