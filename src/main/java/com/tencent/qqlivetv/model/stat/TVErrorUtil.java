package com.tencent.qqlivetv.model.stat;

/**
 * 错误上报类型
 */
public class TVErrorUtil {
    /**
     * WebView 的错误按调用模块的基础类型上报，如 H5 模块的 2000
     */
    public static int getWebViewErrType(int baseType) {
        return baseType;
    }
}
