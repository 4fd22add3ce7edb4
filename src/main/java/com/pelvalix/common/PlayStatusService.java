package com.pelvalix.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监视 PlayStatus，节目开始或停止播放时记录
 */
public class PlayStatusService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(PlayStatusService.class);
    private static final long CHECK_INTERVAL = 5000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Boolean lastPlaying;

    public static void startService(Context context) {
        context.startService(new Intent(context, PlayStatusService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PlayStatusService.class));
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            boolean playing = PlayStatus.isProgramPlaying();
            if (lastPlaying == null || lastPlaying != playing) {
                logger.info("program playing:{}", playing);
                lastPlaying = playing;
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(checkRunnable);
        mHandler.post(checkRunnable);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(checkRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
