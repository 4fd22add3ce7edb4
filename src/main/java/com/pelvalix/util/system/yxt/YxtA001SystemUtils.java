/*
 * Runs system actions as root shell commands: screencap, reboot, an am start shutdown request and
 * pm install. Construction also connects a ShellServiceManager through the application context,
 * and its callback only logs. Silent install runs off the calling thread and falls back to
 * ApkUtils.install when pm reports failure.
 */
package com.pelvalix.util.system.yxt;

import android.content.Context;
import android.os.AsyncTask;

import com.base.util.ApkUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.shell.ShellServiceManager;
import com.pelvalix.util.system.AbstractSystemUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YxtA001SystemUtils extends AbstractSystemUtils {
    private static final Logger logger = LoggerFactory.getLogger(YxtA001SystemUtils.class);

    public YxtA001SystemUtils(Context context) {
        super(context);
        logger.info("YxtA001SystemUtils");
        ShellServiceManager shellServiceManager = new ShellServiceManager(PelvaLixApp.getAppContext());
        shellServiceManager.connectService(shellService -> logger.info("服务已连接"));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally. For example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    protected void screenshot(String path) {
        ShellUtils.execCmd("screencap -p " + shellQuote(path), true);
    }

    @Override
    public void reboot() {
        ShellUtils.execCmd("reboot", true);
    }

    @Override
    public void shutdown() {
        ShellUtils.execCmd("am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN -e android.intent.extra.KEY_CONFIRM true", true);
    }

    @Override
    public void silentUpgrade(String filePath) {
        // pm install blocks until it finishes, so it runs on the shared AsyncTask pool. The -r
        // flag replaces an installed package, and any nonzero exit code leads to the fallback
        // installer.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ShellUtils.CommandResult commandResult = ShellUtils.execCmd(String.format("pm install -r %s", shellQuote(filePath)), true);
                if (commandResult.result == 0) {
                    logger.info("静默升级成功!");
                } else {
                    logger.info("静默升级失败, 调用系统升级!");
                    ApkUtils.install(context, new File(filePath));
                }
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

    @Override
    public boolean isSupportSilentUpgrade() {
        return true;
    }


    @Override
    public void setPowerOffTime(long time) {
    }

    @Override
    public void setPowerOnTime(long time) {
    }
}
