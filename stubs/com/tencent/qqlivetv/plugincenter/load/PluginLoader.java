// Stand-in for the plugin center's PluginLoader. A plugin's native library counts as loaded when
// it is installed in the app's plugin folder, files/plugins/<module>/<soName>; nothing native is
// loaded on this machine.
package com.tencent.qqlivetv.plugincenter.load;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class PluginLoader {
    private static final String TAG = "PluginLoader";

    public static boolean loadLibrary(String module, String soName) {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no application : " + e);
            return false;
        }
        File library = new File(new File(new File(context.getFilesDir(), "plugins"), module), soName);
        boolean installed = library.isFile();
        Log.i(TAG, "loadLibrary " + library + " installed : " + installed);
        return installed;
    }
}
