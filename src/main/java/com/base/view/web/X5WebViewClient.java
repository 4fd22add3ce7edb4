/*
 * Reports page start, finish and load errors to the listener, and decides whether a navigation may
 * go ahead. isLoadFinish is cleared on each start and set on each finish, so it tells whether the
 * latest load has completed.
 */
package com.base.view.web;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

/**
 * 把页面开始、完成和错误告诉 X5WebViewEventListener；有白名单时只允许跳转到名单内的地址
 */
public class X5WebViewClient extends WebViewClient {
    public boolean isLoadFinish = false;

    private X5WebViewEventListener mListener;
    /**
     * Stored as given, so later changes to the caller's list take effect here.
     */
    private ArrayList<String> mWhitelist;

    void setListener(X5WebViewEventListener listener) {
        mListener = listener;
    }

    /**
     * 名单项为地址前缀或主机名，空或 null 时不限制
     */
    public void setWhitelist(ArrayList<String> whitelist) {
        mWhitelist = whitelist;
    }

    boolean isAllowed(String url) {
        if (mWhitelist == null || mWhitelist.isEmpty()) {
            return true;
        }
        // getHost can be null for a URL without a host. equals(null) is then false, which leaves
        // only the prefix test.
        final String host = Uri.parse(url).getHost();
        for (String item : mWhitelist) {
            // An entry matches either as a prefix of the whole URL or as the exact host. A bare
            // host name therefore allows any path and scheme on that host.
            if (url.startsWith(item) || item.equals(host)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 返回 true 即拦截，不加载
        return !isAllowed(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isLoadFinish = false;
        // Events that arrive before setListener is called are skipped.
        if (mListener != null) {
            mListener.onPageStart();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        isLoadFinish = true;
        if (mListener != null) {
            mListener.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            mListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
