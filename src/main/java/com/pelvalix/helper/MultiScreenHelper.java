/*
 * Drives a group of screens by sending JSON commands through the multicast service manager, while
 * a local HTTP server collects the screens' replies. multiDownload and multiPlay start the server,
 * store the target device array, tell the server how many devices to expect and start a heartbeat.
 * The heartbeat runs on the main looper every 2000 ms: it compares the server's heart device set
 * with the expected count, reports online/offline changes to the web page through
 * MULTI_STATUS_NOTIFY, clears the set and sends the next heartbeat. Finished downloads arrive
 * through downloadCompleted. release disconnects the service, closes server connections and drops
 * every pending heartbeat.
 */
package com.pelvalix.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.util.NetUtils;
import com.base.view.web.JsUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvalix.activity.WebControlActivity;
import com.pelvalix.util.LogUtils;
import com.pelvalix.widget.multi.MulticastServiceManager;
import com.pelvalix.widget.multi.config.MultiCmdEnum;
import com.pelvalix.widget.multi.http.HttpServer;
import com.pelvalix.widget.multi.http.IHttpEvent;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiScreenHelper implements IHttpEvent {

    private MulticastServiceManager manager;
    /**
     * Device array from the latest download or play message; every heartbeat resends it, so it is
     * assigned before startHeart is called.
     */
    private JsonArray data;
    private HttpServer httpServer;

    private final long HEARTBEAT_INTERVAL = 2000;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first heartbeat check, so that check always notifies the page, and multiPlay
     * only holds back a play command once a check has reported offline.
     */
    private Boolean isOnline = null;
    /**
     * Keeps startHeart from posting a second heartbeat chain; nothing in this class sets it back
     * to false.
     */
    private boolean isHeartRunning = false;
    /**
     * Counts consecutive heartbeat rounds in which fewer devices answered than expected; reset to
     * 0 when all answer.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public MultiScreenHelper(Context context) {
        manager = new MulticastServiceManager(context);
        manager.connectService(null);
    }


    public void multiDownload(JsonObject message) {
        // The server is started before the command goes out so that replies have somewhere to
        // arrive; the caller's message is then changed in place by adding cmd and this device's
        // client IP.
        startHttpServer();
        data = message.getAsJsonArray("data");
        // Sets the count each heartbeat round compares against; a data array with 3 entries means
        // 3 replies are needed per round.
        httpServer.setDeviceSize(data.size());
        message.addProperty("cmd", MultiCmdEnum.DOWNLOAD.getCode());
        message.addProperty("ip", NetUtils.getClientIP());
        manager.send(message.toString());
        startHeart();
    }

    public void multiPlay(JsonObject message) {
        startHttpServer();
        data = message.getAsJsonArray("data");
        httpServer.setDeviceSize(data.size());
        // While the last check said offline, the play command is not sent and the page gets an
        // offline status instead; a null state (no check yet) still sends.
        if (isOnline != null && !isOnline) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", "offline");
            WebControlActivity.getWebView().callHandler("MULTI_STATUS_NOTIFY", JsUtils.returnData(jsonObject));
        } else {
            message.addProperty("cmd", MultiCmdEnum.PLAY.getCode());
            message.addProperty("ip", NetUtils.getClientIP());
            manager.send(message.toString());
        }

        // The heartbeat starts in both branches, so a later round can report the screens online
        // again.
        startHeart();
    }


    /**
     * Unlike download and play, this starts neither the server nor the heartbeat and adds no IP,
     * only the cmd.
     */
    public void multiDelete(JsonObject message) {
        message.addProperty("cmd", MultiCmdEnum.DELETE.getCode());
        manager.send(message.toString());
    }

    public void multiStop() {
        JsonObject message = new JsonObject();
        message.addProperty("cmd", MultiCmdEnum.STOP.getCode());
        manager.send(message.toString());
    }

    /**
     * Creates the server once and restarts it whenever it is not alive; a start failure is only
     * printed, so callers carry on either way.
     */
    private void startHttpServer() {
        if (httpServer == null) {
            httpServer = new HttpServer(this);
        }
        if (!httpServer.isAlive()) {
            try {
                httpServer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connectCompleted() {

    }

    @Override
    public void downloadCompleted(JsonObject message) {
        WebControlActivity.getWebView().callHandler("MULTI_DOWNLOADED_NOTIFY", JsUtils.returnData(message));
    }

    private void startHeart() {
        if (isHeartRunning) {
            return;
        }
        isHeartRunning = true;
        // The first check runs 2000 ms later, while the first heartbeat goes out at once below.
        mHandler.postDelayed(sendHeartbeat, HEARTBEAT_INTERVAL);
        JsonObject message = new JsonObject();
        message.add("data", data);
        message.addProperty("cmd", MultiCmdEnum.HEART.getCode());
        manager.send(message.toString());
    }

    private Runnable sendHeartbeat = new Runnable() {
        public void run() {
            int heartDeviceNum = httpServer.getHeartDeviceSet().size();
            int deviceNum = httpServer.getDeviceSize();
            // 设备数量正常 或 重试次数小于3
            boolean online = (heartDeviceNum == deviceNum) || retryCount.incrementAndGet() < 3;
            if (heartDeviceNum == deviceNum) {
                retryCount.set(0);
            }

            // The page is told only on the first check or when the state flips, not every 2
            // seconds.
            if (isOnline == null || !isOnline.equals(online)) {
                if (LogUtils.isDebugMode()) {
                    ToastUtils.showShort("主屏状态检查: " + (online ? "online" : "offline"));
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", online ? "online" : "offline");
                WebControlActivity.getWebView().callHandler("MULTI_STATUS_NOTIFY", JsUtils.returnData(jsonObject));
            }
            isOnline = online;
            // Emptied so the next round counts only the replies to the heartbeat sent below.
            httpServer.getHeartDeviceSet().clear();

            // Reposts itself, so the loop runs until release removes the callbacks.
            mHandler.postDelayed(sendHeartbeat, HEARTBEAT_INTERVAL);

            JsonObject message = new JsonObject();
            message.addProperty("cmd", MultiCmdEnum.HEART.getCode());
            message.add("data", data);

            manager.send(message.toString());
        }
    };

    /**
     * Each member is null-checked before it is stopped; after this the heartbeat no longer runs,
     * but isHeartRunning stays true.
     */
    public void release() {
        if (manager != null) {
            manager.disconnectService();
        }
        if (httpServer != null) {
            httpServer.closeAllConnections();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
