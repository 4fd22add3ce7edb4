/*
 * Controls a device's screenshot, reboot, shutdown, upgrade and backlight by sending broadcasts
 * with fixed action strings, and hands power-on and power-off times to ProviderHelper. Every
 * broadcast is fire-and-forget: each method returns once the intent is sent and gets no result
 * back from whatever receives it, so success can only be seen in its effects on the device.
 */
package com.pelvalix.util.system.aoc;

import android.content.Context;
import android.content.Intent;

import com.pelvalix.activity.WelcomeActivity;
import com.pelvalix.util.system.AbstractSystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AocSystemUtils extends AbstractSystemUtils {
    private static Logger logger = LoggerFactory.getLogger(AocSystemUtils.class);

    public AocSystemUtils(Context context) {
        super(context);
        logger.info("AocSystemUtils");
    }

    /**
     * 截屏广播
     */
    private static final String ACTION_SCREENSHOT = "cms.intent.action.SCREENSHOT";
    /**
     * 重启广播
     */
    private static final String ACTION_REBOOT = "cms.intent.action.REBOOT";
    /**
     * 关机广播
     */
    private static final String ACTION_SHUTDOWN = "cms.intent.action.SHUTDOWN";
    /**
     * 升级广播
     */
    private static final String ACTION_UPGRADE = "cms.intent.action.UPDATE_APK";
    /**
     * 背光控制
     */
    private static final String ACTION_BACK_LIGHT = "cms.intent.action.BACKLIGHT_CNTRL";


    /**
     * The target path travels in the filePath extra. The capture itself happens in the receiver,
     * possibly after this method has returned.
     */
    @Override
    protected void screenshot(String path) {
        Intent intent = new Intent(ACTION_SCREENSHOT);
        intent.putExtra("filePath", path);
        context.sendBroadcast(intent);
    }

    @Override
    public void setPowerOffTime(long time) {
        ProviderHelper.set_PowerOff(context, time);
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

    @Override
    public void setPowerOnTime(long time) {
        ProviderHelper.set_PowerOn(context, time);
    }

    /**
     * Unlike the other broadcasts, this one identifies the sender. It sets keep to true, and its
     * package and activity extras name this app and its WelcomeActivity.
     */
    @Override
    public void silentUpgrade(String filePath) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPGRADE);
        intent.putExtra("filePath", filePath);
        intent.putExtra("keep", true);
        intent.putExtra("packageName", context.getPackageName());//自已包名
        intent.putExtra("activityName", WelcomeActivity.class.getName());//自己主APP类名
        context.sendBroadcast(intent);
    }

    @Override
    public boolean execCmd(String cmd) {
        logger.warn("execCmd :{} 未实现!", cmd);
        return false;
    }

    /**
     * The value is sent as a string, so 1 becomes "1" in the switch extra. onBackLight and
     * offBackLight pass 1 and 0, and any other value is passed through unchecked.
     */
    public void backLightControl(int value) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACK_LIGHT);
        intent.putExtra("switch", "" + value);
        context.sendBroadcast(intent);
    }

    public void onBackLight() {
        backLightControl(1);
    }

    public void offBackLight() {
        backLightControl(0);
    }


    @Override
    public boolean isSupportSilentUpgrade() {
        return true;
    }
}
