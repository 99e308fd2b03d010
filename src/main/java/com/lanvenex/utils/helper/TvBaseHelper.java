/*
 * Static helpers shared by the app for resource IDs looked up by name, reads from the app settings
 * file, the platform SDK level, key filtering and toasts. The methods that take no context use one
 * static application context. setContext must therefore run first, which VideoApplication does in
 * onCreate. Before that, getPackageName, getIntegerForKey and getChannelID throw
 * NullPointerException.
 */
package com.lanvenex.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 应用公共帮助类；应用上下文由 Application 启动时设置一次
 */
public class TvBaseHelper {
    /** 应用设置的 SharedPreferences 文件名 */
    public static final String SETTINGS = "tv_base_settings";
    /**
     * Integer setting for the channel number; getChannelID reads a missing value as 0.
     */
    private static final String KEY_CHANNEL_ID = "channel_id";

    private static Context sContext;

    public static void setContext(Context context) {
        // Only the application context is kept, so passing an Activity does not hold it in this
        // static field.
        sContext = context.getApplicationContext();
    }

    /**
     * getIdentifier returns 0 when this package has no resource of that name and type.
     */
    public static int getIdResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        SharedPreferences settings = sContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static int getChannelID() {
        return getIntegerForKey(KEY_CHANNEL_ID, 0);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 不屏蔽的按键：音量加减和静音交给系统处理
     */
    public static boolean isNoShieldKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
