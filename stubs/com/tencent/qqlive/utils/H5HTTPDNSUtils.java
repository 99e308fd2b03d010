// Stand-in for the app's HTTPDNS set-up. The HTTPDNS service is not reached from here: this only
// records which process set it up.
package com.tencent.qqlive.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class H5HTTPDNSUtils {
    private static String sInitProcess = null;

    public static synchronized void initHttpDNSH5(Context context) {
        sInitProcess = Application.getProcessName();
        Log.i("H5HTTPDNSUtils", "initHttpDNSH5 in process " + sInitProcess);
    }
}
