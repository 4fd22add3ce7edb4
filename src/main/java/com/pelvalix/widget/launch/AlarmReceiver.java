/*
 * Receives broadcasts whose action is compared against two request strings. A power-off request
 * shuts the device down through DeviceUtils, a power-on request is only logged, and other actions
 * do nothing.
 */
package com.pelvalix.widget.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvalix.util.system.DeviceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmReceiver extends BroadcastReceiver {
    private static Logger logger = LoggerFactory.getLogger(AlarmReceiver.class);

    public static String REQUEST_POWER_OFF = "com.longing.REQUEST_POWER_OFF";
    public static String REQUEST_POWER_ON = "com.longing.REQUEST_POWER_ON";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.info("action: {}", action);
        // A null or empty action is logged and otherwise ignored.
        if (!TextUtils.isEmpty(action)) {
            if (REQUEST_POWER_OFF.equals(action)) {
                logger.debug("onReceive 执行关机动作");
                shutDown(context);
            } else if (REQUEST_POWER_ON.equals(action)) {
                // Power-on only logs; no further step is taken here.
                logger.debug("onReceive 执行开机动作");
            }
        }
    }

    private void shutDown(Context context) {
        // Shutdown goes through the system utilities obtained for the receiving context.
        DeviceUtils.getSystemUtils(context).shutdown();
    }
}
