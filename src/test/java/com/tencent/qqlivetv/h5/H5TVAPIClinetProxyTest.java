/*
 * Robolectric tests of the TVAPI object that H5BrowserActivity exposes to its page. Each test
 * opens the activity through H5Host, binding the host service first where a host answer is needed,
 * and calls methods on the object that tvapi returns. The tests then check four things: the JSON
 * answers, the result Intent the activity finishes with, the H5Utils flags being cleared
 * afterwards, and the load reports. The load reports are checked through what the host service
 * wrote to the log under its own tag.
 */
package com.tencent.qqlivetv.h5;

import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.URL;
import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.engine;
import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.tvapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H5TVAPIClinetProxyTest {

    private static H5BrowserActivity openWithHost() {
        H5Host.bindHostService();
        return H5Host.open(URL, null).get();
    }

    /**
     * Matches a substring rather than a whole message, so a test can check one part of a report
     * whose other parts, such as the early cost values, it does not fix.
     */
    private static boolean hostLogged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("H5TVAPIService")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a full back press, down then up, which is how the tests leave the page.
     */
    private static void back(H5BrowserActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void hostCallReturnsHostAnswer() throws Exception {
        H5BrowserActivity activity = openWithHost();
        JSONObject answer = new JSONObject(tvapi(activity).getUserInfo("{}"));
        assertEquals(0, answer.getInt("ret"));
        assertFalse(answer.getJSONObject("data").getBoolean("isLogin"));
        // findFirst().get() throws when the activity never logged "connected", so a missing
        // connection fails the test instead of comparing against null.
        assertEquals("connected", ShadowLog.getLogsForTag("H5BrowserActivity").stream()
                .filter(item -> item.msg.equals("connected")).findFirst().get().msg);
    }

    @Test
    public void resultsReachTheCallerAndAreReset() {
        H5BrowserActivity activity = openWithHost();
        tvapi(activity).setInfo("{\"key\":\"pay\",\"value\":\"1\"}");
        assertTrue(H5Utils.getIsPay());
        tvapi(activity).play("{\"tips\":\"enjoy\"}");
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra(H5const.IS_PAY, false));
        assertEquals("enjoy", result.getStringExtra(H5const.PLAY_TIPS));
        // After delivery the pay flag is false and the tips are an empty string, not null.
        assertFalse(H5Utils.getIsPay());
        assertEquals("", H5Utils.getPlayTips());

        activity = H5Host.open(URL, null).get();
        // tryPlay's result carries the preview flag and clears it, the same pattern as play.
        tvapi(activity).tryPlay("{}");
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(H5const.INTENT_EXTRA_IS_CAN_PLAY_PREVIEW, false));
        assertFalse(H5Utils.getIsCanPlayPreview());

        activity = H5Host.open(URL, null).get();
        // loginMode 0 finishes the page with IS_LOGIN_STATE_CHANGED set and then clears that flag.
        tvapi(activity).onlogin("{\"loginMode\":0}");
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(H5const.IS_LOGIN_STATE_CHANGED, false));
        assertFalse(H5Utils.getIsLoginStateChaged());
    }

    @Test
    public void getTvskeyCallsPageCallbackWithKey() {
        H5BrowserActivity activity = openWithHost();
        // The page names its callback in cb. The answer comes back as a javascript: url calling fn
        // with the JSON, and its tvskey is empty, as the stub host's getTvskey returns "".
        tvapi(activity).getTvskey("{\"cb\":\"fn\"}");
        assertEquals("javascript:fn('{\"ret\":0,\"msg\":\"getTvskeyValue success\",\"data\":{\"tvskey\":\"\"}}')",
                shadowOf(engine(activity)).getLastLoadedUrl());
    }

    @Test
    public void leavingReportsCancelBeforeFinishAndFinishAfter() {
        H5BrowserActivity activity = openWithHost();
        // Leaving before the page finished yields only a cancel report for the URL, with no finish
        // report.
        back(activity);
        assertTrue(hostLogged("onPageLoadCancle url : " + URL));
        assertFalse(hostLogged("onPageLoadFinish"));

        activity = H5Host.open(URL, null).get();
        WebView web = engine(activity);
        // The load is driven by hand: start, 100 ms of main-looper time, a step-1 progress report,
        // 200 more ms, then finish. idleFor advances Robolectric's clock, so these gaps are the
        // measured costs.
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tvapi(activity).onLoadProcess("{\"step\":1}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        back(activity);
        // page finish cost 300 ms, first screen 100 ms
        assertTrue(hostLogged("onPageLoadFinish url : " + URL + ", status : 200, costs : "));
        // In the host's log format the last three costs are domInteractive, domContentLoaded and
        // domComplete, so 300, 100 and 0. isHijack is false for a WebView page.
        assertTrue(hostLogged(",300,100,0, isXWalkView : false"));
    }

    @Test
    public void withoutServiceHostCallsAnswerEmptyButJsApiInfoAnswers() throws Exception {
        // No bindHostService here, so calls that go to the host answer an empty string.
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        assertEquals("", tvapi(activity).getUserInfo("{}"));
        // getJsApiInfo still answers with version 2.70, since it needs no host service.
        assertEquals("2.70", new JSONObject(tvapi(activity).getJsApiInfo("cb")).getJSONObject("data").getString("version"));
    }
}
