/*
 * Exposes a single script-callable play that logs the given path and launches PlayerActivity with
 * it.
 */
package com.pelvalix.jsapi;

import android.webkit.JavascriptInterface;

import com.pelvalix.activity.PlayerActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 页面的 JS 命名空间 player：全屏播放视频
 */
public class PlayerApi {
    private static final Logger logger = LoggerFactory.getLogger(PlayerApi.class);

    public PlayerApi() {
    }

    /**
     * @param path 视频的路径
     */
    @JavascriptInterface
    public void play(Object path) {
        logger.info("play: {}", path);
        // String.valueOf turns a null argument into the text "null" rather than throwing.
        PlayerActivity.start(String.valueOf(path));
    }
}
