package com.tencent.qqlivetv.h5;

/**
 * H5 Webview非系统UI内容回调接口类
 * 此接口针对crosswalk和系统webview均有用，
 */
public interface IWebUIClient {
    /**
     * 页面进度更新时回调
     *
     * @param progress 进度0-100
     */
    void onProgressChanged(int progress);


    /**
     * 收到页面错误回调
     *
     * @param errorCode   错误码
     * @param description 错误描述信息
     * @param failingUrl  引起错误的url
     */
    void onReceivedError(int errorCode, String description, String failingUrl);

    /**
     * 开始加载url时回调
     * @param url  url
     */
    void onPageLoadStarted(String url);

    /**
     * 页面加载完成回调
     *
     * @param url url
     */
    void onPageLoadFinished(String url);

    /**
     * 重写页面加载url
     * @param url url
     */
    void overrideUrlLoading(String url);
}
