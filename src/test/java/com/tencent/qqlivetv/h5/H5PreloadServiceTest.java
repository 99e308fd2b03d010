/*
 * Tests how the preload service's crosswalk flag chooses the next page's engine. Without crosswalk
 * support, or without the library installed, the flag stays false and pages use the system
 * WebView. With a library file in the app's plugin folder the flag is set, and the next page gets
 * an XWalkView with the TVAPI bridge. The flag is static, so tearDown resets it after each test.
 */
package com.tencent.qqlivetv.h5;

import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.URL;
import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.loadingBar;
import static com.tencent.qqlivetv.h5.H5BrowserActivityTest.tvWebview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class H5PreloadServiceTest {

    @After
    public void tearDown() {
        H5PreloadService.isCrosswalkPreloadFinished = false;
    }

    @Test
    public void withoutCrosswalkSupportPreloadsSystemWebView() {
        H5Host.preload(false);
        assertFalse(H5PreloadService.isCrosswalkPreloadFinished);
        assertFalse(tvWebview(H5Host.open(URL, null).get()).isXWalkView());
    }

    @Test
    public void crosswalkWithoutInstalledLibraryFallsBack() {
        H5Host.preload(true);
        assertFalse(H5PreloadService.isCrosswalkPreloadFinished);
    }

    @Test
    public void installedCrosswalkRunsTheNextPage() throws Exception {
        // An empty file at the expected plugin path is enough for the preload to treat crosswalk
        // as installed.
        File library = new File(H5Host.app().getFilesDir(), "plugins/xwalk/" + H5const.XWALK_SO);
        assertTrue(library.getParentFile().mkdirs() && library.createNewFile());
        H5Host.preload(true);
        assertTrue(H5PreloadService.isCrosswalkPreloadFinished);

        H5Host.bindHostService();
        H5BrowserActivity activity = H5Host.open(URL, null).get();
        TvWebview tvWebview = tvWebview(activity);
        assertTrue(tvWebview.isXWalkView());
        XWalkView engine = (XWalkView) tvWebview.getChildAt(0);
        // The crosswalk engine gets the same URL and TVAPI bridge that the system WebView gets.
        assertEquals(URL, engine.getUrl());
        assertNotNull(engine.getJavascriptInterface("TVAPI"));
        // the engine reported the load's finish while the page opened
        assertEquals(View.INVISIBLE, loadingBar(activity));
    }
}
