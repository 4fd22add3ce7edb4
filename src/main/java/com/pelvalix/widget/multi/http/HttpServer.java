package com.pelvalix.widget.multi.http;

import java.util.HashSet;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * 主屏的 HTTP 服务（TODO: issue 3 fills it in）
 */
public class HttpServer extends NanoHTTPD {

    public HttpServer(IHttpEvent event) {
        super(9000);
    }

    public void setDeviceSize(int size) {
    }

    public int getDeviceSize() {
        return 0;
    }

    public Set<String> getHeartDeviceSet() {
        return new HashSet<>();
    }
}
