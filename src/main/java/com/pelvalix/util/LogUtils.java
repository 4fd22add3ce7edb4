package com.pelvalix.util;

/**
 * 调试模式开关，保存在 SPUtils 中
 */
public class LogUtils {

    public static boolean isDebugMode() {
        return SPUtils.getDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        SPUtils.setDebugMode(debugMode);
    }
}
