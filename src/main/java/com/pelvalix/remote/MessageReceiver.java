/*
 * Broadcast receiver that reads the int extra "message" and finishes RemoteWebActivity when the
 * value equals MESSAGE_EXIT. Any other value, including the -1 default when the extra is missing,
 * is only logged.
 */
package com.pelvalix.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主进程发来的消息（ACTION_MESSAGE_REMOTE），message 为 0 时关闭 H5 页面
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger(MessageReceiver.class);

    public static final int MESSAGE_EXIT = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        final int message = intent.getIntExtra("message", -1);
        logger.info("onReceive message:{}", message);
        if (message == MESSAGE_EXIT) {
            ActivityUtils.finishActivity(RemoteWebActivity.class);
        }
    }
}
