/*
 * Checks the launch chain end to end under Robolectric. Each test serves a fresh copy of
 * stubs/data.json from a local stub server and edits that JSON object in place to shape what the
 * app sees. It then builds LoadActivity and checks which activity gets started, with which extras,
 * and what is left in the settings and preferences. The static settings are reset before each test
 * because the app itself changes them.
 */
package com.renlerex.toysvideo.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renlerex.toysvideo.R;
import com.renlerex.toysvideo.common.ad.AdSettings;
import com.renlerex.toysvideo.common.api.ApiConfig;
import com.renlerex.toysvideo.common.entity.AppModel;
import com.renlerex.toysvideo.manager.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private JsonObject data;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        data = StubServer.read("stubs/data.json");
        // The server holds this same object and reads it on every request, so a test's later edits
        // to data change the server's next answers.
        server = new StubServer(data, 0);
        ApiConfig.baseUrl = server.url();
        ApiConfig.key = "";
        AdSettings.showAds = false;
        // Every test starts from an empty key with ads and promotions off. The chain itself is
        // expected to turn them on and to store a key.
        AdSettings.showPromote = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Runs the main looper, with real time passing, until the chain reaches the main screen's ad step or finishes.
    private LoadActivity load(Intent intent) throws InterruptedException {
        ((MyApplication) RuntimeEnvironment.getApplication()).adListener = null;
        // adListener was cleared just before, so only this chain setting it can end the wait
        // below.
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
        // The loop runs at most 500 rounds of 20 ms, about 10 s. The real sleep lets replies from
        // the server thread arrive, and idle() runs whatever those replies posted to the main
        // looper.
        for (int i = 0; i < 500 && ((MyApplication) activity.getApplication()).adListener == null
                && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /**
     * Moves the main looper's clock forward by millis without waiting in real time, which runs any
     * delayed work that falls due. It then takes the next start request, removing it, or gets null
     * if there is none.
     */
    private static Intent started(LoadActivity activity, int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Collects each element's id from the videos extra, in array order. The extra must be a JSON
     * array of objects that each have an id.
     */
    private static List<String> videoIds(Intent intent) {
        List<String> ids = new ArrayList<>();
        for (JsonElement video : JsonParser.parseString(intent.getStringExtra("videos")).getAsJsonArray()) {
            ids.add(video.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    @Test
    public void withoutNetworkShowsIndefiniteSnackbarAndStartsNothing() {
        // A null active network makes NetworkUtils report offline. A whole minute of looper time
        // then shows that the snackbar stays up and that nothing is ever started.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view_splash).getVisibility());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.network_error), snackbar.getText().toString());
        assertTrue(snackbar.isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyDuringLoadingKeepsLoading() {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Back is pressed before the chain has had any looper time, and the activity is expected
        // to stay open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wholeChainOpensMainScreen() throws Exception {
        ApiConfig.key = "key-2";
        // One app is saved beforehand and marked as shown. Afterwards the stored list is expected
        // to gain a second, unshown app at index 0, with this one kept at index 1.
        AppUtils.saveApps(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "[{\"package\":\"com.example.colours\",\"showed\":true}]", new TypeToken<List<AppModel>>() {}.getType()));
        LoadActivity activity = load(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra("video_id", "a2").putExtra("app_id", "com.example.puzzles"));
        // 5000 ms of looper time covers the stub ad's 500 ms load and its 1000 ms dismissal.
        Intent main = started(activity, 5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(List.of("c1", "a2", "a1", "b4", "b3", "b2"), videoIds(main));
        // The video_id and app_id extras given to LoadActivity are expected to reach the main
        // screen unchanged.
        assertEquals("a2", main.getStringExtra("video_id"));
        assertEquals("com.example.puzzles", main.getStringExtra("app_id"));
        assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(AdSettings.showAds);
        assertTrue(AdSettings.showPromote);
        List<AppModel> apps = AppUtils.getApps(activity);
        assertEquals(2, apps.size());
        assertEquals("com.example.colours", apps.get(1).getmPackage());
        assertFalse(apps.get(0).getShowed());
        assertTrue(apps.get(1).getShowed());
        // The channels answer is first an object without text, and then removed so that
        // app/channels answers 404. In both cases the main screen is expected to get c1 alone.
        data.add("channels", new JsonObject());
        assertEquals(List.of("c1"), videoIds(started(load(null), 5000)));
        data.remove("channels");
        assertEquals(List.of("c1"), videoIds(started(load(null), 5000)));
    }

    @Test
    public void refusedKeyIsReplacedAndTheSameKeyFallsBackToFeatured() throws Exception {
        // The first run is expected to deliver six videos and to leave key-2 in ApiConfig, which
        // shows that a key was fetched and kept.
        assertEquals(6, videoIds(started(load(null), 5000)).size());
        assertEquals("key-2", ApiConfig.key);
        // The app/key answer and the app's current key are now both stale, a key that the YouTube
        // paths refuse with 403. A fetched replacement is therefore refused too, and the chain is
        // expected to fall back to the featured list.
        data.addProperty("key", "stale");
        ApiConfig.key = "stale";
        assertEquals(List.of("a1", "b1", "b2"), videoIds(started(load(null), 5000)));
    }

    @Test
    public void featuredFallbackPutsPreferredChannelFirstOrShowsError() throws Exception {
        // Without config, the videos are expected to come from app/featured. Once featured is gone
        // as well, the chain is expected to finish with a toast and start nothing.
        data.remove("config");
        assertEquals(List.of("a1", "b1", "b2"), videoIds(started(load(null), 5000)));
        data.remove("featured");
        LoadActivity activity = load(null);
        assertTrue(activity.isFinishing());
        assertEquals("Server error, please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyVideoListStartsLoadingAgain() throws Exception {
        data.remove("config");
        // An empty featured array makes the server reply with an empty items list. The activity is
        // then expected to finish and start LoadActivity again right away, with no clock advance
        // at all.
        data.add("featured", new JsonArray());
        LoadActivity activity = load(null);
        assertTrue(activity.isFinishing());
        assertEquals(LoadActivity.class.getName(), started(activity, 0).getComponent().getClassName());
    }

    @Test
    public void adIsShownAndMainScreenOpensWhenItIsDismissed() throws Exception {
        LoadActivity activity = load(null);
        // The stub ad loads after 500 ms and is dismissed 1000 ms later, so nothing may start
        // within 600 ms, but the start is expected by 1600 ms.
        assertNull(started(activity, 600));
        assertNotNull(started(activity, 1000));
    }

    @Test
    public void withoutAdsMainScreenOpensAfterFourSeconds() throws Exception {
        assertNotNull(started(load(null), 5000));
        // After a first run with ads on, ads are switched off both here and in the replaced
        // config. The main screen must then not start by 3900 ms but must start by 4100 ms.
        AdSettings.showAds = false;
        data.addProperty("config", "showAds=false,c1");
        LoadActivity activity = load(null);
        assertNull(started(activity, 3900));
        assertNotNull(started(activity, 200));
    }

    @Test
    public void mainScreenShowsRowPerVideo() {
        // Two videos that carry only a title, and Gson leaves the other fields unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("videos",
                "[{\"id\":\"a1\",\"snippet\":{\"title\":\"Block tower\"}},{\"id\":\"b1\",\"snippet\":{\"title\":\"Puppet show\"}}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The content frame's first child is the ListView passed to setContentView. A ListView has
        // only its visible rows as children, and both rows fit on screen here.
        ListView list = (ListView) activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("Block tower", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Puppet show", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
