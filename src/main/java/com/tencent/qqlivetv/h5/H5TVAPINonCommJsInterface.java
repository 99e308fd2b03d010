/*
 * JS API calls handled inside the H5 process itself; each takes its arguments as a JSON string and
 * returns a string reply.
 */
package com.tencent.qqlivetv.h5;

/**
 * 在H5进程内直接处理、不经过主进程服务的 JS API
 */
public interface H5TVAPINonCommJsInterface {
    String showToast(String json);
    String hideLoading(String json);
    String showLoading(String json);
    String closePage(String json);
    String closeActivity(String json);
    String startProjectionConnect(String json);
    String screenCap(String json);
    String openProjection(String json);
    String onLoadProcess(String json);
}
