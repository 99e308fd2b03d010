// Stand-in for the crosswalk engine's XWalkResourceClient: the load callbacks a view reports to.
package org.xwalk.core;

public class XWalkResourceClient {
    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progress) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * @return true when the client handles the url itself
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
