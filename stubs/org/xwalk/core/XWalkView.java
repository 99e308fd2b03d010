// Stand-in for the crosswalk engine's XWalkView. The engine is not rebuilt: this view renders
// nothing and runs no script. It keeps the pages it was asked to load as a history (for back and
// reload), keeps its JS interfaces, and reports each page load's start and finish to its client.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.xwalk.core.internal.XWalkViewDelegate;

import java.util.ArrayList;
import java.util.HashMap;

public class XWalkView extends View {
    private static final String TAG = "XWalkView";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> mHistory = new ArrayList<String>();
    private final HashMap<String, Object> mJavascriptInterfaces = new HashMap<String, Object>();
    private int mCurrent = -1;
    private XWalkResourceClient mResourceClient;

    public XWalkView(Context context) {
        super(context);
        if (!XWalkViewDelegate.isLibraryLoaded()) {
            throw new UnsatisfiedLinkError("crosswalk library is not loaded");
        }
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /**
     * Loads a page; a "javascript:" url is a script for the current page, which this stand-in
     * cannot run.
     */
    public void load(String url, String content) {
        if (url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            Log.i(TAG, "script not run: " + url);
            return;
        }
        while (mHistory.size() > mCurrent + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        mHistory.add(url);
        mCurrent++;
        reportLoad(url);
    }

    public void reload() {
        if (mCurrent >= 0) {
            reportLoad(mHistory.get(mCurrent));
        }
    }

    public boolean canGoBack() {
        return mCurrent > 0;
    }

    public void goBack() {
        if (canGoBack()) {
            mCurrent--;
            reportLoad(mHistory.get(mCurrent));
        }
    }

    public String getUrl() {
        return mCurrent >= 0 ? mHistory.get(mCurrent) : null;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return mJavascriptInterfaces.get(name);
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mResourceClient = null;
        mJavascriptInterfaces.clear();
        mHistory.clear();
        mCurrent = -1;
    }

    private void reportLoad(final String url) {
        Log.i(TAG, "load " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResourceClient != null) {
                    mResourceClient.onLoadStarted(XWalkView.this, url);
                    mResourceClient.onLoadFinished(XWalkView.this, url);
                }
            }
        });
    }
}
