/*
 * Robolectric tests that drive H5BrowserActivity through H5Host. They cover the page load with
 * cookies and the TVAPI bridge, load errors with shipped tips, layer type rules, key and touch
 * handling, the local JS API, screen capture pruning and the idle process shutdown. Each test
 * binds the host service, opens a page, then plays the engine's part by calling the shadow
 * WebView's clients directly. The static view helpers here are shared with H5PreloadServiceTest.
 * engine() assumes the system WebView, the engine a page gets when no crosswalk preload has
 * finished.
 */
package com.tencent.qqlivetv.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvenex.utils.helper.TvBaseHelper;
import com.lanvenex.video.R;
import com.tencent.qqlive.constants.AppFilePaths;
import com.tencent.qqlivetv.model.path.PathRecorder;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class H5BrowserActivityTest {
    /**
     * The layer type cases expect rules for page home to match this URL and rules for page detail
     * not to.
     */
    static final String URL = "http://tv.example.com/h5/index.html?page=home";

    @Before
    public void setUp() {
        // Registers the host TVAPI service's binder so the bind request the activity makes while
        // opening is answered.
        H5Host.bindHostService();
    }

    @After
    public void tearDown() {
        // Restores the SDK level that oldSdkSendsKeysToPageAndInjectsCompatibleJs lowers, so later
        // tests run on the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    static TvWebview tvWebview(H5BrowserActivity activity) {
        // The activity puts one TvWebview as the first child of the webview_container frame.
        return (TvWebview) ((FrameLayout) activity.findViewById(R.id.webview_container)).getChildAt(0);
    }

    static WebView engine(H5BrowserActivity activity) {
        // The engine is the TvWebview's only child; the cast holds only for the system WebView.
        return (WebView) tvWebview(activity).getChildAt(0);
    }

    static H5BrowserActivity.H5TVAPIProxyJSInterface tvapi(H5BrowserActivity activity) {
        // The object the activity registered under the JavaScript name TVAPI.
        return (H5BrowserActivity.H5TVAPIProxyJSInterface) shadowOf(engine(activity)).getJavascriptInterface("TVAPI");
    }

    static int loadingBar(H5BrowserActivity activity) {
        return activity.findViewById(R.id.base_preparing_progress_bar).getVisibility();
    }

    static void idle() {
        // Runs queued main looper tasks, for UI work the activity posts instead of doing inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void loadError(WebView web, int errorCode) {
        // Feeds a load failure straight to the activity's WebViewClient, then lets the posted
        // error UI run.
        shadowOf(web).getWebViewClient().onReceivedError(web, errorCode, "error " + errorCode, URL);
        idle();
    }

    private static void settings(String layerType, int channel) {
        // Writes both settings the activity reads when a page opens; commit writes them before the
        // next open.
        H5Host.app().getSharedPreferences(TvBaseHelper.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("h5_Layer_Type", layerType).putInt("channel_id", channel).commit();
    }

    private static void key(H5BrowserActivity activity, int action, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    /**
     * Returns the last broadcast sent with this action, or null if none was sent.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(H5Host.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void opensPageWithCookieAndTvapi() {
        H5BrowserActivity activity = H5Host.open(URL, "uid=42; token=abc").get();
        WebView web = engine(activity);
        ShadowWebView shadow = shadowOf(web);

        // The activity loads the URL exactly as given.
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertNotNull(tvapi(activity));
        // Each pair of the cookie string reaches the system cookie store for this URL.
        String cookies = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookies, cookies.contains("uid=42") && cookies.contains("token=abc"));
        // The loading bar stays up at 50 percent progress and hides only once the page finishes.
        assertEquals(View.VISIBLE, loadingBar(activity));
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, loadingBar(activity));
        shadow.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.INVISIBLE, loadingBar(activity));

        String other = "http://tv.example.com/h5/other.html";
        // A second page opened with a null cookie still loads its own URL.
        assertEquals(other, shadowOf(engine(H5Host.open(other, null).get())).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsShippedTipAndRefreshReloads() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        WebView web = engine(activity);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, for which the shipped tips hold both a title and
        // a subtitle.
        loadError(web, -2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_networkerrotips).getVisibility());
        assertEquals(View.INVISIBLE, tvWebview(activity).getVisibility());
        // The title is the tip text followed by (type,code); the type here is 2000.
        assertEquals("The page's address could not be found(2000,-2)",
                ((TextView) activity.findViewById(R.id.base_error_text)).getText().toString());
        TextView extra = activity.findViewById(R.id.base_error_extra_text);
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals("Please check the network's DNS settings", extra.getText().toString());

        // Refresh hides the error panel, shows the page and the loading bar, and reloads the same
        // engine once.
        activity.findViewById(R.id.base_btn_refresh).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.base_networkerrotips).getVisibility());
        assertEquals(View.VISIBLE, tvWebview(activity).getVisibility());
        assertEquals(View.VISIBLE, loadingBar(activity));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Progress 100 also hides the loading bar, without onPageFinished.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, loadingBar(activity));
    }

    @Test
    public void loadErrorWithoutTipOrNetworkShowsDefaultStrings() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        WebView web = engine(activity);
        // -1 has no shipped tip, so a generic server error string is used and the extra line is
        // hidden.
        loadError(web, -1);
        TextView text = activity.findViewById(R.id.base_error_text);
        assertEquals(activity.getString(R.string.video_player_error_server_receiver_comm) + "(2000,-1)",
                text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.base_error_extra_text).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the disconnected string replaces the whole title, with no
        // (type,code) suffix, even for -2, which has a tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        loadError(web, -2);
        assertEquals(activity.getString(R.string.video_player_error_network_disconnected_comm), text.getText().toString());
    }

    @Test
    public void layerTypeFollowsChannelThenCapability() {
        // Channel 12019 gives software layering although the capability asks for hardware on all
        // pages.
        settings("{\"layer_type\":[{\"page\":\"allpages\",\"type\":\"hardware\"}]}", 12019);
        assertEquals(View.LAYER_TYPE_SOFTWARE, engine(H5Host.open(URL, null).get()).getLayerType());

        // With channel 10000 the capability decides: a rule for this page or for allpages applies,
        // while a rule for another page or JSON that does not parse leaves no layer type.
        String[][] cases = {
                {"{\"layer_type\":[{\"page\":\"home\",\"type\":\"hardware\"}]}", "" + View.LAYER_TYPE_HARDWARE},
                {"{\"layer_type\":[{\"page\":\"allpages\",\"type\":\"software\"}]}", "" + View.LAYER_TYPE_SOFTWARE},
                {"{\"layer_type\":[{\"page\":\"detail\",\"type\":\"software\"}]}", "" + View.LAYER_TYPE_NONE},
                {"{\"layer_type\":[{\"page\":\"home\"", "" + View.LAYER_TYPE_NONE},
        };
        for (String[] c : cases) {
            settings(c[0], 10000);
            // A fresh activity is opened for each case so that it reads the newly written
            // settings.
            assertEquals(c[0], Integer.parseInt(c[1]), engine(H5Host.open(URL, null).get()).getLayerType());
        }
    }

    @Test
    public void backGoesBackInPageThenLeavesAndRecordsPath() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        // Opening a page records its path through a broadcast limited to this package and named
        // after the activity class.
        Intent added = lastBroadcast(PathRecorder.ACTION_PATH_RECORD);
        assertEquals(PathRecorder.OPERATION_ADD, added.getStringExtra(PathRecorder.EXTRA_OPERATION));
        assertEquals("H5BrowserActivity", added.getStringExtra(PathRecorder.EXTRA_NAME));
        assertEquals(H5Host.app().getPackageName(), added.getPackage());

        ShadowWebView web = shadowOf(engine(activity));
        // Two history entries let the first back press step back within the page instead of
        // leaving.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "&step=2");
        // Back is sent as a down and up pair; after one step the engine has no history left.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertFalse(engine(activity).canGoBack());

        // A back press with no history finishes the activity and removes the path under the key it
        // was added with.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        Intent removed = lastBroadcast(PathRecorder.ACTION_PATH_RECORD);
        assertEquals(PathRecorder.OPERATION_REMOVE, removed.getStringExtra(PathRecorder.EXTRA_OPERATION));
        assertEquals(added.getStringExtra(PathRecorder.EXTRA_KEY), removed.getStringExtra(PathRecorder.EXTRA_KEY));
    }

    @Test
    public void escapeLeavesAndKeyUpResetsScreensaver() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        // Any key up, here DPAD_DOWN, sends the screensaver reset broadcast.
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(lastBroadcast(H5BrowserActivity.SS_RESET_ACTION));
        // Volume keys are not consumed, so the system still handles them.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // Escape finishes the page on its key up alone, with no key down before it.
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldSdkSendsKeysToPageAndInjectsCompatibleJs() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        WebView web = engine(activity);
        // With SDK_INT lowered after the page opened, the next page finish loads a compatibility
        // script over https with a version query.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        String injected = shadowOf(web).getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:")
                && injected.contains("script.src = \"https://") && injected.contains("keydown_compatible.js?v=2"));

        // On this SDK level keys reach the page as JS calls with the web key code, e.g. DPAD_LEFT
        // becomes 37 on both down and up.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("javascript:tvOnKeyDown(37)", shadowOf(web).getLastLoadedUrl());
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("javascript:tvOnKeyUp(37)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void touchActsAsCenterKey() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        WebView web = engine(activity);
        // After a load error the refresh button holds focus, and a touch down presses the focused
        // view as the center key would.
        loadError(web, -2);
        View refresh = activity.findViewById(R.id.base_btn_refresh);
        assertTrue(refresh.isFocused());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(refresh.isPressed());
    }

    @Test
    public void localJsApi() {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        H5BrowserActivity.H5TVAPIProxyJSInterface api = tvapi(activity);
        WebView web = engine(activity);

        // showToast takes its text from the txt field.
        api.showToast("{\"txt\":\"hello\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Loading bar changes are posted, so the looper is idled before each check.
        api.hideLoading("{}");
        idle();
        assertEquals(View.INVISIBLE, loadingBar(activity));
        api.showLoading("{}");
        idle();
        assertEquals(View.VISIBLE, loadingBar(activity));

        // With isNotify true the reply asks for member updates; an add-member broadcast is then
        // acted on only when it targets this package, and is passed to the page through
        // TVAPI.denotify.
        assertTrue(api.startProjectionConnect("{\"isNotify\":true}").contains("\"updateMember\":\"1\""));
        activity.sendBroadcast(new Intent("projection_add_member").setPackage("com.other.app"));
        idle();
        // A broadcast aimed at another package leaves the last loaded URL unchanged.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        activity.sendBroadcast(new Intent("projection_add_member").setPackage(activity.getPackageName()));
        idle();
        assertEquals("javascript:TVAPI.denotify('{\"cmd\":5,\"code\":5001,\"msg\":\"update member\"}')",
                shadowOf(web).getLastLoadedUrl());

        api.openProjection("{}");
        // openProjection sends its broadcast to this package only.
        assertEquals(activity.getPackageName(), lastBroadcast("H5_OPEN_PROJECTION_BRODCAST_ACTION").getPackage());

        api.closePage("{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenCapKeepsAtMostFivePngs() throws Exception {
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        File dir = new File(AppFilePaths.getScreenCapDir(activity));
        // Five captures already exist, the one ending in 1 sorting first, so a new capture must
        // push the count over five and prune that oldest file.
        assertTrue(dir.mkdir());
        for (int i = 1; i <= 5; i++) {
            assertTrue(new File(dir, "webview_100000000000" + i + ".png").createNewFile());
        }
        // The capture finishes off the test thread, so the test polls up to ten seconds for the
        // oldest file to go, then waits 200 ms for the write to end.
        tvapi(activity).screenCap("{}");
        long deadline = System.currentTimeMillis() + 10000;
        while (new File(dir, "webview_1000000000001.png").exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<String> names = Arrays.asList(dir.list());
        assertEquals(names.toString(), 5, names.size());
        assertFalse(names.contains("webview_1000000000001.png"));
        // The name that sorts last must be the new capture, a png with content.
        File capture = new File(dir, names.stream().sorted().reduce((a, b) -> b).get());
        assertTrue(capture.getName().endsWith(".png") && capture.length() > 0);
    }

    @Test
    public void processClosesAfterLeavingUnlessAPageOpensAgain() {
        // The record of killed processes is static, so it is cleared before this test checks its
        // own pid.
        ShadowProcess.clearKilledProcesses();
        // Finishing the first page starts a shutdown delay, and the second page opening in time
        // cancels it; 181 seconds later the process is still alive.
        H5Host.open(URL, null).get().finish();
        H5BrowserActivity second = H5Host.open(URL, null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        second.finish();
        // Once the last page has finished the process lives 179 seconds and is killed by 181, so
        // the delay is over 179 and at most 181 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
