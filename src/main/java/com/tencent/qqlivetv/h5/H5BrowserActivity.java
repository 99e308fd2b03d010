/*
 * Hosts one web page inside a TvWebview on a TV and links it to native code through a JavaScript
 * interface. onCreate reads the URL, cookie and launch time from the intent, builds the view,
 * loads the URL, then registers the JS interface and this activity as the UI client. Page
 * callbacks and the page's onLoadProcess calls store elapsedRealtime timestamps, mostly only while
 * isFirstLoad is true. On a back key that leaves the page, these timestamps become costs that are
 * reported as a finish or a cancel. Error screens go through UIHandler, and finish schedules a
 * static handler that may end the whole process.
 */
package com.tencent.qqlivetv.h5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenex.utils.helper.TvBaseHelper;
import com.lanvenex.utils.log.TVCommonLog;
import com.lanvenex.utils.ui.ResHelper;
import com.tencent.qqlive.utils.TVErrorTips;
import com.tencent.qqlivetv.model.capability.CapabilityProxy;
import com.tencent.qqlivetv.model.path.PathRecorder;
import com.tencent.qqlivetv.model.stat.TVErrorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的Web容器类
 */
public class H5BrowserActivity extends Activity implements IWebUIClient {
    private static final String TAG = "H5BrowserActivity";
    private TvWebview mTvWebview = null;
    private FrameLayout mWebViewContainer = null;
    /**
     * Key mode for the page: 0 turns off both key translation and script injection. It is only set
     * in onPageLoadFinished, and only on API level 17 or lower, from helper key "webkeyFlag" with
     * default 2. Mode 2 also forwards Enter, and modes 1 and 2 consume the translated keys.
     */
    private int mWebVerKey = 0;
    private H5TVAPIProxyJSInterface mH5TVAPIProxyJSInterface;
    private BroadcastReceiver mWebBaseBroadcastReceive = null;
    /**
     * Static so that it outlives this activity and can end the process after finish; onCreate
     * clears any pending close message.
     */
    private static Handler mCloseProcessHandler = new CloseProcessHandler();
    /**
     * Built on the thread that creates the activity, so its messages run there; the JS bridge
     * posts UI changes through it.
     */
    private UIHandler mUIHandler = new UIHandler(this);

    public static final String ERROR_TIPS_PATH = "error_tips_path";
    public static final String SS_RESET_ACTION = "com.lanvenex.video.screensaver.reset";
    private View mLoadingProgressBar;
    private View mNetWorkErrorTips;
    private TextView mTextView;
    private TextView mExtraTextView;
    private Button mRefreshButton;
    private String serverErrorStr;
    private String disconnectNetworkStr;

    /**
     * True when the activity is recreated from saved state; the launch cost is then not computed,
     * because the intent's launch time is stale.
     */
    private boolean isRestart = false;
    // 是否为第一次加载，second Load和redirect都不统计
    private boolean isFirstLoad = true;
    // 网页加载是否完成标志
    private boolean hasLoadFinished = false;

    /**
     * Static, so every instance in this process shares it; each initData with an intent overwrites
     * it.
     */
    private static String mUrl = null;
    private String mCommonCookie = null;
    private Context mContext = null;
    //判断activity是否在前台存活，不需要区分进程ID
    private static boolean inActivity = true;

    /**
     * Page-side key codes passed to tvOnKeyUp/tvOnKeyDown in place of Android key codes (the usual
     * DOM keyCode values for Enter and the arrows).
     */
    private static final int WEB_KEYCODE_ENTER = 13;
    private static final int WEB_KEYCODE_LEFT = 37;
    private static final int WEB_KEYCODE_UP = 38;
    private static final int WEB_KEYCODE_RIGHT = 39;
    private static final int WEB_KEYCODE_DOWN = 40;

    // message type
    private static final int SHOW_LOADING = 1;
    /**
     * UIHandler message codes; SHOW_ERROR carries the web error code in arg1.
     */
    private static final int HIDE_LOADING = 2;
    private static final int SHOW_ERROR = 3;
    /**
     * Handled only by the static CloseProcessHandler, not by UIHandler.
     */
    private static final int CLOSE_PROCESS = 4;

    // 退出页面后延迟结束进程的时间，180 s
    private static final int CLOSE_PROCESS_INTERVAL = 180 * 1000;

    /**
     * Broadcast once at the end of onCreate.
     */
    private static final String ACTION_OPERATION_IGNORE_STOP =
            "action.operation.ignore.stop";

    /**
     * Read from the intent and subtracted from SystemClock.elapsedRealtime(), so the sender must
     * use the same clock for the cost to make sense.
     */
    private long luanchActivityTime = 0;
    private long onCreateTime = 0;
    // 调用loadUrl后的时间点。
    private long loadWebviewStartTime = 0;
    // H5页面中出现不同网址跳转开始时候的时间点
    private long overrideUrlLoadStartTime = 0;
    // 页面开始加载的时间点。
    private long pageLoadStartTime = 0;
    // 页面加载完成（出现ErrorPage或者出现H5页面）的时间点。
    private long pageLoadFinishTime = 0;

    // 启动到onCreate的耗时, 单位 ms
    private long luanchActivityCost = 0;
    // WebView 初始化 耗时, 单位 ms
    private long initUICost = 0;
    // loadUrl到页面开始加载的耗时， 单位 ms
    private long loadWebviewConnectCost = 0;
    // H5页面中 不同网址跳转的 耗时, 单位 ms
    private long overrideUrlLoadingCost = 0;
    // 首屏加载的耗时, 单位 ms
    private long firstSceenLoadCost = 0;
    // 整个H5页面加载完成的耗时, 单位 ms
    private long pageLoadFinishCost = 0;
    // 首屏二维码加载完成的耗时, 单位 ms
    private long qrencodeLoadFinishCost = 0;
    // 首屏加载完成的时间点。
    private long firstSceenLoadTime = 0;
    // 整个H5页面加载完成的时间点。
    private long wholePageLoadTime = 0;
    // H5页面中加载首屏二维码的开始时间
    private long qrencodeLoadStartTime = 0;
    // H5页面中加载首屏二维码的完成时间
    private long qrencodeLoadFinishTime = 0;
    // H5页面中加载WebSocket的开始时间
    private long websocketLoadStartTime = 0;
    // H5页面中加载WebSocket的完成时间
    private long websocketLoadFinishTime = 0;
    // 网页的返回码
    private int retCode = 200;

    // PathRecorder 中标记当前页面的 key
    private String frameKey;

    /**
     * Order matters: initData must fill mUrl and the cookie before initUI uses them for the cookie
     * and layer type, and loadWebView needs the TvWebview that initUI creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TVCommonLog.i(TAG, "onCreate");
        onCreateTime = SystemClock.elapsedRealtime();
        mContext = H5BrowserActivity.this;
        // A non-null bundle means the system recreated the activity, so the launch time in the old
        // intent no longer measures this start.
        if (savedInstanceState != null) {
            TVCommonLog.i(TAG, "onCreate isRestart");
            isRestart = true;
        }

        // Services are bound here and unbound in onDestroy; the callback below only logs
        // connection changes.
        mH5TVAPIProxyJSInterface = new H5TVAPIProxyJSInterface(this);
        mH5TVAPIProxyJSInterface.bindServices();

        mH5TVAPIProxyJSInterface.setH5ServiceConnectedCallback(new H5ServiceConnectedCallback() {
            @Override
            public void disConnected() {
                TVCommonLog.i(TAG, "disConnected");
            }

            @Override
            public void connected() {
                TVCommonLog.i(TAG, "connected");
            }
        });

        initData(isRestart);
        initUI();
        loadWebView();

        // Drops a close-process message left by a previous instance's finish, so the 180 s kill
        // does not hit this new page.
        mCloseProcessHandler.removeCallbacksAndMessages(null);

        //封装框架的PathRecorder信息
        frameKey = UUID.randomUUID().toString();
        PathRecorder.addPathForOtherProcess(getBaseContext(), frameKey, "H5BrowserActivity", null, null);
        sendBroadcast(new Intent(ACTION_OPERATION_IGNORE_STOP));
    }

    /**
     * With a null intent nothing is read, and mUrl keeps whatever value an earlier instance left
     * in the static field. Example: launch time 1000 and onCreateTime 1350 give luanchActivityCost
     * 350 ms.
     */
    private void initData(boolean isRestart) {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        luanchActivityTime = intent.getLongExtra(H5const.INTENT_LUANCH_TIME, 0);
        mUrl = intent.getStringExtra(H5const.INTENT_KEY_URL);
        mCommonCookie = intent.getStringExtra(H5const.INTENT_KEY_COOKIE);

        if (luanchActivityTime != 0 && !isRestart) {
            luanchActivityCost = onCreateTime - luanchActivityTime;
        }
        // The cookie value itself is never logged, only whether it is empty or set.
        TVCommonLog.i(TAG, " initData mUrl: " + mUrl + ", mCommonCookie : "
                + (TextUtils.isEmpty(mCommonCookie) ? "empty" : "set") + ", luanchActivityCost : " + luanchActivityCost);
    }

    // 初始化控件和全局变量
    private void initUI() {
        TVCommonLog.i(TAG, "initUI start");
        long initUIStartTime = SystemClock.elapsedRealtime();
        // The layout is looked up by resource name at runtime rather than through a generated R
        // id.
        setContentView(ResHelper.getLayoutResIDByName(this, "layout_charge_activity"));

        mLoadingProgressBar = findViewById(TvBaseHelper.getIdResIDByName(this, "base_preparing_progress_bar"));
        // The spinner is shown before the web view exists, so it covers the whole load until
        // onPageLoadFinished, onProgressChanged at 100 or a JS hideLoading call.
        showLoadingProgress();

        // webview初始化
        mWebViewContainer = (FrameLayout) findViewById(TvBaseHelper.getIdResIDByName(this, "webview_container"));

        mTvWebview = new TvWebview(this); // 初始化TvWebview
        mWebViewContainer.addView(mTvWebview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The cookie has to be set before loadWebView calls loadUrl so that the first request
        // carries it.
        mTvWebview.setCookie(mUrl, mCommonCookie, this);//给webview设置cookie
        // 根据layer_type的配置来设置页面使用硬件加速还是软件加速
        if (!mTvWebview.isXWalkView()) {
            initDeviceFunctionLayerType();
        }
        initUICost = SystemClock.elapsedRealtime() - initUIStartTime;

        TVCommonLog.i(TAG, "initUI cost : " + initUICost);
    }

    /**
     * 初始化错误提示数据
     */
    private void initErrorTip() {
        // Initialise the shared error-tip table only once, because it is a process-wide singleton.
        if (!TVErrorTips.getInstance().hasInit())
            TVErrorTips.getInstance().init(getApplicationContext());
    }

    /**
     * Inflates the error ViewStub lazily, on the first error. The null check on mNetWorkErrorTips
     * keeps it from being inflated twice, because after inflation the stub is gone from the layout
     * and findViewById would return null.
     */
    private void initErrorView() {
        if (mNetWorkErrorTips == null) {
            initErrorTip();
            ViewStub viewstub = (ViewStub) findViewById(TvBaseHelper.getIdResIDByName(this, "viewstub_network_error_tips"));
            View viewContent = viewstub.inflate();
            mNetWorkErrorTips = viewContent.findViewById(TvBaseHelper.getIdResIDByName(this, "base_networkerrotips"));
            mTextView = (TextView) viewContent.findViewById(TvBaseHelper.getIdResIDByName(this, "base_error_text"));
            mExtraTextView = (TextView) viewContent.findViewById(TvBaseHelper.getIdResIDByName(this, "base_error_extra_text"));
            serverErrorStr = getResources().getString(TvBaseHelper.getStringResIDByName(this, "video_player_error_server_receiver_comm"));
            disconnectNetworkStr = getResources().getString(TvBaseHelper.getStringResIDByName(this, "video_player_error_network_disconnected_comm"));
            mRefreshButton = (Button) viewContent.findViewById(TvBaseHelper.getIdResIDByName(this, "base_btn_refresh"));
        }
    }

    // loadWebview
    private void loadWebView() {

        // 第一次加载链接
        TVCommonLog.i(TAG, "loadWebView start");
        // The start time is taken after loadUrl returns, and onPageLoadStarted measures
        // loadWebviewConnectCost from it.
        mTvWebview.loadUrl(mUrl);
        TVCommonLog.i(TAG, "loadWebView, mUrl: " + mUrl);
        loadWebviewStartTime = SystemClock.elapsedRealtime();

        // The page reaches the native methods of H5TVAPIProxyJSInterface under the name
        // H5const.H5_JSAPI_CLASS_TVAPI.
        mTvWebview.addJavascriptInterface(mH5TVAPIProxyJSInterface, H5const.H5_JSAPI_CLASS_TVAPI);
        mTvWebview.setUIClient(this);

        TVCommonLog.i(TAG, "loadWebView end");
    }

    @Override
    public void onPageLoadStarted(String url) {
        // Only the first load is timed, and each value is written only once, so redirects do not
        // move the start. Example: loadWebviewStartTime 4000 and a first start at 4250 give
        // loadWebviewConnectCost 250.
        if (isFirstLoad) {
            if (pageLoadStartTime == 0) {
                pageLoadStartTime = SystemClock.elapsedRealtime();
            }
            if (loadWebviewConnectCost == 0) {
                loadWebviewConnectCost = SystemClock.elapsedRealtime() - loadWebviewStartTime;
                TVCommonLog.i(TAG, "onPageLoadStarted loadWebviewConnectCost : " + loadWebviewConnectCost);
            }
        }

    }

    @Override
    public void onPageLoadFinished(String url) {
        // hasLoadFinished decides, on back, whether onKeyDown reports a finish or a cancel.
        hasLoadFinished = true;
        hideLoadingProgress();

        hideNetWorkErrorTips();
        // Only the first finish sets the finish time and code 200; after that, later finishes and
        // errors leave the reported values alone.
        if (isFirstLoad) {
            pageLoadFinishTime = SystemClock.elapsedRealtime();
            retCode = 200;
            isFirstLoad = false;
        }

        if (mTvWebview != null) {
            // On newer systems mWebVerKey stays 0, so no script is injected and keys are not
            // translated.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebVerKey = TvBaseHelper.getIntegerForKey("webkeyFlag", 2);
            }

            // Adds the key-compatibility script tag on every finished page, because each
            // navigation gives the page a new document.
            if (mWebVerKey != 0) {
                String jsCode = "javascript:" + initJSInject();
                mTvWebview.loadUrl(jsCode);
            }
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // Hides the spinner as soon as progress reaches 100, which may happen before
        // onPageLoadFinished.
        if (newProgress >= 100)
            hideLoadingProgress();
    }

    @Override
    public void overrideUrlLoading(String url) {

        // The timestamp is updated on every override, but the cost is measured only once, during
        // the first load, after a page start was seen. Example: page start 5000 and first override
        // 5400 give overrideUrlLoadingCost 400.
        overrideUrlLoadStartTime = SystemClock.elapsedRealtime();

        // 统计第一次 且不为错误链接的不同网址跳转的耗时
        if (isFirstLoad && overrideUrlLoadingCost == 0 && pageLoadStartTime != 0) {
            overrideUrlLoadingCost = overrideUrlLoadStartTime - pageLoadStartTime;
            TVCommonLog.i(TAG, "overrideUrlLoading overrideUrlLoadingCost : " + overrideUrlLoadingCost);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description,
                                String failingUrl) {
        if (isFirstLoad) {
            // 错误情况下，没有出现H5 ，pageLoadFinishTime 直接复制pageLoadStartTime
            pageLoadFinishTime = pageLoadStartTime;
            retCode = errorCode;
            isFirstLoad = false;
        }
        // The error screen is built in UIHandler, which also inflates the error view on first use.
        Message message = mUIHandler.obtainMessage();
        message.what = SHOW_ERROR;
        message.arg1 = errorCode;
        mUIHandler.sendMessage(message);
    }

    /**
     * Does nothing when the web view is null. All costs are measured from pageLoadStartTime, and
     * they stay 0 if the page never started or the step was never reached. Example: start 2000,
     * first screen 2600 and finish 3100 give firstSceenLoadCost 600 and pageLoadFinishCost 1100.
     */
    private void reportLoadFinish() {
        if (mTvWebview != null) {
            if (pageLoadStartTime != 0) {
                pageLoadFinishCost = pageLoadFinishTime - pageLoadStartTime;

                if (firstSceenLoadTime != 0) {
                    firstSceenLoadCost = firstSceenLoadTime - pageLoadStartTime;
                }

                if (qrencodeLoadFinishTime != 0) {
                    qrencodeLoadFinishCost = qrencodeLoadFinishTime - pageLoadStartTime;
                }
            }
            boolean isXWalkView = mTvWebview.isXWalkView();
            mH5TVAPIProxyJSInterface.onPageLoadFinish(mUrl, retCode, luanchActivityCost, initUICost, loadWebviewConnectCost,
                    overrideUrlLoadingCost, pageLoadFinishCost, firstSceenLoadCost, qrencodeLoadFinishCost, isXWalkView);
            TVCommonLog.i(TAG, "reportLoadFinish url : " + mUrl + ", retCode :" + retCode
                    + ", isXWalkView : " + isXWalkView
                    + ", luanchActivityCost :" + luanchActivityCost
                    + ", initUICost :" + initUICost
                    + ", loadWebviewConnectCost : " + loadWebviewConnectCost
                    + ", overrideUrlLoadingCost :" + overrideUrlLoadingCost
                    + ", pageFinishCost : " + pageLoadFinishCost
                    + ", firstSceenLoadCost : " + firstSceenLoadCost
                    + ", qrencodeLoadFinishCost : " + qrencodeLoadFinishCost);

            // The WebSocket duration is only logged, not reported; it is 0 when neither step 3 nor
            // step 4 was signalled.
            TVCommonLog.i(TAG, "reportLoadFinish  websocketLoadCost : " + (websocketLoadFinishTime - websocketLoadStartTime));
        }
    }

    /**
     * 没有触发onPageLoadFinished时，上报页面加载取消
     */
    private void reportLoadCancle() {
        // Only the costs measured before a page finished are sent, with no return code or page
        // costs.
        mH5TVAPIProxyJSInterface.onPageLoadCancle(mUrl, luanchActivityCost, initUICost, loadWebviewConnectCost, overrideUrlLoadingCost);
        TVCommonLog.i(TAG, "reportLoadCancle, mUrl : " + mUrl + ", luanchActivityCost :" + luanchActivityCost
                + ", initUICost :" + initUICost
                + ", loadWebviewConnectCost :" + loadWebviewConnectCost
                + ", overrideUrlLoadingCost : " + overrideUrlLoadingCost);
    }

    private void hideProgressbarAndBackground() {
        // Goes through the handler because JS interface methods run on a WebView background
        // thread, not on the UI thread.
        mUIHandler.sendEmptyMessage(HIDE_LOADING);
    }

    private void showProgressbarAndBackground() {
        mUIHandler.sendEmptyMessage(SHOW_LOADING);
    }

    /**
     * Builds JavaScript that appends a script element to the page body; mWebVerKey is passed as
     * the script URL's v parameter.
     */
    private String initJSInject() {
        String injectAuthentication = "";
        injectAuthentication +=
                "var script = document.createElement(\"script\");"
                        + "script.type = \"text/javascript\";";

        injectAuthentication += "script.src = \""
                + "https://vmat.gtimg.com/kt/apk/js/keydown_compatible.js?v="
                + mWebVerKey
                + "\";";

        injectAuthentication += "document.body.appendChild(script);";

        return injectAuthentication;
    }

    /**
     * 根据layer_type的配置来设置页面使用硬件加速还是软件加速
     */
    private void initDeviceFunctionLayerType() {
        // The channel check wins: when the channel matches, software rendering is used and the
        // capability value is never read.
        boolean isUseSoftwareForWebView = false;
        if (TvBaseHelper.getChannelID() == 12019) {
            isUseSoftwareForWebView = true;
        }
        if (isUseSoftwareForWebView) {
            // 渠道号12019的Web使用软件加速
            mTvWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            TVCommonLog.i(TAG, "### webview use software type as ChannelID 12019");
        } else {
            ArrayList<PageLayerType> pageLayerTypes = new ArrayList<PageLayerType>();
            // Expected form: {"layer_type":[{"page":"x","type":"software"|"hardware"}]}. An empty
            // or missing value leaves the default layer type.
            String loadLayerType = CapabilityProxy.getValue(this, "h5_Layer_Type", "");
            TVCommonLog.i(TAG, "initDeviceFunctionLayerType " + loadLayerType);
            if (!TextUtils.isEmpty(loadLayerType)) {
                try {
                    JSONObject obj = new JSONObject(loadLayerType);
                    JSONArray pageArray = obj.optJSONArray("layer_type");
                    if (pageArray != null) {
                        for (int i = 0; i < pageArray.length(); i++) {
                            PageLayerType pageLayerType = new PageLayerType();
                            obj = pageArray.getJSONObject(i);
                            pageLayerType.page = obj.optString("page");
                            pageLayerType.type = obj.optString("type");
                            pageLayerTypes.add(pageLayerType);
                            TVCommonLog.i(TAG, "initDeviceFunctionLayerType " + pageLayerType.page + "=" + pageLayerType.type);
                        }
                    }
                } catch (JSONException e) {
                    TVCommonLog.e(TAG, "initDeviceFunctionLayerType error");
                    e.printStackTrace();
                }
            }
            // Each entry applies when the URL contains "page=<page>" or its page is "allpages".
            // Later matching entries override earlier ones, and types other than software or
            // hardware are ignored. Example: entries allpages/hardware then x/software, with a URL
            // containing "page=x", end in software.
            if (!pageLayerTypes.isEmpty()) {
                for (PageLayerType pageLayerType : pageLayerTypes) {
                    String check = "page=" + pageLayerType.page;
                    TVCommonLog.i(TAG, "loadWebView check " + check);
                    if (mUrl.contains(check) || "allpages".equals(pageLayerType.page)) {
                        TVCommonLog.i(TAG, "loadWebView this " + pageLayerType.page + " use " + pageLayerType.type);
                        if (TextUtils.equals(pageLayerType.type, "software")) {
                            mTvWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            TVCommonLog.i(TAG, "loadWebView LAYER_TYPE_SOFTWARE ");
                        } else if (TextUtils.equals(pageLayerType.type, "hardware")) {
                            mTvWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            TVCommonLog.i(TAG, "loadWebView LAYER_TYPE_HARDWARE ");
                        }
                    }
                }
            }
        }
    }

    /**
     * A null value is ignored. The call is moved to the UI thread because loadUrl must run there.
     * It calls the page function named by H5JsapiKey.getTvskeyValue() with a success message (code
     * 0) that holds the value under "tvskey".
     */
    public void loadTvskeyJs(final String value) {
        if (value != null) {
            runOnUiThread(new Runnable() {

                public void run() {
                    String functionName = H5JsapiKey.getTvskeyValue();
                    final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("tvskey", value);
                    if (mTvWebview != null) {
                        mTvWebview.loadUrl("javascript:" + functionName + "('"
                                + H5Utils.getJSAPIReturnMsg(0, "getTvskeyValue success", hashMap) + "')");
                    }
                }
            });
        }
    }

    /**
     * 获取回调参数
     */
    private String getJSAPIParameter(int cmd, int errorCode, String errorMsg) {
        // Builds the argument for TVAPI callbacks. The code is put in the cmd*1000 range unless it
        // already reaches that range. Example: cmd 5 with errorCode 1 gives 5001, while errorCode
        // 5002 stays 5002. The JSON is wrapped in single quotes so it is passed to the page as a
        // JS string literal.
        JSONObject retJson = new JSONObject();

        try {
            retJson.putOpt("cmd", cmd);
            if (errorCode >= cmd * 1000) {
                retJson.putOpt("code", errorCode);
            } else {
                retJson.putOpt("code", errorCode + (cmd * 1000));
            }
            retJson.putOpt("msg", errorMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = "'" + retJson.toString() + "'";
        TVCommonLog.i(TAG, "getJSAPIParameter,value:" + value);

        return value;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        TVCommonLog.i(TAG, "dispatchKeyEvent action : " + event.getAction() + ", keyCode : " + event.getKeyCode() + ", mWebVerKey : " + mWebVerKey);

        // Escape is handled on key up only: it goes back in web history if possible, otherwise it
        // exits. Returning true skips the screensaver broadcast and the normal dispatch.
        if (KeyEvent.KEYCODE_ESCAPE == event.getKeyCode() && action == KeyEvent.ACTION_UP) {
            // 当前页面回退时
            if (mTvWebview != null && mTvWebview.canGoBack()) {
                Log.i(TAG, "dispatchKeyEvent KEYCODE_ESCAPE WebView goBack");
                mTvWebview.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                // 退出当前容器
                onBackPressed();
                return true;
            }
        } else {
            // 把方向键和确认键转换成网页键值交给页面
            int webKeyCode = -1;
            // With mWebVerKey 0 every key, including the arrows, goes through normal native
            // dispatch.
            if (mWebVerKey != 0) {
                TVCommonLog.e(TAG, "WebView, dispatchKeyEvent: keyCode=" + keyCode + ", action=" + action);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        webKeyCode = WEB_KEYCODE_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        webKeyCode = WEB_KEYCODE_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        webKeyCode = WEB_KEYCODE_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        webKeyCode = WEB_KEYCODE_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // The centre key is only forwarded as Enter in mode 2; in mode 1 it stays
                        // native.
                        if (mWebVerKey == 2) {
                            // 需要把回车的按键返回给WebView
                            webKeyCode = WEB_KEYCODE_ENTER;
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        if (mWebVerKey == 2) {
                            // 需要把回车的按键返回给WebView
                            webKeyCode = WEB_KEYCODE_ENTER;
                        }
                    default:
                        break; // no-op
                }
                // Key up and key down are each sent to the page. Only modes 1 and 2 consume the
                // key, so with any other non-zero mode the key also continues through native
                // dispatch.
                if (mTvWebview != null && webKeyCode != -1) {
                    if (action == KeyEvent.ACTION_UP) {
                        mTvWebview.loadUrl("javascript:tvOnKeyUp(" + webKeyCode
                                + ")");
                    } else if (action == KeyEvent.ACTION_DOWN) {
                        mTvWebview.loadUrl("javascript:tvOnKeyDown("
                                + webKeyCode + ")");
                    }

                    if (mWebVerKey == 1 || mWebVerKey == 2) {
                        return true;
                    }
                }
            }
        }
        // Any key release that reaches this point resets the screensaver.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            sendBroadcast(new Intent(SS_RESET_ACTION));
        }

        // 不屏蔽的按键不在这里分发
        if (TvBaseHelper.isNoShieldKey(event.getKeyCode())) {
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history. When it leaves the page, it reports a finish or a
        // cancel depending on hasLoadFinished, then lets the activity handle back as usual. This
        // report runs on each back key-down that is not used by the web history.
        TVCommonLog.i(TAG, "onKeyDown keyCode : " + keyCode);

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTvWebview != null && mTvWebview.canGoBack()) {
                TVCommonLog.i(TAG, "onKeyDown WebView goBack");
                mTvWebview.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
            if (hasLoadFinished) {
                reportLoadFinish();
            }
            if (!hasLoadFinished) {
                reportLoadCancle();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 触摸按下和抬起都按确认键处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch down and up become a centre key event sent through Activity's dispatchKeyEvent.
        // That bypasses this class's override, so no page key code and no screensaver broadcast
        // are produced. Other touch actions get the default handling.
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                ret = super.dispatchKeyEvent(new KeyEvent(event.getAction() == MotionEvent.ACTION_UP
                        ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            default:
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        TVCommonLog.i(TAG, "onDestroy");
        // Unregisters the receiver that startProjectionConnect may have registered. Clearing
        // UIHandler afterwards keeps a queued SHOW_ERROR from touching views after destroy.
        mH5TVAPIProxyJSInterface.unBindServices();

        if (mWebBaseBroadcastReceive != null) {
            this.unregisterReceiver(mWebBaseBroadcastReceive);
            mWebBaseBroadcastReceive = null;
        }

        if (mTvWebview != null) {
            mTvWebview.onDestroy();
        }

        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TVCommonLog.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity through finish(), and then the PathRecorder entry added in
        // onCreate is removed.
        super.onBackPressed();

        PathRecorder.removePathForOtherProcess(getBaseContext(), frameKey);
    }

    @Override
    public void finish() {
        TVCommonLog.i(TAG, "finish");

        // Returns the original intent, with H5Utils' result added, as the RESULT_OK data, then
        // clears the stored result.
        Intent intent = getIntent();
        H5Utils.addIntentResult(intent);
        setResult(RESULT_OK, intent);

        H5Utils.clearIntentResult();
        // Replaces any earlier close request, then arranges for the process to be killed after 180
        // s if inActivity is still false by then.
        mCloseProcessHandler.removeCallbacksAndMessages(null);
        mCloseProcessHandler.sendEmptyMessageDelayed(CLOSE_PROCESS, CLOSE_PROCESS_INTERVAL);
        inActivity = false;
        super.finish();
    }

    /**
     * Reverses the error screen: hides the tips, reloads, and shows the web view again, because
     * SHOW_ERROR made it invisible.
     */
    public void reLoad() {
        TVCommonLog.i(TAG, "reLoad");
        if (mTvWebview != null) {
            hideNetWorkErrorTips();
            mTvWebview.reload();
            mTvWebview.setVisibility(View.VISIBLE);
            showLoadingProgress();
        }
    }

    private void showLoadingProgress() {
        TVCommonLog.i(TAG, "showLoadingProgress");
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingProgress() {
        TVCommonLog.i(TAG, "hideLoadingProgress");
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The extra text is only forced visible here when the network is unavailable; for server
     * errors, UIHandler has already set its visibility. The refresh button takes focus so that the
     * remote's confirm key triggers reLoad, and its listener is set again on each call.
     */
    private void showNetWorkErrorTips(boolean networkAvailable) {
        if (mNetWorkErrorTips != null) {
            mNetWorkErrorTips.setVisibility(View.VISIBLE);
        }

        if (mTextView != null)
            mTextView.setVisibility(View.VISIBLE);
        if (!networkAvailable) {
            if (mExtraTextView != null)
                mExtraTextView.setVisibility(View.VISIBLE);
        }
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.requestFocus();
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reLoad();
                }
            });
        }
    }

    /**
     * Safe to call before the error stub has been inflated, because every view is checked for
     * null.
     */
    private void hideNetWorkErrorTips() {
        if (mNetWorkErrorTips != null) {
            mNetWorkErrorTips.setVisibility(View.GONE);
        }
        if (mTextView != null)
            mTextView.setVisibility(View.GONE);
        if (mExtraTextView != null)
            mExtraTextView.setVisibility(View.GONE);
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity only through a WeakReference and ignores messages once it has been
     * collected.
     */
    private class UIHandler extends Handler {
        private WeakReference<H5BrowserActivity> mActivity = null;

        public UIHandler(H5BrowserActivity activity) {
            mActivity = new WeakReference<H5BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            H5BrowserActivity hostActivity = mActivity.get();
            if (hostActivity == null)
                return;
            switch (message.what) {
                case SHOW_LOADING:
                    hostActivity.showLoadingProgress();
                    break;
                case HIDE_LOADING:
                    hostActivity.hideLoadingProgress();
                    break;
                case SHOW_ERROR:
                    // Inflate the error views first, because the error text views used below exist
                    // only after inflation.
                    initErrorView();
                    hostActivity.hideLoadingProgress();
                    mTvWebview.setVisibility(View.INVISIBLE);
                    int errorCode = message.arg1;
                    // With the network up, the tip for the web error type and the code is used,
                    // falling back to the generic server error string. "(type,code)" is appended.
                    // Example: type T and code -2 give "title(T,-2)".
                    boolean networkAvailable = H5Utils.isNetworkAvailable(H5BrowserActivity.this);
                    if (networkAvailable) {
                        String extraText = "";
                        int webViewErrType = TVErrorUtil.getWebViewErrType(2000);
                        TVErrorTips.ErrorTipData errorData = TVErrorTips.getInstance().getErrorTips(webViewErrType, errorCode);
                        String text = "";
                        if (errorData != null) {
                            text = errorData.title;
                            extraText = errorData.subTitle;
                        } else {
                            text = hostActivity.serverErrorStr;
                        }
                        text = text + "(" + webViewErrType + "," + errorCode + ")";
                        mTextView.setText(text);
                        if (!TextUtils.isEmpty(extraText)) {
                            mExtraTextView.setText(extraText);
                            mExtraTextView.setVisibility(View.VISIBLE);
                        } else {
                            mExtraTextView.setVisibility(View.GONE);
                        }
                        showNetWorkErrorTips(true);
                    } else {
                        // With no network, the disconnected message is shown whatever the error
                        // code was.
                        mTextView.setText(disconnectNetworkStr);
                        showNetWorkErrorTips(false);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the main looper and kills this app's own process only when no H5BrowserActivity has
     * marked itself active since finish.
     */
    private static class CloseProcessHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CLOSE_PROCESS:
                    TVCommonLog.i(TAG, "CloseProcessHandler CLOSE_PROCESS : inActivity = " + inActivity);
                    // 如果处于后台则杀死进程
                    if (!inActivity) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;

            }
        }
    };

    /**
     * Intents without a package, or with another package, are dropped. For "projection_add_member"
     * the page gets TVAPI.denotify with cmd 5, code 5001 and "update member".
     */
    private class WebRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 投屏的消息只在本App生效
            String sourceAppPkg = intent.getPackage();
            if (TextUtils.isEmpty(sourceAppPkg)
                    || !sourceAppPkg.equals(context.getPackageName())) {
                return;
            }

            String action = intent.getAction();
            TVCommonLog.i(TAG, "WebBaseBroadcastReceiver action");
            if (TextUtils.equals("projection_add_member", action)) {
                if (mTvWebview != null) {
                    mTvWebview.loadUrl("javascript:TVAPI.denotify(" + getJSAPIParameter(5, 1, "update member") + ")");
                }
            }
        }
    }

    /**
     * Native methods exposed to the page under both WebView annotation types. Each returns a
     * code-0 message from H5Utils even when the JSON argument fails to parse.
     */
    public class H5TVAPIProxyJSInterface extends H5TVAPIClinetProxy implements
            H5TVAPINonCommJsInterface {

        public H5TVAPIProxyJSInterface(Activity context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String showToast(String json) {
            TVCommonLog.i(TAG, "jsapi showToast json : " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing "txt" field throws JSONException, so no toast is shown and the call
                // still reports success.
                String toastText = jsonObject.getString("txt");
                if (!TextUtils.isEmpty(toastText)) {
                    TvBaseHelper.showToast(H5BrowserActivity.this, toastText, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return H5Utils.getJSAPIReturnMsg(0, "showToast call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String hideLoading(String json) {
            TVCommonLog.i(TAG, "jsapi hideLoading json : " + json);

            hideProgressbarAndBackground();
            return H5Utils.getJSAPIReturnMsg(0, "hideLoading call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String showLoading(String json) {
            TVCommonLog.i(TAG, "jsapi showLoading json : " + json);
            showProgressbarAndBackground();
            return H5Utils.getJSAPIReturnMsg(0, "showLoading call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String closePage(String json) {
            TVCommonLog.i(TAG, "jsapi closePage json : " + json);
            // Both closePage and closeActivity end the activity the same way, through
            // H5Utils.finish.
            H5Utils.finish(H5BrowserActivity.this);
            return H5Utils.getJSAPIReturnMsg(0, "closePage call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String closeActivity(String json) {
            TVCommonLog.i(TAG, "jsapi closeActivity json : " + json);
            H5Utils.finish(H5BrowserActivity.this);
            return H5Utils.getJSAPIReturnMsg(0, "closeActivity call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String startProjectionConnect(String json) {
            TVCommonLog.i(TAG, "jsapi startProjectionConnect json : " + json);
            HashMap<String, Object> nameValuePairs = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing or non-boolean isNotify throws, so the result map comes back empty and
                // no receiver is registered.
                boolean isNotify = jsonObject.getBoolean("isNotify");
                if (isNotify) {
                    nameValuePairs.put("updateMember", "1");
                    // 注册广播
                    if (mWebBaseBroadcastReceive == null) {
                        mWebBaseBroadcastReceive = new WebRefreshBroadcastReceiver();
                        H5BrowserActivity.this.registerReceiver(mWebBaseBroadcastReceive, new IntentFilter("projection_add_member"));
                    }
                } else {
                    nameValuePairs.put("updateMember", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return H5Utils.getJSAPIReturnMsg(0, "startProjectionConnect call", nameValuePairs);
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String screenCap(String json) {
            TVCommonLog.i(TAG, "jsapi screenCap json : " + json);
            H5Utils.startScreenCap(H5BrowserActivity.this);
            return H5Utils.getJSAPIReturnMsg(0, "screenCap call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String openProjection(String json) {
            TVCommonLog.i(TAG, "jsapi openProjection json : " + json);
            // The broadcast is limited to this app's package through setPackage.
            if (mContext != null) {
                Intent intent = new Intent();
                intent.setPackage(mContext.getPackageName());
                intent.setAction("H5_OPEN_PROJECTION_BRODCAST_ACTION");
                mContext.sendBroadcast(intent);
            }
            return H5Utils.getJSAPIReturnMsg(0, "openProjection call", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String onLoadProcess(String json) {
            // Step codes: 1 first screen and 2 whole page (only during the first load), 3 and 4
            // WebSocket start and end, 5 and 6 first-screen QR start and end. Repeated steps
            // overwrite earlier times, and unknown steps are ignored.
            TVCommonLog.i(TAG, "jsapi onLoadProcess json : " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                long currentTime = SystemClock.elapsedRealtime();
                int step = jsonObject.getInt("step");
                if (step == 1 && isFirstLoad) {
                    // 首屏加载完成
                    firstSceenLoadTime = currentTime;
                } else if (step == 2 && isFirstLoad) {
                    // 整个H5页面加载完成
                    wholePageLoadTime = currentTime;
                } else if (step == 5) {
                    // 开始加载首屏二维码
                    qrencodeLoadStartTime = currentTime;
                } else if (step == 6) {
                    // 首屏二维码加载完成
                    qrencodeLoadFinishTime = currentTime;
                } else if (step == 3) {
                    // 开始加载WebSocket
                    websocketLoadStartTime = currentTime;
                } else if (step == 4) {
                    // WebSocket加载完成
                    websocketLoadFinishTime = currentTime;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return H5Utils.getJSAPIReturnMsg(0, "onLoadProcess call", new HashMap<String, Object>());
        }
    }

    /**
     * One parsed entry from the "layer_type" array: a URL page marker, or "allpages", and a
     * rendering type.
     */
    private class PageLayerType {
        public String page;
        public String type;
    }
}
