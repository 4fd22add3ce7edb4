package com.pelvalix.remote;

import android.content.Intent;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.manager.PptManager;

public class RemoteProcessManger {
    public static final String MESSAGE = "message";
    public static final int MESSAGE_EXIT = 0;

    /**
     * Built in a static initializer from the app context, so PelvaLixApp must already hold its
     * context when this class is first loaded. The first entry is this app's own ":remote"
     * process.
     */
    public static final String[] PROCESS_NAME_LIST = {
            PelvaLixApp.getAppContext().getPackageName() + ":remote",
            "com.kingsoft.moffice_pro",
            "com.pelvalix.lottery",
            "com.sensetime.senseid5",
            "com.ss.android.ugc.aweme",
            "com.pelvalix.auth"
    };

    private static RemoteProcessManger mInstance;

    private RemoteProcessManger() {
    }

    public static RemoteProcessManger getInstance() {
        if (mInstance == null) {
            synchronized (RemoteProcessManger.class) {
                if (mInstance == null) {
                    mInstance = new RemoteProcessManger();
                }
            }
        }
        return mInstance;
    }

    /**
     * Closes any open presentation only when the office package is installed. It then broadcasts
     * MESSAGE_EXIT on "ACTION_MESSAGE_REMOTE", the action RemoteWebActivity registers its receiver
     * for.
     */
    public static void exit() {
        if (AppUtils.isAppInstalled("com.kingsoft.moffice_pro")) {
            PptManager.getInstance(Utils.getApp()).closePpt();
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_MESSAGE_REMOTE");
        intent.putExtra(MESSAGE, MESSAGE_EXIT);
        PelvaLixApp.getAppContext().sendBroadcast(intent);
    }
}
