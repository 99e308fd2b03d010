/*
 * Static helpers for the H5 web pages: they build the ret/msg/data JSON that JS API calls return,
 * capture the activity window to a PNG on a worker thread, check network and SSL state, echo
 * selected logcat tags, and prepare the Crosswalk native library. Four static fields hold the
 * login, payment, preview and tip results that page code sets through the setters. addIntentResult
 * copies them into an intent for the caller. clearIntentResult resets all four, while finish
 * resets only the login flag, so the copy has to happen before either reset. The fields are plain
 * statics shared by every caller in the process.
 */
package com.tencent.qqlivetv.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;

import com.lanvenex.utils.helper.TvBaseHelper;
import com.lanvenex.utils.log.TVCommonLog;
import com.tencent.qqlive.constants.AppFilePaths;
import com.tencent.qqlivetv.plugincenter.load.PluginLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chromium.base.PathUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.library_loader.ProcessInitException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5相关的工具类公共类
 */
public class H5Utils {
    private static final String TAG = "H5Utils";
    /**
     * Written through setIsLoginStateChaged, sent under IS_LOGIN_STATE_CHANGED, and set back to
     * false by both finish and clearIntentResult.
     */
    public static boolean isLoginStateChaged = false;//登录是否改变
    public static boolean isPay = false;//是否支付
    /**
     * Empty means normal playback per the setter's doc; clearIntentResult restores the empty
     * string.
     */
    public static String playTips = "";//播放提重
    public static boolean isCanPlayPreview = false;//是否可以题前播放

    /**
     * js api 同一返回数据处理
     *
     * @param ret       相应返回码
     * @param msg       返回的提重msg
     * @param kvMsgData 数据传递k-v值
     * @return JSON字符串，出错时为空串
     */
    public static String getJSAPIReturnMsg(int ret, String msg, HashMap<String, Object> kvMsgData) {
        // Assigned only after the whole object is built, so a JSONException leaves the caller with
        // an empty string rather than partial JSON.
        String returnJsonStr = "";
        JSONObject returnJsonObject = new JSONObject();
        try {
            returnJsonObject.putOpt("ret", ret);
            // A null msg is written as an empty string because putOpt skips null values, which
            // would drop the msg key entirely.
            returnJsonObject.putOpt("msg", msg == null ? "" : msg);
            JSONObject dataJsonObject = new JSONObject();
            // A null or empty map still yields an empty data object, e.g. ret 0 and msg "ok" give
            // {"ret":0,"msg":"ok","data":{}}.
            if (kvMsgData != null && !kvMsgData.isEmpty()) {
                Set<Map.Entry<String, Object>> set = kvMsgData.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    // Entries whose value is null are skipped by putOpt, so their keys do not
                    // appear under data.
                    dataJsonObject.putOpt(entry.getKey(), entry.getValue());
                }
            }
            returnJsonObject.putOpt("data", dataJsonObject);
            returnJsonStr = returnJsonObject.toString();
        } catch (JSONException ex) {
            TVCommonLog.e(TAG, "getJSAPIReturnMsg error:" + ex.getMessage());
        }
        TVCommonLog.i(TAG, "getJSAPIReturnMsg,value:" + returnJsonStr);
        return returnJsonStr;
    }

    /**
     * 获取JS API信息
     */
    public static String getJsApiInfo(String callBackFunName) {
        // The reply carries only JSAPI_VERSION under the key version, with ret 0.
        HashMap<String, Object> kvMsgData = new HashMap<String, Object>();
        kvMsgData.put("version", H5const.JSAPI_VERSION);
        return getJSAPIReturnMsg(0, "getJsApiInfo call", kvMsgData);
    }

    /**
     * 截屏逻辑
     *
     * @param pActivity 当前Activity
     */
    public static void startScreenCap(final Activity pActivity)  {
        // Reading the drawing cache touches the view, so this part runs on the caller's thread;
        // only cropping and file writing move to the background thread below.
        View decorView = pActivity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        final Bitmap bitmap = decorView.getDrawingCache();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height, e.g. frame.top 48 on a
        // 1080-row display crops rows 48 to 1079, a 1032-row bitmap.
        final int statusHeight = frame.top;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = pActivity.getWindowManager().getDefaultDisplay().getWidth();
                int height = pActivity.getWindowManager().getDefaultDisplay().getHeight();
                Bitmap bp = Bitmap.createBitmap(bitmap, 0, statusHeight, width, height - statusHeight);
                if (bp == null) {
                    TVCommonLog.e(TAG, "bitmap is null.");
                } else {
                    String fileDir = AppFilePaths.getScreenCapDir(pActivity);
                    try {
                        File file = new File(fileDir);
                        // mkdir creates only the last path element, so the parent of the capture
                        // directory has to exist already.
                        if (!file.exists()) {
                            file.mkdir();
                        } else {
                            File[] files = file.listFiles();
                            // With five or more entries, one entry is deleted before each new
                            // capture is written, so the folder does not keep growing.
                            if (files != null && files.length >= 5) {
                                List<File> fileList = Arrays.asList(files);
                                // Directories sort before files, then by name; because names end
                                // in a millisecond timestamp, the first file is the oldest
                                // capture, e.g. webview_100.png before webview_200.png.
                                Collections.sort(fileList, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        if (o1.isDirectory() && o2.isFile())
                                            return -1;
                                        if (o1.isFile() && o2.isDirectory())
                                            return 1;
                                        return o1.getName().compareTo(o2.getName());
                                    }
                                });
                                if (fileList.get(0).exists()) {
                                    fileList.get(0).delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        TVCommonLog.e(TAG, "fileDir: " + fileDir + ", exception: " + e.toString());
                    }
                    // The timestamp keeps names unique per millisecond and provides the ordering
                    // that the pruning step above relies on.
                    String fileName = fileDir + "/webview_" + System.currentTimeMillis() + ".png";
                    try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
                        if (outputStream != null) {
                            // PNG is lossless, so the quality value 90 does not change the output.
                            bp.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                            outputStream.flush();
                            outputStream.close();
                        }

                    } catch (Exception e) {
                        TVCommonLog.e(TAG, "fileName: " + fileName + ", exception: " + e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * The activity's own launch intent is returned as the RESULT_OK data; a null activity does
     * nothing.
     */
    public static void finish(Activity activity) {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
            // 返回时重置状态
            isLoginStateChaged = false;
        }
    }

    /**
     * 返回给到上层的信息
     */
    public static void addIntentResult(Intent intent) {
        // Copies the current values, so call it after the page has set them and before finish or
        // clearIntentResult resets them; a null intent is ignored.
        if (intent != null) {
            intent.putExtra(H5const.IS_LOGIN_STATE_CHANGED, isLoginStateChaged);
            intent.putExtra(H5const.IS_PAY, isPay);
            intent.putExtra(H5const.INTENT_EXTRA_IS_CAN_PLAY_PREVIEW, isCanPlayPreview);
            intent.putExtra(H5const.PLAY_TIPS, playTips);
        }
    }

    /**
     * 返回时重置状态
     */
    public static void clearIntentResult() {
        isLoginStateChaged = false;
        isPay = false;
        playTips = "";
        isCanPlayPreview = false;
    }

    /**
     * 设置是否为登陆身份变化
     * setIsLoginStateChaged false 表由未登线状态转变为登线状态
     * setIsLoginStateChaged true 表由登线――>未登陆/未登线――>登陆等状态转变
     */
    public static void setIsLoginStateChaged(boolean state) {
        isLoginStateChaged = state;
    }

    /**
     * 获取是否为登陆身份变化
     * setIsLoginStateChaged false 表由未登线状态转变为登线状态
     * setIsLoginStateChaged true 表由登线――>未登陆/未登线――>登陆等状态转变
     */
    public static boolean getIsLoginStateChaged() {
        return isLoginStateChaged;
    }

    /**
     * 是否为已经支付了
     * isPay false 表示未支付或取消支付
     * isPay true 表示支付成功
     */
    public static void setIsPay(boolean pIsPay) {
        isPay = pIsPay;
    }

    /**
     * 是否为已经支付了
     * isPay false 表示未支付或取消支付
     * isPay true 表示支付成功
     */
    public static boolean getIsPay() {
        return isPay;
    }

    /**
     * isCanPlayPreview true, 未登陆/未登陆 且可以进入页面且可以播放100%的无压缩的视频
     * isCanPlayPreview false,登线且已登陆
     */
    public static void setIsCanPlayPreview(boolean isCanPlay) {
        isCanPlayPreview = isCanPlay;
    }

    public static boolean getIsCanPlayPreview() {
        return isCanPlayPreview;
    }

    /**
     * playTips != "" 未登线且不可以播放视要提体
     * playTips == "" 普通播放
     */
    public static void setPlayTips(String tips) {
        // The value is stored as given, including null, and addIntentResult passes it on
        // unchanged.
        playTips = tips;
    }

    public static String getPlayTips() {
        return playTips;
    }

    public static String getPluginVersion() {
        return H5const.PLUGIN_VERSION;
    }

    public static String getXWalkVersion() {
        return H5const.XWALK_VERSION;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context pContext) {
        // False when there is no context, no ConnectivityManager, or no active network.
        if (pContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isAvailable()) {
                return false;
            } else {// 有可能不可用，是处于连接或者未连接
                // An available network counts only when its state is CONNECTED, so CONNECTING or
                // DISCONNECTED returns false.
                return ni.getState() == NetworkInfo.State.CONNECTED;
            }
        }
    }

    /**
     * Returns true when the error includes untrusted, host mismatch or invalid, or when the
     * current time falls outside the certificate's validity; a null error or a null certificate
     * with none of those flags returns false. True therefore marks a problem found.
     */
    public static boolean isSSLProceed(SslError p_err){
        boolean isError = false;
        if(p_err != null){
            if (p_err.hasError(SslError.SSL_UNTRUSTED)
                    || p_err.hasError(SslError.SSL_IDMISMATCH)
                    || p_err.hasError(SslError.SSL_INVALID)) {
                // 证书不受信任、域名不匹配或证书无效
                TVCommonLog.e(TAG, "isSSLProceed primaryError :" + p_err.getPrimaryError());
                return true;
            }
            SslCertificate certificate = p_err.getCertificate();
            if(certificate != null){
                long before = certificate.getValidNotBeforeDate().getTime();
                long after = certificate.getValidNotAfterDate().getTime();

                long curr = System.currentTimeMillis();
                TVCommonLog.e(TAG, "isSSLProceed before :"+before+ ", after :"+after+", currentTime :"+curr);
                // Both bounds count as outside, e.g. with before 1000 and after 2000 only times
                // 1001 to 1999 pass.
                if(curr <= before || curr >= after){
                    // 当前时间不在证书有效期内
                    isError = true;
                }
            }
        }
        return isError;
    }

    /**
     * Starts logcat filtered to the listed tags and writes each line into the app log; without -d
     * logcat keeps streaming, so the read loop does not return on its own and this must run off
     * the UI thread.
     */
    public static void printChromiumLog(){
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add("logcat");
            list.add("-s");

            int sdkVersion = TvBaseHelper.getSdkVersion();
            // The web view's log tag depends on the platform level: webkit below KITKAT, chromium
            // from KITKAT on.
            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                list.add("webkit");
            } else { // 大于等于安卓4.4，使用新的日志
                list.add("chromium");
            }
            list.add("WebSocketClient");
            list.add("dalvikvm");
            // The argument array is passed straight to exec, so no shell parses the tag names.
            Process process = Runtime.getRuntime().exec(list.toArray(new String[0]));

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                TVCommonLog.i(TAG, line);
            }
        } catch ( IOException e) {
            TVCommonLog.e(TAG, e.toString());
        }

    }
    @SuppressWarnings("unchecked")
    public static boolean initCrossWalk(Context context) {
        boolean ret = true;
        if(context == null){
            return false;
        }
        // 先加载cross-walk动态包
        if(PluginLoader.loadLibrary("xwalk", H5const.XWALK_SO)){
            try {
                // The instance fetched here is the one whose mLoaded field is set below; obtaining
                // it can throw ProcessInitException.
                LibraryLoader libraryLoader = LibraryLoader.get(1);
                Class xwalkViewDelegate = Class.forName("org.xwalk.core.internal.XWalkViewDelegate");
                Field sLibraryLoaded = xwalkViewDelegate.getDeclaredField("sLibraryLoaded");
                sLibraryLoaded.setAccessible(true);
                // The target is null because sLibraryLoaded is a static field; accessibility is
                // switched back off right after the write.
                sLibraryLoaded.setBoolean(null, true);
                sLibraryLoaded.setAccessible(false);

                Field mLoaded = LibraryLoader.class.getDeclaredField("mLoaded");
                mLoaded.setAccessible(true);
                mLoaded.setBoolean(libraryLoader, true);
                mLoaded.setAccessible(false);

                // Reached only when both flags have been written, so any reflection failure skips
                // the suffix.
                PathUtils.setPrivateDataDirectorySuffix("xwalkcore", context);
            } catch (NoSuchFieldException ex) {
                ret = false;
                TVCommonLog.i(TAG, "initCrossWalk NoSuchFieldException :" + ex.getMessage());
                return ret;
            } catch (IllegalAccessException ex) {
                ret = false;
                TVCommonLog.i(TAG, "initCrossWalk IllegalAccessException :" + ex.getMessage());
                return ret;
            } catch (ClassNotFoundException ex) {
                ret = false;
                TVCommonLog.i(TAG, "initCrossWalk ClassNotFoundException :" + ex.getMessage());
                return ret;
            } catch (ProcessInitException ex) {
                ret = false;
                TVCommonLog.i(TAG, "initCrossWalk ProcessInitException :" + ex.getMessage());
                return ret;
            }
            TVCommonLog.i(TAG, "initCrossWalk loadLibrary MODULE_XWALK success");
        }else{
            ret = false;
            TVCommonLog.i(TAG, "initCrossWalk loadLibrary MODULE_XWALK fail");
        }
        TVCommonLog.i(TAG, "initCrossWalk ret :" + ret);
        return ret;
    }
}
