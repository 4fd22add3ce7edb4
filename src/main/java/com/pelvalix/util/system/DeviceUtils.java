/*
 * Lazily creates one AbstractSystemUtils for the process, chosen by matching lower-case
 * manufacturer and model text, and returns that same instance on every later call.
 */
package com.pelvalix.util.system;

import android.content.Context;
import android.os.Build;

import com.pelvalix.util.system.aoc.AocSystemUtils;
import com.pelvalix.util.system.cs358s1.Cs358s1SystemUtils;
import com.pelvalix.util.system.tcl.TclSystemUtils;
import com.pelvalix.util.system.yxt.YxtA001SystemUtils;
import com.pelvalix.util.system.yxt.YxtSystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

/**
 * 按 Build.MANUFACTURER / Build.MODEL 选用盒子的系统操作，其他盒子按普通 root 盒子处理
 */
public class DeviceUtils {
    private static final Logger logger = LoggerFactory.getLogger(DeviceUtils.class);
    private static AbstractSystemUtils sSystemUtils;

    /**
     * Synchronized so two threads cannot both create an instance; the first caller's context
     * decides the instance for the life of the process.
     */
    public static synchronized AbstractSystemUtils getSystemUtils(Context context) {
        if (sSystemUtils == null) {
            // The application context, so the shared instance does not hold an activity.
            Context appContext = context.getApplicationContext();
            // For example manufacturer "ABC" and model "CS358S1" give "abc cs358s1", which matches
            // the cs358s1 branch.
            String device = (Build.MANUFACTURER + " " + Build.MODEL).toLowerCase(Locale.ROOT);
            logger.info("device: {}", device);
            // Checks run in this order and the first match wins, so text containing both "tcl" and
            // "a001" gets TclSystemUtils.
            if (device.contains("aoc")) {
                sSystemUtils = new AocSystemUtils(appContext);
            } else if (device.contains("cs358s1")) {
                sSystemUtils = new Cs358s1SystemUtils(appContext);
            } else if (device.contains("tcl")) {
                sSystemUtils = new TclSystemUtils(appContext);
            } else if (device.contains("a001")) {
                sSystemUtils = new YxtA001SystemUtils(appContext);
            } else {
                // A device matching none of the names gets YxtSystemUtils.
                sSystemUtils = new YxtSystemUtils(appContext);
            }
        }
        return sSystemUtils;
    }
}
