/*
 * Opens a document in the office app named by OFFICE_PACKAGE through an ACTION_VIEW intent. It
 * closes the document by force-stopping that package from a root shell. The singleton holds no
 * state, so openPpt and closePpt can be called in any order, and the Context passed to getInstance
 * is not used.
 */
package com.pelvalix.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用盒子上的 WPS（com.kingsoft.moffice_pro）打开、关闭办公文件
 */
public class PptManager {
    public static final String OFFICE_PACKAGE = "com.kingsoft.moffice_pro";

    private static final Logger logger = LoggerFactory.getLogger(PptManager.class);
    private static volatile PptManager mInstance;

    private PptManager() {
    }

    public static PptManager getInstance(Context context) {
        // Double-checked locking on the volatile field creates the instance only once across
        // threads.
        if (mInstance == null) {
            synchronized (PptManager.class) {
                if (mInstance == null) {
                    mInstance = new PptManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param editMode false 时只读打开
     * @param speed    自动翻页间隔（秒）
     */
    public void openPpt(String path, boolean editMode, int speed) {
        // The MIME type comes from the file extension; for an unknown extension it is null, and
        // the intent then carries a null type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(OFFICE_PACKAGE);
        intent.setDataAndType(UriUtils.file2Uri(new File(path)), type);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, and FLAG_GRANT_READ_URI_PERMISSION lets the office app read the file Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("OpenMode", editMode ? "Normal" : "ReadOnly");
        intent.putExtra("AutoPlay", true);
        intent.putExtra("AutoPlayInternal", speed);
        try {
            Utils.getApp().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("打开 office 文件失败", e);
            ToastUtils.showLong("WPS 未安装");
        }
    }

    /**
     * 结束 WPS 进程，关闭打开的文件
     */
    public void closePpt() {
        ShellUtils.CommandResult result = ShellUtils.execCmd("am force-stop " + OFFICE_PACKAGE, true);
        // result.result holds the command's output text, which is logged whether or not the stop
        // succeeded.
        logger.info("关闭 office: {}", result.result);
    }
}
