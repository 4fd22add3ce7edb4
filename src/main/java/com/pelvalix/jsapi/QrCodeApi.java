/*
 * Parses each script argument's text as a JSON array, passes it to a QrCodeHelper and wraps the
 * helper's result with JsUtils.returnData.
 */
package com.pelvalix.jsapi;

import android.webkit.JavascriptInterface;

import com.base.view.web.JsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.helper.QrCodeHelper;

/**
 * 页面的 JS 命名空间 qrCode：参数为 [{id, width, url, tag, logo?}]，返回 {list: [{id, url, tag, path}]}
 */
public class QrCodeApi {
    private final QrCodeHelper mQrCodeHelper;

    public QrCodeApi() {
        mQrCodeHelper = new QrCodeHelper();
    }

    @JavascriptInterface
    public JsonObject generateQrCode(Object obj) {
        // A malformed string makes parseString throw, and valid JSON that is not an array makes
        // getAsJsonArray throw IllegalStateException; in both cases nothing reaches the helper.
        return JsUtils.returnData(mQrCodeHelper.generateQrCode(JsonParser.parseString(obj.toString()).getAsJsonArray()));
    }

    @JavascriptInterface
    public JsonObject getQrCodePath(Object obj) {
        return JsUtils.returnData(mQrCodeHelper.getQrCodePath(JsonParser.parseString(obj.toString()).getAsJsonArray()));
    }
}
