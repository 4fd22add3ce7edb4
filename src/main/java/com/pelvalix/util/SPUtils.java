/*
 * Wraps one named SharedPreferences file through the utility library's SPUtils, with one getter or
 * setter per key. Missing keys fall back to false, the empty string, or for the terminal code the
 * device's Android ID.
 */
package com.pelvalix.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.pelvalix.config.PelvaLixApp;

/**
 * 配置保存（SharedPreferences），每个键一个 getter/setter
 */
public class SPUtils {
    /**
     * Name of the preferences file; every key below is stored in it, so changing the name drops
     * all saved values.
     */
    private static final String SP_NAME = "pelvalix";

    /**
     * Looked up on each call rather than held in a field.
     */
    private static com.blankj.utilcode.util.SPUtils sp() {
        return com.blankj.utilcode.util.SPUtils.getInstance(SP_NAME);
    }

    public static boolean getDebugMode() {
        return sp().getBoolean("debug_mode", false);
    }

    public static void setDebugMode(boolean debugMode) {
        sp().put("debug_mode", debugMode);
    }

    public static boolean getMemoryMonitor() {
        return sp().getBoolean("memory_monitor", false);
    }

    public static void setMemoryMonitor(boolean memoryMonitor) {
        sp().put("memory_monitor", memoryMonitor);
    }

    public static String getPicIndex() {
        // Empty string when nothing has been saved.
        return sp().getString("pic_index", "");
    }

    public static String getPicIndexLand() {
        return sp().getString("pic_index_land", "");
    }

    /**
     * 保存的终端编号，没有时用设备的 Android ID
     */
    public static String getTerminalCode() {
        final String code = sp().getString("terminal_code", "");
        // An empty stored code counts as unset, so saving "" returns to the Android ID.
        if (!TextUtils.isEmpty(code)) {
            return code;
        }
        // Depends on PelvaLixApp.getAppContext(), so it needs the app context to be available when
        // called.
        return Settings.Secure.getString(PelvaLixApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMultiScreenType() {
        return sp().getString("multi_screen_type", "");
    }

    public static void setMultiScreenType(String type) {
        sp().put("multi_screen_type", type);
    }

    public static String getMultiServerIp() {
        return sp().getString("multi_server_ip", "");
    }

    public static void setMultiServerIp(String ip) {
        sp().put("multi_server_ip", ip);
    }

    public static void setIp(String ip) {
        sp().put("ip", ip);
    }

    public static void setMacAddress(String mac) {
        sp().put("mac_address", mac);
    }

    public static String getActivationCode() {
        return sp().getString("activation_code", "");
    }

    public static void setAlarmOffTime(long time) {
        sp().put("alarm_off_time", time);
    }

    public static void setAlarmOnTime(long time) {
        sp().put("alarm_on_time", time);
    }

    public static boolean getPlayerLoop() {
        return sp().getBoolean("player_loop", false);
    }

    public static boolean getPlayerNeedStop() {
        return sp().getBoolean("player_need_stop", false);
    }
}
