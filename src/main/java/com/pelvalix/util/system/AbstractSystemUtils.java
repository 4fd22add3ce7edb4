/*
 * Base for device-specific system operations; subclasses supply reboot, shutdown, screenshot,
 * timed power, command execution and silent upgrade. The class itself fixes the screenshot file
 * location and turns one enable flag into either setting both power times or disabling them.
 */
package com.pelvalix.util.system;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.pelvalix.constant.PathConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各盒子的系统操作：重启、关机、截屏、定时开关机、静默升级
 */
public abstract class AbstractSystemUtils {
    private static final Logger logger = LoggerFactory.getLogger(AbstractSystemUtils.class);

    protected Context context;

    public AbstractSystemUtils(Context context) {
        this.context = context;
    }

    /**
     * 截屏，返回截图文件路径
     */
    public String screenshot() {
        // The same file is used each time, so each screenshot overwrites the last; the path is
        // returned whatever the subclass did.
        String path = getPath();
        screenshot(path);
        return path;
    }

    protected abstract void screenshot(String path);

    /**
     * 截图文件路径
     */
    protected String getPath() {
        // Makes sure the root folder exists before a subclass writes into it.
        FileUtils.createOrExistsDir(PathConstants.PATH_ROOT);
        return PathConstants.PATH_ROOT + "screenshot.png";
    }

    /**
     * 定时开关机：enable 为 false 时取消
     */
    public void setPowerOnOffTime(boolean enable, long timeOn, long timeOff) {
        if (enable) {
            setPowerOnTime(timeOn);
            setPowerOffTime(timeOff);
        } else {
            // When disabling, timeOn and timeOff are ignored.
            disablePowerOnOff();
        }
    }

    public void disablePowerOnOff() {
        // The default only logs a warning; a subclass must override it for disabling to take
        // effect.
        logger.warn("disablePowerOnOff 未实现!");
    }

    public abstract void setPowerOffTime(long time);

    public abstract void setPowerOnTime(long time);

    public abstract void reboot();

    public abstract void shutdown();

    public abstract void silentUpgrade(String filePath);

    public abstract boolean execCmd(String cmd);

    public abstract boolean isSupportSilentUpgrade();
}
