/*
 * Singleton table of error tip texts keyed by error type and code, loaded from a JSON array in the
 * app's assets. init reads the whole asset, parses each entry into a title and subtitle, and
 * replaces any earlier table; getErrorTips then looks up by the same key. All access is
 * synchronized on the instance. A read or parse failure is only logged, and hasInit still reports
 * true, keeping whatever entries were parsed before the failure.
 */
package com.tencent.qqlive.utils;

import android.content.Context;

import com.lanvenex.utils.log.TVCommonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误提示文案，按 (错误类型, 错误码) 从应用自带的 assets/error_tips.json 读取
 */
public class TVErrorTips {
    private static final String TAG = "TVErrorTips";
    private static final String TIPS_FILE = "error_tips.json";
    private static final TVErrorTips sInstance = new TVErrorTips();

    /**
     * The key is type and code joined by a comma, e.g. type 2000 and code -2 give "2000,-2"; a
     * later entry with the same pair overwrites an earlier one.
     */
    private final HashMap<String, ErrorTipData> mTips = new HashMap<String, ErrorTipData>();
    private boolean mHasInit = false;

    public static class ErrorTipData {
        public String title;
        public String subTitle;
    }

    public static TVErrorTips getInstance() {
        return sInstance;
    }

    public synchronized boolean hasInit() {
        return mHasInit;
    }

    public synchronized void init(Context context) {
        mTips.clear();
        try {
            InputStream in = context.getAssets().open(TIPS_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            JSONArray tips = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < tips.length(); i++) {
                JSONObject tip = tips.getJSONObject(i);
                ErrorTipData data = new ErrorTipData();
                data.title = tip.optString("title");
                data.subTitle = tip.optString("subTitle");
                // A missing title or subTitle becomes an empty string, but a missing type or code
                // throws and ends the whole load at that entry.
                mTips.put(tip.getInt("type") + "," + tip.getInt("code"), data);
            }
        } catch (IOException | JSONException e) {
            TVCommonLog.e(TAG, "init error : " + e.getMessage());
        }
        mHasInit = true;
    }

    public synchronized ErrorTipData getErrorTips(int type, int code) {
        // Returns null when no tip was loaded for that pair.
        return mTips.get(type + "," + code);
    }
}
