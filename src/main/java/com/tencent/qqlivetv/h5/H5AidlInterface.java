/*
 * Declares two page-load timing callbacks: one reports a finished load with status, timestamps and
 * a hijack flag, the other a cancelled load.
 */
package com.tencent.qqlivetv.h5;

public interface H5AidlInterface {
    void onPageLoadFinish(String url, int status , long beginStart , long beginLoading , long beginRedirect, long beginOnContentDomLoaded , long domInteractive , long domContentLoaded, long domComplete, boolean isHijack) ;
    void onPageLoadCancle(String url , long beginStart, long beginLoading , long beginRedirect , long beginOnContentDomLoaded ) ;
}
