/*
 * Builds broadcasts asking the main process to add or remove a page path entry, for pages running
 * in another process. Each intent carries the operation and the key, and an add also carries the
 * name. setPackage limits delivery to receivers in this app.
 */
package com.tencent.qqlivetv.model.path;

import android.content.Context;
import android.content.Intent;

/**
 * 页面路径记录；非主进程的页面通过应用内广播交给主进程记录
 */
public class PathRecorder {
    public static final String ACTION_PATH_RECORD = "com.lanvenex.video.path.record";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_NAME = "name";
    public static final String OPERATION_ADD = "add";
    public static final String OPERATION_REMOVE = "remove";

    public static void addPathForOtherProcess(Context context, String key, String name, String x, String y) {
        context.sendBroadcast(pathIntent(context, OPERATION_ADD, key).putExtra(EXTRA_NAME, name));
    }

    public static void removePathForOtherProcess(Context context, String key) {
        context.sendBroadcast(pathIntent(context, OPERATION_REMOVE, key));
    }

    /**
     * A remove must reuse the key given to the add so the receiver can match the entry.
     */
    private static Intent pathIntent(Context context, String operation, String key) {
        return new Intent(ACTION_PATH_RECORD)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, operation)
                .putExtra(EXTRA_KEY, key);
    }
}
