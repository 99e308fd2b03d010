package com.tencent.qqlivetv.h5;

/**
 * 主进程 TVAPI 服务连接状态回调
 */
public interface H5ServiceConnectedCallback {
    void connected();
    void disConnected();
}
