// Stand-in for the host app's H5TVAPI service, which serves window.TVAPI to the H5 process over
// IH5TVAPIService. The host app itself (accounts, player, detail pages, payments) is not rebuilt:
// sign-in stays signed out, billing stays unpaid, calls that would open a host screen answer with
// what was asked for, and the rest is computed from the request, the device or what the service
// was told before. Answers take the JS API's JSON form from H5Utils.getJSAPIReturnMsg.
package com.lanvenex.video.h5;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanvenex.utils.helper.TvBaseHelper;
import com.tencent.qqlivetv.h5.H5Utils;
import com.tencent.qqlivetv.plugincenter.aidl.h5.IH5TVAPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5TVAPIService extends Service {
    private static final String TAG = "H5TVAPIService";
    private static final String KEY_PAY_INFO = "payInfo";

    private final HashMap<String, String> mInfo = new HashMap<String, String>();
    private final ArrayList<String> mIotBindList = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static String answer(String call, HashMap<String, Object> data) {
        return H5Utils.getJSAPIReturnMsg(0, call + " call", data);
    }

    /** A host screen is not opened here: the answer carries what was asked for. */
    private static String echo(String call, String requestJson) {
        Log.i(TAG, call + " : " + requestJson);
        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
            JSONObject request = new JSONObject(requestJson);
            Iterator<String> keys = request.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, request.get(key));
            }
        } catch (JSONException | NullPointerException e) {
            data.put("request", requestJson);
        }
        return answer(call, data);
    }

    private static String optString(String requestJson, String key) {
        try {
            return new JSONObject(requestJson).optString(key, null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private final IH5TVAPIService.Stub mBinder = new IH5TVAPIService.Stub() {
        @Override
        public String log(String logText) {
            Log.i(TAG, "page log : " + logText);
            return answer("log", null);
        }

        @Override
        public String getUserInfo(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("isLogin", false);
            return answer("getUserInfo", data);
        }

        @Override
        public String getQUA(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("qua", "MF=" + Build.MANUFACTURER + "&MD=" + Build.MODEL + "&OS=" + Build.VERSION.RELEASE
                    + "&API=" + Build.VERSION.SDK_INT
                    + "&VN=" + versionName());
            return answer("getQUA", data);
        }

        @Override
        public String getAppInfo(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("packageName", getPackageName());
            data.put("versionName", versionName());
            return answer("getAppInfo", data);
        }

        @Override
        public String getWebkeyFlag(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("webkeyFlag", TvBaseHelper.getIntegerForKey("webkeyFlag", 2));
            return answer("getWebkeyFlag", data);
        }

        @Override
        public String onlogin(String requestJson) {
            Log.i(TAG, "onlogin, sign-in is not served here : " + requestJson);
            return answer("onlogin", null);
        }

        @Override
        public String startLiveDetail(String requestJson) {
            return echo("startLiveDetail", requestJson);
        }

        @Override
        public String startPlayer(String requestJson) {
            return echo("startPlayer", requestJson);
        }

        @Override
        public String startDetail(String requestJson) {
            return echo("startDetail", requestJson);
        }

        @Override
        public String startBind(String requestJson) {
            return echo("startBind", requestJson);
        }

        @Override
        public String notifySyncFollowList(String requestJson) {
            return echo("notifySyncFollowList", requestJson);
        }

        @Override
        public String startSportsMatchActivity(String requestJson) {
            return echo("startSportsMatchActivity", requestJson);
        }

        @Override
        public String setInfo(String requestJson) {
            String key = optString(requestJson, "key");
            if (key == null) {
                return H5Utils.getJSAPIReturnMsg(-1, "setInfo needs a key", null);
            }
            synchronized (mInfo) {
                mInfo.put(key, optString(requestJson, "value"));
            }
            return answer("setInfo", null);
        }

        @Override
        public String onPay(String requestJson) {
            return echo("onPay", requestJson);
        }

        @Override
        public String tryPlay(String requestJson) {
            return echo("tryPlay", requestJson);
        }

        @Override
        public String play(String requestJson) {
            return echo("play", requestJson);
        }

        @Override
        public String h5PageReport(String reportJson) {
            Log.i(TAG, "h5PageReport : " + reportJson);
            return answer("h5PageReport", null);
        }

        @Override
        public String writePayInfo(String requestJson) {
            synchronized (mInfo) {
                mInfo.put(KEY_PAY_INFO, requestJson);
            }
            return answer("writePayInfo", null);
        }

        @Override
        public String jumpAppPage(String requestJson) {
            return echo("jumpAppPage", requestJson);
        }

        @Override
        public String startPay(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("isPay", false);
            return answer("startPay", data);
        }

        @Override
        public String open(String requestJson) {
            return echo("open", requestJson);
        }

        @Override
        public String getInfo(String requestJson) {
            String key = optString(requestJson, "key");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("key", key);
            synchronized (mInfo) {
                data.put("value", mInfo.get(key));
            }
            return answer("getInfo", data);
        }

        @Override
        public String uploadLog(String requestJson) {
            Log.i(TAG, "uploadLog : " + requestJson);
            return answer("uploadLog", null);
        }

        @Override
        public String getDeviceInfo(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("sdkInt", Build.VERSION.SDK_INT);
            return answer("getDeviceInfo", data);
        }

        @Override
        public String getTvskey(String requestJson) {
            // signed out: no key
            return "";
        }

        @Override
        public String logout(String requestJson) {
            Log.i(TAG, "logout, signed out already");
            return answer("logout", null);
        }

        @Override
        public String getIotBindList(String requestJson) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            synchronized (mIotBindList) {
                data.put("list", new org.json.JSONArray(mIotBindList));
            }
            return answer("getIotBindList", data);
        }

        @Override
        public String delAllIotBind(String requestJson) {
            synchronized (mIotBindList) {
                mIotBindList.clear();
            }
            return answer("delAllIotBind", null);
        }

        @Override
        public void onPageLoadFinish(String url, int status, long beginStart, long beginLoading,
                                     long beginRedirect, long beginOnContentDomLoaded, long domInteractive,
                                     long domContentLoaded, long domComplete, boolean isHijack) {
            Log.i(TAG, "onPageLoadFinish url : " + url + ", status : " + status + ", costs : " + beginStart
                    + "," + beginLoading + "," + beginRedirect + "," + beginOnContentDomLoaded + ","
                    + domInteractive + "," + domContentLoaded + "," + domComplete + ", isXWalkView : " + isHijack);
        }

        @Override
        public void onPageLoadCancle(String url, long beginStart, long beginLoading, long beginRedirect,
                                     long beginOnContentDomLoaded) {
            Log.i(TAG, "onPageLoadCancle url : " + url + ", costs : " + beginStart + "," + beginLoading
                    + "," + beginRedirect + "," + beginOnContentDomLoaded);
        }
    };
}
