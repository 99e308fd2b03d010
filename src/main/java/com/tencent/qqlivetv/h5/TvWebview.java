/*
 * Frame that holds one browser engine and forwards calls to it. The engine is an XWalkView when
 * the crosswalk preload has finished and its creation succeeds, otherwise a system WebView with
 * JavaScript enabled. The constructor makes that choice once, isXWalkView reports it, and each
 * forwarding method branches on it. Both engines' load callbacks are adapted onto the one
 * IWebUIClient given to setUIClient, and links are loaded in this same view. After onDestroy the
 * view must not be used again.
 */
package com.tencent.qqlivetv.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanvenex.utils.log.TVCommonLog;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * H5页面的容器View，内核为 crosswalk 预加载完成时的 XWalkView，否则为系统 WebView
 */
public class TvWebview extends FrameLayout {
    private static final String TAG = "TvWebview";
    private WebView mWebView = null;
    private XWalkView mXWalkView = null;
    /**
     * Whichever engine was chosen; it is the child added to the frame and the one given the layer
     * type.
     */
    private View mEngineView;
    /**
     * Receives page events from either engine; while null, events are dropped.
     */
    private IWebUIClient mUIClient = null;

    public TvWebview(Context context) {
        super(context);
        // Static flag set by the preload service; a view built before it turns true stays on the
        // system WebView for its whole life.
        if (H5PreloadService.isCrosswalkPreloadFinished) {
            try {
                // Throwable is caught so errors as well as exceptions during crosswalk setup lead
                // to the system WebView below.
                mXWalkView = new XWalkView(context);
                mXWalkView.setResourceClient(new TvXWalkResourceClient());
                mEngineView = mXWalkView;
            } catch (Throwable e) {
                //crosswalk初始化失败时使用系统webview
                TVCommonLog.e(TAG, "init XWalkView error : " + e.getMessage());
            }
        }
        if (mXWalkView == null) {
            mWebView = new WebView(context);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new TvWebViewClient());
            mWebView.setWebChromeClient(new TvWebChromeClient());
            mEngineView = mWebView;
        }
        // The engine fills the frame, so callers size and show this view and the engine follows.
        addView(mEngineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TVCommonLog.i(TAG, "TvWebview isXWalkView : " + isXWalkView());
    }

    public boolean isXWalkView() {
        return mXWalkView != null;
    }

    public void setUIClient(IWebUIClient client) {
        mUIClient = client;
    }

    public void loadUrl(String url) {
        if (isXWalkView()) {
            mXWalkView.load(url, null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * For the system WebView the object becomes visible to scripts from the next page load, so it
     * is added before loadUrl.
     */
    public void addJavascriptInterface(Object object, String name) {
        if (isXWalkView()) {
            mXWalkView.addJavascriptInterface(object, name);
        } else {
            mWebView.addJavascriptInterface(object, name);
        }
    }

    public boolean canGoBack() {
        return isXWalkView() ? mXWalkView.canGoBack() : mWebView.canGoBack();
    }

    public void goBack() {
        if (isXWalkView()) {
            mXWalkView.goBack();
        } else {
            mWebView.goBack();
        }
    }

    public void reload() {
        if (isXWalkView()) {
            mXWalkView.reload();
        } else {
            mWebView.reload();
        }
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        super.setLayerType(layerType, paint);
        // The engine does the drawing, so the layer type is copied onto it as well as set on the
        // frame.
        mEngineView.setLayerType(layerType, paint);
    }

    public void onDestroy() {
        // The engine is detached before it is destroyed; the fields still point to the destroyed
        // engine afterward.
        removeView(mEngineView);
        if (isXWalkView()) {
            mXWalkView.onDestroy();
        } else {
            mWebView.destroy();
        }
    }

    /**
     * 把cookie串中的每个 name=value 设置到内核中该url的cookie
     */
    public void setCookie(String url, String cookie, Context context) {
        // Nothing is set when either the URL or the cookie string is null or empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookie)) {
            return;
        }
        // Only one of the two managers is created, matching the engine in use.
        XWalkCookieManager xWalkCookieManager = isXWalkView() ? new XWalkCookieManager() : null;
        CookieManager cookieManager = isXWalkView() ? null : CookieManager.getInstance();
        // Example: "uid=42; token=abc" splits into "uid=42" and " token=abc", trimmed to
        // "token=abc"; a piece without '=' such as "secure" is skipped, and each remaining pair is
        // set for the URL on its own.
        for (String pair : cookie.split(";")) {
            String value = pair.trim();
            if (!value.contains("=")) {
                continue;
            }
            if (xWalkCookieManager != null) {
                xWalkCookieManager.setCookie(url, value);
            } else {
                cookieManager.setCookie(url, value);
            }
        }
        // Only the system manager is flushed, which writes its cookies to persistent storage now.
        if (cookieManager != null) {
            cookieManager.flush();
        }
        TVCommonLog.i(TAG, "setCookie url : " + url + ", cookie : "
                + (xWalkCookieManager != null ? xWalkCookieManager.getCookie(url) : cookieManager.getCookie(url)));
    }

    /**
     * Adapts system WebView callbacks to IWebUIClient.
     */
    private class TvWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mUIClient != null) {
                mUIClient.onPageLoadStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mUIClient != null) {
                mUIClient.onPageLoadFinished(url);
            }
        }

        /**
         * Forwards the platform's negative error code unchanged, e.g. -2 for
         * WebViewClient.ERROR_HOST_LOOKUP, along with the failing URL.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mUIClient != null) {
                mUIClient.onReceivedError(errorCode, description, failingUrl);
            }
        }

        /**
         * The client is only notified; every link is then loaded in this same view, and returning
         * true keeps any other app from handling it.
         */
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mUIClient != null) {
                mUIClient.overrideUrlLoading(url);
            }
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Only load progress, from 0 to 100, is taken from the chrome client.
     */
    private class TvWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mUIClient != null) {
                mUIClient.onProgressChanged(newProgress);
            }
        }
    }

    /**
     * The crosswalk resource client carries load, progress and error events together, so this one
     * class covers what the system WebView splits across two clients.
     */
    private class TvXWalkResourceClient extends XWalkResourceClient {
        @Override
        public void onLoadStarted(XWalkView view, String url) {
            if (mUIClient != null) {
                mUIClient.onPageLoadStarted(url);
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            if (mUIClient != null) {
                mUIClient.onPageLoadFinished(url);
            }
        }

        @Override
        public void onProgressChanged(XWalkView view, int progress) {
            if (mUIClient != null) {
                mUIClient.onProgressChanged(progress);
            }
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            if (mUIClient != null) {
                mUIClient.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            if (mUIClient != null) {
                mUIClient.overrideUrlLoading(url);
            }
            // Null content makes crosswalk load the URL itself, as in loadUrl.
            view.load(url, null);
            return true;
        }
    }
}
