/*
 * Lists the JavaScript-callable methods of the H5 bridge. Each takes one string, mostly a JSON
 * request, and returns a string reply to the page. The proxy that implements it forwards most
 * calls to a bound remote service, builds its own reply for getTvskey and logout, and answers
 * getJsApiInfo locally.
 */
package com.tencent.qqlivetv.h5;

public interface H5TVPAICommJsInterface {
    String log(String logText);
    String getUserInfo(String requestJson);
    String getQUA(String requestJson);
    String getAppInfo(String requestJson);
    String getWebkeyFlag(String requestJson);
    String onlogin(String requestJson);
    String startLiveDetail(String requestJson);
    String startPlayer(String requestJson);
    String startDetail(String requestJson);
    String startBind(String requestJson);
    String notifySyncFollowList(String requestjson);
    String startSportsMatchActivity(String requestJson);
    String setInfo(String requestJson);
    String onPay(String requestJson);
    String tryPlay(String requestJson);
    String play(String requestJson);
    String h5PageReport(String reportJson);
    String writePayInfo(String requestJson);
    String jumpAppPage(String requestJson);
    String startPay(String requestJson);
    String open(String requestJson);
    String getInfo(String requestJson);
    String uploadLog(String requestJson);
    String getDeviceInfo(String requestJson);
    /**
     * Besides returning the key, the implementation stores the request's "cb" value as the global
     * tvskey callback name.
     */
    String getTvskey(String requestJson);
    String logout(String requestJson);
    String getJsApiInfo(String requestJson);
    String getIotBindList(String requestJson);
    String delAllIotBind(String requestJson);
}
