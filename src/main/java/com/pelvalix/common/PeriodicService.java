/*
 * Runs one self-rescheduling Runnable per service on the main looper; subclasses supply the work
 * and the delay.
 */
package com.pelvalix.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 启动后在主线程每隔 getInterval() 毫秒执行一次 check()，停止时结束
 */
public abstract class PeriodicService extends Service {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
            // The delay is read after every check, so a changed interval applies from the next
            // round.
            mHandler.postDelayed(this, getInterval());
        }
    };

    protected abstract void check();

    protected abstract long getInterval();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing before posting restarts the loop with an immediate check instead of adding a
        // second loop.
        mHandler.removeCallbacks(checkRunnable);
        mHandler.post(checkRunnable);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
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
