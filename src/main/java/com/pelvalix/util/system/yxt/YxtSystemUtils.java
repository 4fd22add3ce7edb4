/*
 * Handles power and system actions through root shell commands and the alarm service. Power-off is
 * scheduled as an AlarmManager broadcast to AlarmReceiver, and power-on is a wake time written to
 * the RTC wakealarm file. Both times are also stored through SPUtils. Screenshot, reboot, shutdown
 * and silent install are each a single root shell command.
 */
package com.pelvalix.util.system.yxt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pelvalix.util.SPUtils;
import com.pelvalix.util.system.AbstractSystemUtils;
import com.pelvalix.widget.launch.AlarmReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YxtSystemUtils extends AbstractSystemUtils {
    public Logger logger = LoggerFactory.getLogger(YxtSystemUtils.class);

    public YxtSystemUtils(Context context) {
        super(context);
        logger.info("YxtSystemUtils");

    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    protected void screenshot(String path) {
        ShellUtils.execCmd("screencap -p " + shellQuote(path), true);
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
     * action, so only the latest power-off time can fire. RTC takes wall-clock milliseconds and
     * does not wake a sleeping device to deliver the alarm.
     */
    @Override
    public void setPowerOffTime(long time) {
        logger.info("setPowerOffTime: {}", time);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.REQUEST_POWER_OFF);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
            intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC, time, sender);
        SPUtils.setAlarmOffTime(time);
    }

    @Override
    public void reboot() {
        ShellUtils.execCmd("reboot", true);
    }

    @Override
    public void shutdown() {
        ShellUtils.execCmd("am start -a com.android.internal.intent.action.REQUEST_SHUTDOWN -e android.intent.extra.KEY_CONFIRM true", true);
    }

    /**
     * The wakealarm file is given whole seconds, so milliseconds are divided by 1000 with
     * truncation. For example, 12345 becomes 12.
     */
    @Override
    public void setPowerOnTime(long time) {
        SPUtils.setAlarmOnTime(time);
        long timeInSec = time / 1000;
        String cmd = StringUtils.format("echo %s > /sys/class/rtc/rtc0/wakealarm", timeInSec);
        logger.info("setPowerOnTime: time:{}, cmd:{}", time, cmd);
        ShellUtils.execCmd(cmd, true);
    }

    @Override
    public void silentUpgrade(String filePath) {
        // The install runs on the AsyncTask pool so the caller is not blocked, and its result is
        // discarded.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ShellUtils.execCmd(String.format("pm install -r %s", shellQuote(filePath)), true);
            }
        });
    }

    /**
     * Returns true only when the root shell exits with code 0.
     */
    @Override
    public boolean execCmd(String cmd) {
        logger.info("execCmd:{} ", cmd);
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(cmd, true);
        logger.info("commandResult:{} ", commandResult);
        return commandResult.result == 0;
    }

    public void cutHDMISignal() {
        // 用于删除外接HDMI信号, 恢复界面显示
        ShellUtils.execCmd("echo panel > /sys/class/display/mode", true);
    }

    @Override
    public boolean isSupportSilentUpgrade() {
        return true;
    }


}
