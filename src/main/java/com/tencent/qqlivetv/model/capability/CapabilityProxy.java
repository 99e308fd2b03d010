/*
 * Reads a string setting from the same settings file TvBaseHelper uses, returning the default when
 * the key is absent.
 */
package com.tencent.qqlivetv.model.capability;

import android.content.Context;

import com.lanvenex.utils.helper.TvBaseHelper;

/**
 * 设备能力配置，保存在应用设置中
 */
public class CapabilityProxy {
    public static String getValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(TvBaseHelper.SETTINGS, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }
}
