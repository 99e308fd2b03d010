/*
 * Each helper builds an intent with H5const keys and runs the component through its Robolectric
 * lifecycle. bindHostService has to run before open when the page needs the TVAPI service, since
 * the activity's bind request is answered only with the binder registered there. open stamps the
 * launch time with the current elapsed realtime.
 */
package com.tencent.qqlivetv.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.lanvenex.video.h5.H5TVAPIService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host app's and the system's part under Robolectric: starts the preload service, binds
 * the host's TVAPI service the way the system would, and opens a page.
 */
final class H5Host {
    private H5Host() {
    }

    static H5PreloadService preload(boolean supportCrosswalk) {
        Intent intent = new Intent(app(), H5PreloadService.class)
                .putExtra(H5const.INTENT_SUPPORT_CROSSWALK, supportCrosswalk);
        // startCommand with flags 0 and start id 1 runs the service's start path once, after
        // create.
        return Robolectric.buildService(H5PreloadService.class, intent).create().startCommand(0, 1).get();
    }

    static void bindHostService() {
        Intent intent = new Intent(H5const.MSG_ACTION_START_SERVICE_TVPAI).setPackage(app().getPackageName());
        // The service's own onBind result is handed to the shadow application, so a later
        // bindService with an equal intent connects to this binder.
        IBinder binder = Robolectric.buildService(H5TVAPIService.class, intent).create().get().onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), H5TVAPIService.class), binder);
    }

    static ActivityController<H5BrowserActivity> open(String url, String cookie) {
        Intent intent = new Intent(app(), H5BrowserActivity.class)
                .putExtra(H5const.INTENT_KEY_URL, url)
                .putExtra(H5const.INTENT_KEY_COOKIE, cookie)
                .putExtra(H5const.INTENT_LUANCH_TIME, SystemClock.elapsedRealtime());
        // setup runs create, start, postCreate, resume and visible, so the page is already loading
        // when this returns.
        return Robolectric.buildActivity(H5BrowserActivity.class, intent).setup();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
