/*
 * JS namespace class extending BaseApi; its constructor takes an Activity and keeps nothing.
 */
package com.pelvalix.jsapi;

import android.app.Activity;

/**
 * 页面的 JS 命名空间
 */
public class TemperatureApi extends BaseApi {

    public TemperatureApi(Activity activity) {
    }
}
