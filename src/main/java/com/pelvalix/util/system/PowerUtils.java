/*
 * Converts an epoch-millisecond time into local calendar fields.
 */
package com.pelvalix.util.system;

import java.util.Calendar;

public class PowerUtils {

    /**
     * 毫秒时间转为本地时间 [年, 月(1-12), 日, 时, 分]
     */
    public static int[] parseTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.MONTH counts from 0, so January becomes 1 here; the hour is the 24-hour field.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }
}
