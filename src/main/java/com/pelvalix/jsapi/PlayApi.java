/*
 * Wraps a PlayHelper bound to the given activity and exposes start and end to page scripts. Each
 * returns JsUtils.returnData() once the helper call has returned.
 */
package com.pelvalix.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.base.view.web.JsUtils;
import com.google.gson.JsonObject;
import com.pelvalix.helper.PlayHelper;

/**
 * 页面的 JS 命名空间 play：start 播放节目（参数为节目 JSON），end 结束节目
 */
public class PlayApi {
    private final PlayHelper mPlayHelper;

    public PlayApi(Activity activity) {
        mPlayHelper = new PlayHelper(activity);
    }

    @JavascriptInterface
    public JsonObject start(Object obj) {
        // The argument's toString() is passed on, so a null argument throws NullPointerException
        // here.
        mPlayHelper.start(obj.toString());
        return JsUtils.returnData();
    }

    @JavascriptInterface
    public JsonObject end(Object obj) {
        // The argument is ignored.
        mPlayHelper.end();
        return JsUtils.returnData();
    }
}
