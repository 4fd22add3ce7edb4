/*
 * Writes timed power-on and power-off times as name/value rows into a system content provider, one
 * insert per call.
 */
package com.pelvalix.util.system.aoc;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时开关机时间写入 AOC 盒子系统侧的 provider，由盒子读取执行
 */
public class ProviderHelper {
    private static final Logger logger = LoggerFactory.getLogger(ProviderHelper.class);
    private static final Uri URI_POWER = Uri.parse("content://com.aoc.cms.provider/power");

    /**
     * Stores time under the name "power_off", passed through unchanged.
     */
    public static void set_PowerOff(Context context, long time) {
        set(context, "power_off", time);
    }

    public static void set_PowerOn(Context context, long time) {
        set(context, "power_on", time);
    }

    private static void set(Context context, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", time);
        try {
            // An insert, not an update, so each call adds a row. ContentResolver.insert throws
            // IllegalArgumentException for an unknown URI, which is caught below; other failures
            // such as SecurityException reach the caller.
            context.getContentResolver().insert(URI_POWER, values);
        } catch (IllegalArgumentException e) {
            // 盒子上没有该 provider
            logger.error("set {} fail!", name, e);
        }
    }
}
