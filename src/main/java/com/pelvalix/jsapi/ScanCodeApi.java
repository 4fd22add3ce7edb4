/*
 * JS namespace class extending BaseApi; its constructor ignores the given Activity.
 */
package com.pelvalix.jsapi;

import android.app.Activity;

/**
 * 页面的 JS 命名空间
 */
public class ScanCodeApi extends BaseApi {

    public ScanCodeApi(Activity activity) {
    }
}
