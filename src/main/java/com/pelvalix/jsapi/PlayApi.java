package com.pelvalix.jsapi;

import android.app.Activity;

/**
 * 页面的 JS 命名空间
 */
public class PlayApi {

    public PlayApi(Activity activity) {
    }
}
