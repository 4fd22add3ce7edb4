/*
 * Reads and writes the debug-mode flag through SPUtils, and writes event records to a separate
 * logger named "event".
 */
package com.pelvalix.util;

import com.pelvalix.constant.EventCode;
import com.pelvalix.constant.EventLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调试模式开关，保存在 SPUtils 中；事件日志
 */
public class LogUtils {
    /**
     * A named logger, so the logging setup can route event lines apart from the class loggers.
     */
    private static final Logger eventLogger = LoggerFactory.getLogger("event");

    public static boolean isDebugMode() {
        return SPUtils.getDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        SPUtils.setDebugMode(debugMode);
    }

    public static void eventLog(EventCode code, EventLevel level) {
        eventLogger.info("event:{} level:{}", code, level);
    }
}
