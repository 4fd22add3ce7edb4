package com.pelvalix.jsapi;

/**
 * 页面的 JS 命名空间
 */
public class TtsApi {

    public TtsApi() {
    }
}
