/*
 * Built on PeriodicService, it logs connectivity and network type on the main thread every
 * interval seconds. startService passes the interval, in seconds, through the intent extra.
 */
package com.pelvalix.common;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每隔 interval 秒检查一次网络连接并记录
 */
public class NetworkCheckService extends PeriodicService {
    private static final Logger logger = LoggerFactory.getLogger(NetworkCheckService.class);
    private static final String EXTRA_INTERVAL = "interval";

    private long interval = 60L;

    public static void startService(Context context, long interval) {
        Intent intent = new Intent(context, NetworkCheckService.class);
        intent.putExtra(EXTRA_INTERVAL, interval);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, NetworkCheckService.class));
    }

    @Override
    protected void check() {
        boolean connected = NetworkUtils.isConnected();
        logger.info("network connected:{}, type:{}", connected, NetworkUtils.getNetworkType());
    }

    @Override
    protected long getInterval() {
        // Converts seconds to milliseconds; the default of 60 gives 60000 ms.
        return interval * 1000L;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The interval is read before super, so the delay after the first check already uses
            // the new value. A null intent, as on a sticky restart, keeps the current value.
            interval = intent.getLongExtra(EXTRA_INTERVAL, interval);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
