package com.tencent.qqlivetv.h5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host app's part and opens the page given by -Durl.
 * mvn test -Dtest=H5Launcher -Durl=PAGE [-Dcookie="a=1; b=2"] [-Dcrosswalk=true]
 */
@RunWith(RobolectricTestRunner.class)
public class H5Launcher {
    @Test
    public void open() {
        ShadowLog.stream = System.out;
        String url = System.getProperty("url");
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("give the page to open with -Durl=<page>");
        }
        H5Host.preload(Boolean.getBoolean("crosswalk"));
        H5Host.bindHostService();
        H5Host.open(url, System.getProperty("cookie"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
