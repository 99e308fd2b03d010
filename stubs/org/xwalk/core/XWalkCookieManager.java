// Stand-in for the crosswalk engine's cookie store: keeps "name=value" cookies per host in memory.
package org.xwalk.core;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkCookieManager {
    private static final Map<String, LinkedHashMap<String, String>> sCookies =
            new HashMap<String, LinkedHashMap<String, String>>();

    public void setCookie(String url, String value) {
        int split = value.indexOf('=');
        if (split <= 0) {
            return;
        }
        synchronized (sCookies) {
            LinkedHashMap<String, String> cookies = sCookies.get(host(url));
            if (cookies == null) {
                cookies = new LinkedHashMap<String, String>();
                sCookies.put(host(url), cookies);
            }
            // Everything after the first '=' is kept as the value, attributes such as "; path=/"
            // included, and cookies are grouped by host only; crosswalk's manager parses cookie
            // attributes.
            cookies.put(value.substring(0, split).trim(), value.substring(split + 1).trim());
        }
    }

    /**
     * @return the url's cookies as "a=1; b=2", or null when it has none
     */
    public String getCookie(String url) {
        synchronized (sCookies) {
            LinkedHashMap<String, String> cookies = sCookies.get(host(url));
            if (cookies == null || cookies.isEmpty()) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            return builder.toString();
        }
    }

    private static String host(String url) {
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }
}
