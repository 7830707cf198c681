// Stand-in for Tencent X5's WebChromeClient (com.tencent.smtt.sdk): progress and title of a
// com.tencent.smtt.sdk.WebView, handed on from android.webkit.WebChromeClient.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
