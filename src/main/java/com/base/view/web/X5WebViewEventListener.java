/*
 * Receives the page start, finish and load-error callbacks forwarded by the web view client.
 */
package com.base.view.web;

import com.tencent.smtt.sdk.WebView;

public interface X5WebViewEventListener {
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageFinished();

    void onPageStart();
}
