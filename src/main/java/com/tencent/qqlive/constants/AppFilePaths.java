/*
 * Builds the absolute path of the screen capture folder under the app's private files directory;
 * the folder itself is not created here.
 */
package com.tencent.qqlive.constants;

import android.content.Context;

import java.io.File;

/**
 * 应用文件目录
 */
public class AppFilePaths {
    private static final String SCREEN_CAP_DIR = "screencap";

    public static String getScreenCapDir(Context context) {
        return new File(context.getFilesDir(), SCREEN_CAP_DIR).getAbsolutePath();
    }
}
