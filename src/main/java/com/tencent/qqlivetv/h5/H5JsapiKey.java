/*
 * Holds the JSON key "cb" and a static callback name, starting at a default, that any caller can
 * replace at runtime.
 */
package com.tencent.qqlivetv.h5;

public class H5JsapiKey {
    public final static String KEY_TVSKEY_CB = "cb";

    private static String VALUE_TVSKEY_CB = "TVSDK.handleTvskey";

    public static void setTvskeyValue(String value) {
        VALUE_TVSKEY_CB = value;
    }

    public static String getTvskeyValue() {
        return VALUE_TVSKEY_CB;
    }
}
