/*
 * Android service that, on its first start command, builds one web view ahead of use and holds it
 * in a field. It picks a Crosswalk view when the starting intent asks for one and Crosswalk
 * initialises; otherwise it picks a system WebView. A public static flag records whether the
 * Crosswalk preload succeeded. onCreate sets up HTTP DNS for H5 first, and onBind returns null, so
 * clients cannot bind.
 */
package com.tencent.qqlivetv.h5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.lanvenex.utils.log.TVCommonLog;
import com.tencent.qqlive.utils.H5HTTPDNSUtils;

import org.xwalk.core.XWalkView;

public class H5PreloadService extends Service {
    private static String TAG = "H5ProcessService";
    /**
     * Set on the first start command and never cleared, so later start commands skip the preload.
     */
    private boolean hasPreloaded = false;
    private View mPreloadWebView;
    private boolean isSupportCrosswalk = false;
    /**
     * Static, so other components can read whether a Crosswalk view was built; it stays false on
     * the WebView paths.
     */
    public static boolean isCrosswalkPreloadFinished = false;
    public H5PreloadService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        TVCommonLog.i(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        TVCommonLog.i(TAG, "onCreate");
        super.onCreate();
        H5HTTPDNSUtils.initHttpDNSH5(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!hasPreloaded) {
            hasPreloaded = true;
            if (intent != null) {
                // A null intent leaves Crosswalk off, so the system WebView branch runs.
                isSupportCrosswalk = intent.getBooleanExtra(H5const.INTENT_SUPPORT_CROSSWALK, false);
            }
            TVCommonLog.i(TAG, "onStartCommand isSupportCrosswalk : " + isSupportCrosswalk);
            if (isSupportCrosswalk && H5Utils.initCrossWalk(this)) {
                try {
                    mPreloadWebView = new XWalkView(getApplicationContext());
                } catch (Throwable e) {
                    // Building XWalkView can throw even after initCrossWalk succeeded; the service
                    // then uses a system WebView, clears the flag and returns early, skipping the
                    // log line below.
                    TVCommonLog.e(TAG, "init XWalkView error : " + e.getMessage());
                    //use system webview when crosswalk init failed
                    mPreloadWebView = new WebView(getApplicationContext());
                    isCrosswalkPreloadFinished = false;
                    return START_NOT_STICKY;
                }
                isCrosswalkPreloadFinished = true;
            } else {
                // The Crosswalk paths use the application context, while this path passes the
                // service itself.
                mPreloadWebView = new WebView(this);
            }
            TVCommonLog.i(TAG, "onStartCommand isCrosswalkPreloadFinished : " + isCrosswalkPreloadFinished);
        }
        return START_NOT_STICKY;
    }
}
