/*
 * Builds the system install intent for an APK file and starts it. When no intent can be built, it
 * logs the file and returns without launching anything.
 */
package com.base.util;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.IntentUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

public class ApkUtils {
    private static final Logger logger = LoggerFactory.getLogger(ApkUtils.class);

    /**
     * 调用系统安装器安装 apk
     */
    public static void install(Context context, File file) {
        Intent intent = IntentUtils.getInstallAppIntent(file);
        if (intent == null) {
            logger.error("install: file not found {}", file);
            return;
        }
        // NEW_TASK lets a non-Activity context, such as the application, start the installer.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
