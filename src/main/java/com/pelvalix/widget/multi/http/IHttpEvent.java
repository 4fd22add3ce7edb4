/*
 * Callbacks HttpServer fires: a heartbeat arrived, or a child reported a finished download.
 */
package com.pelvalix.widget.multi.http;

import com.google.gson.JsonObject;

/**
 * 主屏 HTTP 服务的事件
 */
public interface IHttpEvent {
    void connectCompleted();

    void downloadCompleted(JsonObject message);
}
