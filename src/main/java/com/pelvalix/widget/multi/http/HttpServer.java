/*
 * NanoHTTPD server on the master's fixed HTTP port, which child screens call with a JSON query
 * parameter named data. serve parses that parameter first and then dispatches on the URI: /heart
 * adds the sender's id to a synchronized set and tells the listener, and /downloadComplete hands
 * the whole JSON to the listener. Any other path gets 404. The heartbeat set and a device count
 * are exposed so that other code can compare them.
 */
package com.pelvalix.widget.multi.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.widget.multi.config.MultiConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * 主屏的 HTTP 服务：子屏回复心跳（/heart）和报告下载完成（/downloadComplete），参数 data 为 JSON
 */
public class HttpServer extends NanoHTTPD {
    private static final Logger logger = LoggerFactory.getLogger(HttpServer.class);

    private final IHttpEvent event;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int deviceSize;
    /**
     * 本轮回复了心跳的设备 id
     */
    private final Set<String> heartDeviceSet = Collections.synchronizedSet(new HashSet<String>());

    public HttpServer(IHttpEvent event) {
        super(MultiConfig.HTTP_PORT);
        this.event = event;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // If the parameter is absent, the map lookup gives null and the get below throws; the
        // catch turns that, malformed JSON or a non-object value into a 400.
        List<String> data = session.getParameters().get("data");
        JsonObject json;
        try {
            json = JsonParser.parseString(data.get(0)).getAsJsonObject();
        } catch (RuntimeException e) {
            logger.warn("bad request {} data: {}", session.getUri(), data);
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad data");
        }
        logger.debug("{} {}", session.getUri(), json);
        // Parsing comes before this switch, so an unknown path with bad data gets 400, not 404.
        switch (session.getUri()) {
            case "/heart":
                // Because this is a set, repeated heartbeats from the same id count once.
                heartDeviceSet.add(json.get("id").getAsString());
                event.connectCompleted();
                break;
            case "/downloadComplete":
                event.downloadCompleted(json);
                break;
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        // Both known routes answer 200 with the text ok.
        return newFixedLengthResponse("ok");
    }

    public void setDeviceSize(int size) {
        deviceSize = size;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public Set<String> getHeartDeviceSet() {
        return heartDeviceSet;
    }
}
