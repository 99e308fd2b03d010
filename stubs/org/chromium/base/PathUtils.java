// Stand-in for the crosswalk engine's (Chromium's) PathUtils: keeps the engine's private data
// folder, app_<suffix> in the app's data folder.
package org.chromium.base;

import android.content.Context;

import java.io.File;

public class PathUtils {
    private static File sDataDirectory;

    public static void setPrivateDataDirectorySuffix(String suffix, Context context) {
        sDataDirectory = context.getDir(suffix, Context.MODE_PRIVATE);
    }
}
