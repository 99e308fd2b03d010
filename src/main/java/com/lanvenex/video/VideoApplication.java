/*
 * Hands the application context to TvBaseHelper as each process starts, before its activities and
 * services are created.
 */
package com.lanvenex.video;

import android.app.Application;

import com.lanvenex.utils.helper.TvBaseHelper;

/**
 * 应用的 Application，每个进程启动时把应用上下文交给 TvBaseHelper
 */
public class VideoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TvBaseHelper.setContext(this);
    }
}
