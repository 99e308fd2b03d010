/*
 * JavaScript bridge for both system WebView and Crosswalk pages. Each JS API call goes over Binder
 * to a service that bindServices finds by action within this app's package, and the page gets back
 * the service's string reply. mService is null until onServiceConnected sets it and again after a
 * disconnect; meanwhile most methods return an empty string. Some calls also update shared flags
 * in H5Utils (login changed, paid, preview allowed, play tips) or finish the host activity.
 * RemoteExceptions are printed and swallowed, so the page sees an empty result rather than an
 * error.
 */
package com.tencent.qqlivetv.h5;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanvenex.utils.helper.TvBaseHelper;
import com.lanvenex.utils.log.TVCommonLog;
import com.tencent.qqlivetv.plugincenter.aidl.h5.IH5TVAPIService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5TVAPIClinetProxy implements H5TVPAICommJsInterface, H5AidlInterface {
    private static final String TAG = "H5TVAPIClinetProxy";
    /**
     * Binder proxy shared by every call below; MyServiceConnection writes it, and each forwarding
     * method null-checks it first.
     */
    private IH5TVAPIService mService;
    private Activity mActivity;
    /**
     * Optional listener; it is notified after mService is set on connect and after it is cleared
     * on disconnect.
     */
    private H5ServiceConnectedCallback mServiceConnectedCallback;
    /**
     * Kept so unBindServices can pass the same connection object that was used to bind.
     */
    private MyServiceConnection connection;

    /**
     * The activity binds the service, is finished after login, preview or play calls, and receives
     * the tvskey script when it is an H5BrowserActivity.
     */
    public H5TVAPIClinetProxy(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setH5ServiceConnectedCallback(H5ServiceConnectedCallback callback) {
        this.mServiceConnectedCallback = callback;
    }


    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and setPackage limits the action
     * intent to this app's package; a null activity makes this a no-op.
     */
    public void bindServices() {
        if (mActivity != null) {
            connection = new MyServiceConnection();
            Intent service = new Intent(H5const.MSG_ACTION_START_SERVICE_TVPAI);
            service.setPackage(TvBaseHelper.getPackageName());
            mActivity.bindService(service, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Precondition: bindServices must have run first, because connection is only assigned there.
     */
    public void unBindServices() {
        if (mActivity != null) {
            mActivity.unbindService(connection);
        }
    }


    /**
     * Template for the plain forwarders: it returns the service reply, or "" when unbound or when
     * the remote call throws.
     */
    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String log(String logText) {
        String result = "";
        if (mService != null) {
            try {
                result = mService.log(logText);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Plain forwarder: it logs the call name, then returns the service reply unchanged.
     */
    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUserInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getUserInfo " );
        String result = "";
        if (mService != null) {
            try {
                result = mService.getUserInfo(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getQUA(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getQUA " );
        String result = "";
        if (mService != null) {
            try {
                result = mService.getQUA(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getAppInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getAppInfo " );
        String result = "";
        if (mService != null) {
            try {
                result = mService.getAppInfo(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getWebkeyFlag(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getWebkeyFlag " );
        String result = "";
        if (mService != null) {
            try {
                result = mService.getWebkeyFlag(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String onlogin(String requestJson) {
        TVCommonLog.i(TAG, "jsapi onlogin " );
        String result = "";
        // -1 means unknown. It stays -1 when the JSON is malformed or lacks loginMode, and the
        // page is then never finished here.
        int loginMode = -1;
        try {
            JSONObject jObj = new JSONObject(requestJson);
            loginMode = jObj.getInt("loginMode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mService != null) {
            try {
                result = mService.onlogin(requestJson);
                // Reached only when the remote call returns normally; a RemoteException skips both
                // the flag and the finish.
                H5Utils.setIsLoginStateChaged(true);
                if (loginMode == 0){
                    H5Utils.finish(mActivity);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startLiveDetail(String requestJson) {
        // The following start*, sync and sports calls are plain forwarders; all side effects
        // happen in the service.
        TVCommonLog.i(TAG, "jsapi startLiveDetail " );
        String result = "";
        if (mService != null) {
            try {
                result =  mService.startLiveDetail(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startPlayer(String requestJson) {
        TVCommonLog.i(TAG, "jsapi startPlayer " );
        String result = "";
        if (mService != null) {
            try {
                result = mService.startPlayer(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startDetail(String requestJson) {
        TVCommonLog.i(TAG, "jsapi startDetail " );
        String result = "";
        if (mService != null) {
            try {
                result =  mService.startDetail(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startBind(String requestJson) {
        TVCommonLog.i(TAG, "jsapi startBind " );
        String result = "";
        if (mService != null) {
            try {
                result =  mService.startBind(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String notifySyncFollowList(String requestJson) {
        TVCommonLog.i(TAG, "jsapi notifySyncFollowList");
        String result = "";
        if (mService != null) {
            try {
                result = mService.notifySyncFollowList(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startSportsMatchActivity(String requestJson) {
        TVCommonLog.i(TAG, "jsapi startSportsMatchActivity");
        String result = "";
        if (mService != null) {
            try {
                result = mService.startSportsMatchActivity(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String setInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi setInfo");
        String result = "";
        if (mService != null) {
            try {
                result =  mService.setInfo(requestJson);
                // This parse runs after the remote call, so a missing "key" throws JSONException
                // only after setInfo reached the service; the first reply is still returned.
                JSONObject jsonObject = new JSONObject(requestJson);
                String key =jsonObject.getString("key");
                if ("pay".equals(key)) {
                    onPay(requestJson);
                }
                if ("login".equals(key)) {
                    H5Utils.setIsLoginStateChaged(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String onPay(String requestJson) {
        TVCommonLog.i(TAG, "jsapi onPay");
        String result = "";
        if (mService != null) {
            try {
                result = mService.onPay(requestJson);
                H5Utils.setIsPay(true);
                // The nested try keeps a JSON failure from undoing the paid flag; a request
                // without "tips" throws here and the current tips stay.
                try {
                    JSONObject jsonObject = new JSONObject(requestJson);
                    //如果设置了tips内容，则重新赋值tips,否则保持不变
                    String tips = jsonObject.getString("tips");
                    if (!TextUtils.isEmpty(tips)) {
                        H5Utils.setPlayTips(tips);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String tryPlay(String requestJson) {
        TVCommonLog.i(TAG, "jsapi Try");
        String result = "";
        if (mService != null) {
            try {
                result = mService.tryPlay(requestJson);
                H5Utils.setIsCanPlayPreview(true);
                H5Utils.finish(mActivity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String play(String requestJson) {
        TVCommonLog.i(TAG, "jsapi Play");
        String result = "";
        if (mService != null) {
            try {
                result = mService.play(requestJson);
                H5Utils.setIsPay(true);
                try {
                    JSONObject jsonObject = new JSONObject(requestJson);
                    //如果设置了tips内容，则重新赋值tips,否则保持不变
                    String tips = jsonObject.getString("tips");
                    if (!TextUtils.isEmpty(tips)) {
                        H5Utils.setPlayTips(tips);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the inner JSON try, so a request without "tips" still closes
                // the page.
                H5Utils.finish(mActivity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String h5PageReport(String reportJson) {
        TVCommonLog.i(TAG, "jsapi h5PageReport reportJson : " + reportJson);
        String result = "";
        if (mService != null) {
            try {
                result =  mService.h5PageReport(reportJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String writePayInfo(String requestJson) {
        String result = "";
        if (mService != null) {
            try {
                result = mService.writePayInfo(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String jumpAppPage(String requestJson) {
        String result = "";
        if (mService != null) {
            try {
                result = mService.jumpAppPage(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String startPay(String requestJson) {
        String result = "";
        if (mService != null) {
            try {
                result = mService.startPay(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String open(String requestJson) {
        TVCommonLog.i(TAG, "jsapi open");
        String result = "";
        if (mService != null) {
            try {
                result = mService.open(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getInfo");
        String result = "";
        if (mService != null) {
            try {
                result = mService.getInfo(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String uploadLog(String requestJson) {
        TVCommonLog.i(TAG, "jsapi uploadLog");
        String result = "";
        if (mService != null) {
            try {
                result = mService.uploadLog(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getDeviceInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getDeviceInfo");
        String result = "";
        if (mService != null) {
            try {
                result =  mService.getDeviceInfo(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getTvskey(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getTvskey json : " + requestJson);
        String errmsg = "getTvskey call";
        int errcode = -1;
        String skey = "";
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(requestJson);
            // A request without "cb" throws here and leaves the previous callback name in
            // H5JsapiKey; the key is still fetched below.
            String value = jsonObject.getString(H5JsapiKey.KEY_TVSKEY_CB);
            TVCommonLog.i(TAG, "jsapi getTvskey value : " + value);
            H5JsapiKey.setTvskeyValue(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mService != null) {
            errcode = 0;
            try {
                skey =  mService.getTvskey(requestJson);
            } catch (RemoteException e) {
                errcode = -1;
                e.printStackTrace();
            }
        }
        // Logs only whether the key is empty, not the key itself.
        TVCommonLog.i(TAG, "jsapi getTvskey skey empty : " + TextUtils.isEmpty(skey));
        // The key is pushed into the page only for H5BrowserActivity hosts; other hosts get it
        // only through the return value.
        if (mActivity instanceof H5BrowserActivity) {
            ((H5BrowserActivity) mActivity).loadTvskeyJs(skey);
        }
        // The map entry is named "tvksey" as written; page code reading the reply must use that
        // exact name.
        map.put("tvksey", skey);
        return H5Utils.getJSAPIReturnMsg(errcode, errmsg, map);
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String logout(final String requestJson) {
        TVCommonLog.i(TAG, "jsapi logout");
        if (mActivity != null) {
            if (mActivity instanceof H5BrowserActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mService is read when the runnable runs, so a disconnect in between
                        // skips the remote call.
                        if (mService != null) {
                            try {
                                mService.logout(requestJson);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        String errmsg = "logout call";
        int errcode = 0;
        HashMap<String, Object> map = new HashMap<String, Object>();
        return H5Utils.getJSAPIReturnMsg(errcode, errmsg, map);
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getJsApiInfo(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getJsapiInfo : " + requestJson);
        return H5Utils.getJsApiInfo(requestJson);
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getIotBindList(String requestJson) {
        TVCommonLog.i(TAG, "jsapi getIotBindList : " + requestJson);
        String result = "";
        if (mService != null) {
            try {
                result = mService.getIotBindList(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String delAllIotBind(String requestJson) {
        TVCommonLog.i(TAG, "jsapi DelAllIotBinder : " + requestJson);
        String result = "";
        if (mService != null) {
            try {
                result =  mService.delAllIotBind(requestJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onPageLoadFinish(String url, int status, long beginStart, long beginLoading,
                                 long beginRedirect, long beginOnContentDomLoaded, long domInteractive,
                                 long domContentLoaded, long domComplete, boolean isHijack) {
        TVCommonLog.i(TAG, "aidl onPageLoadFinish");
        // This if has no braces; the try statement below is its whole body.
        if (null != mService)
            try {
                mService.onPageLoadFinish(url, status,beginStart,beginLoading,beginRedirect,
                        beginOnContentDomLoaded,domInteractive,domContentLoaded, domComplete,isHijack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onPageLoadCancle(String url, long beginStart, long beginLoading, long beginRedirect, long beginOnContentDomLoaded) {
        TVCommonLog.i(TAG, "aidl onPageLoadCancle");
        // Same shape as onPageLoadFinish: the cancel timings are dropped when no service is bound.
        if (null != mService)
            try {
                mService.onPageLoadCancle(url, beginStart, beginLoading, beginRedirect, beginOnContentDomLoaded);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * The only writer of mService. asInterface wraps the binder on connect, and disconnect clears
     * it so later calls fall back to empty or error replies; the callback is notified after each
     * change.
     */
    class MyServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder iservice) {
            mService = IH5TVAPIService.Stub.asInterface(iservice);
            if (mServiceConnectedCallback != null) {
                mServiceConnectedCallback.connected();
            }
            TVCommonLog.i(TAG, "onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            if (mServiceConnectedCallback != null) {
                mServiceConnectedCallback.disConnected();
            }
            TVCommonLog.i(TAG, "onServiceDisconnected");
        }
    }
}
