package com.pelvalix.jsapi;

import com.base.view.web.X5WebView;

/**
 * 页面的 JS 命名空间
 */
public class H5NetApi {

    public H5NetApi(X5WebView webView) {
    }
}
