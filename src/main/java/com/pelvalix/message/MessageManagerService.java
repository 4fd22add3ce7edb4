/*
 * Started service that only logs when it starts and stops. onBind returns null, so clients cannot
 * bind to it.
 */
package com.pelvalix.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 与管理服务器的消息服务。管理服务器不在本项目中，这里只记录启动和停止
 */
public class MessageManagerService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(MessageManagerService.class);

    public static void startService(Context context) {
        context.startService(new Intent(context, MessageManagerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("MessageManagerService started, no management server configured");
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("MessageManagerService stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
