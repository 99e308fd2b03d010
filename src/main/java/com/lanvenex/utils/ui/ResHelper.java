/*
 * Looks up a layout resource ID by name in the caller's package, or 0 when absent.
 */
package com.lanvenex.utils.ui;

import android.content.Context;

public class ResHelper {
    public static int getLayoutResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
