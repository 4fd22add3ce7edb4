/*
 * Exposes device control to page scripts, forwarding each call to an AbstractSystemUtils chosen
 * once by DeviceUtils for the application context. reboot, shutdown, setPowerOnOffTime and upgrade
 * return an empty JsUtils result, and screenshot returns the path the utility produced. Arguments
 * are ignored except by setPowerOnOffTime, which reads a JSON object, and upgrade, which reads a
 * path string.
 */
package com.pelvalix.jsapi;

import android.webkit.JavascriptInterface;

import com.base.util.ApkUtils;
import com.base.view.web.JsUtils;
import com.google.gson.JsonObject;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.util.system.AbstractSystemUtils;
import com.pelvalix.util.system.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * 页面的 JS 命名空间 system：重启、关机、截屏、定时开关机、升级
 */
public class SystemApi {
    private static final Logger logger = LoggerFactory.getLogger(SystemApi.class);
    private final AbstractSystemUtils systemUtils;

    public SystemApi() {
        systemUtils = DeviceUtils.getSystemUtils(PelvaLixApp.getAppContext());
    }

    @JavascriptInterface
    public JsonObject reboot(Object args) {
        logger.info("reboot");
        systemUtils.reboot();
        return JsUtils.returnData();
    }

    @JavascriptInterface
    public JsonObject shutdown(Object args) {
        logger.info("shutdown");
        systemUtils.shutdown();
        return JsUtils.returnData();
    }

    /**
     * 返回 {path: 截图文件}
     */
    @JavascriptInterface
    public JsonObject screenshot(Object args) {
        JsonObject data = new JsonObject();
        // The returned path goes straight into the JSON; if the utility returns null, the property
        // is added as JSON null.
        data.addProperty("path", systemUtils.screenshot());
        return JsUtils.returnData(data);
    }

    /**
     * 参数 {enable, timeOn, timeOff}，时间为毫秒
     */
    @JavascriptInterface
    public JsonObject setPowerOnOffTime(Object args) {
        JsonObject json = JsUtils.toJsonObject(args);
        logger.info("setPowerOnOffTime: {}", json);
        // Missing keys take defaults, so {"enable": true} alone passes enable=true, timeOn=0 and
        // timeOff=0, and an empty object passes false, 0 and 0.
        boolean enable = json.has("enable") && json.get("enable").getAsBoolean();
        long timeOn = json.has("timeOn") ? json.get("timeOn").getAsLong() : 0;
        long timeOff = json.has("timeOff") ? json.get("timeOff").getAsLong() : 0;
        systemUtils.setPowerOnOffTime(enable, timeOn, timeOff);
        return JsUtils.returnData();
    }

    /**
     * 参数为 apk 路径：支持时静默升级，否则调用系统安装器
     */
    @JavascriptInterface
    public JsonObject upgrade(Object args) {
        // String.valueOf makes a null argument into the text "null", which is then used as the
        // file path.
        String path = String.valueOf(args);
        logger.info("upgrade: {}", path);
        if (systemUtils.isSupportSilentUpgrade()) {
            systemUtils.silentUpgrade(path);
        } else {
            // The application context is used because this class holds no activity.
            ApkUtils.install(PelvaLixApp.getAppContext(), new File(path));
        }
        return JsUtils.returnData();
    }
}
