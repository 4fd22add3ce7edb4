/*
 * Drives a device through broadcasts: screenshot, reboot, shutdown and silent install each send
 * one intent. The three scheduling methods and disablePowerOnOff all share one action, and its
 * enable flag and timeon/timeoff int arrays carry the schedule. PowerUtils.parseTime converts each
 * time to its array before sending. Shell commands run directly through ShellUtils, as root only
 * if the app was found to have root when this object was built.
 */
package com.pelvalix.util.system.cs358s1;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.pelvalix.util.system.AbstractSystemUtils;
import com.pelvalix.util.system.PowerUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cs358s1SystemUtils extends AbstractSystemUtils {
    Logger logger = LoggerFactory.getLogger(Cs358s1SystemUtils.class);

    public Cs358s1SystemUtils(Context context) {
        super(context);
        // Field initializers run before this body, so the false initializer on isRoot is
        // overwritten here and the detected value is kept for execCmd.
        isRoot = AppUtils.isAppRoot();
        logger.info("Cs358s1SystemUtils");
    }

    private static final String SCREENSHOT_PATH = "/mnt/sdcard/screen.png";
    /**
     * 截屏广播
     */
    private static final String ACTION_SCREENSHOT = "com.hf.screencap";

    private static final String ACTION_SET_POWER_ON_OFF = "android.56iq.intent.action.setpoweronoff";

    /**
     * 重启广播
     */
    private static final String ACTION_REBOOT = "com.hf.reboot";
    /**
     * 关机广播
     */
    private static final String ACTION_SHUTDOWN = "com.hf.shutdown";
    /**
     * 升级广播
     */
    private static final String ACTION_UPGRADE = "com.slx.InstallSlient";
    private boolean isRoot = false;

    /**
     * The broadcast carries no path. The capture location is the fixed SCREENSHOT_PATH that
     * getPath reports.
     */
    @Override
    protected void screenshot(String path) {
        Intent intent = new Intent(ACTION_SCREENSHOT);
        context.sendBroadcast(intent);
    }

    @Override
    protected String getPath() {
        return SCREENSHOT_PATH;
    }

    /**
     * With enable false only the flag is sent, which matches disablePowerOnOff. With enable true,
     * both times are converted and attached together in one broadcast.
     */
    @Override
    public void setPowerOnOffTime(boolean enable, long timeOn, long timeOff) {
        Intent intent = new Intent(ACTION_SET_POWER_ON_OFF);
        intent.putExtra("enable", enable);
        if (enable) {
            int[] timeOnArr = PowerUtils.parseTime(timeOn);
            int[] timeOffArr = PowerUtils.parseTime(timeOff);
            logger.info("timeOn: {}", Arrays.toString(timeOnArr));
            logger.info("timeOff: {}", Arrays.toString(timeOffArr));
            intent.putExtra("timeon", timeOnArr);
            intent.putExtra("timeoff", timeOffArr);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Sends enable as true with only the timeoff array. No timeon extra is included, unlike in
     * setPowerOnOffTime.
     */
    @Override
    public void setPowerOffTime(long time) {
        Intent intent = new Intent(ACTION_SET_POWER_ON_OFF);
        intent.putExtra("enable", true);
        int[] timeArr = PowerUtils.parseTime(time);
        logger.info("timeOff: {}", Arrays.toString(timeArr));
        intent.putExtra("timeoff", timeArr);
        context.sendBroadcast(intent);
    }

    @Override
    public void setPowerOnTime(long time) {
        Intent intent = new Intent(ACTION_SET_POWER_ON_OFF);
        intent.putExtra("enable", true);
        int[] timeArr = PowerUtils.parseTime(time);
        logger.info("timeOn: {}", Arrays.toString(timeArr));
        intent.putExtra("timeon", timeArr);
        context.sendBroadcast(intent);
    }

    @Override
    public void disablePowerOnOff() {
        logger.info("disablePowerOnOff");
        Intent intent = new Intent(ACTION_SET_POWER_ON_OFF);
        intent.putExtra("enable", false);
        context.sendBroadcast(intent);
    }

    @Override
    public void reboot() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REBOOT);
        context.sendBroadcast(intent);

    }

    @Override
    public void shutdown() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SHUTDOWN);
        context.sendBroadcast(intent);
    }

    /**
     * The file location goes in the path extra, not in filePath as the other broadcast-based
     * classes here use.
     */
    @Override
    public void silentUpgrade(String filePath) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPGRADE);
        intent.putExtra("path", filePath);
        context.sendBroadcast(intent);
    }

    /**
     * Success means the shell's exit code is 0. Any other code gives false, and the full result is
     * logged either way.
     */
    @Override
    public boolean execCmd(String cmd) {
        logger.info("execCmd:{} ", cmd);
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(cmd, isRoot);
        logger.info("commandResult:{} ", commandResult);
        return commandResult.result == 0;
    }

    @Override
    public boolean isSupportSilentUpgrade() {
        return true;
    }


}
