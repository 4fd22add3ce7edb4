/*
 * Reports used Java heap plus allocated native heap as text messages on a handler, repeating every
 * three seconds until release is called.
 */
package com.pelvalix.common;

import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

/**
 * 内存监控：每隔几秒把本进程的内存占用（Java 堆 + Native 堆）以文字发给 handler
 */
public class MemoryMonitor {
    private static final long INTERVAL = 3000;

    private final Handler mHandler;
    private final int what;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            final Runtime runtime = Runtime.getRuntime();
            // Used Java heap is total minus free memory. Dividing by 1048576, the number of bytes
            // in a MiB, gives megabytes; for example, 52428800 bytes becomes 50.0.
            final float javaMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576f;
            final float nativeMb = Debug.getNativeHeapAllocatedSize() / 1048576f;
            // Locale.US keeps a dot as the decimal separator.
            final String text = String.format(Locale.US, "内存 %.1f MB (Java %.1f, Native %.1f)",
                    javaMb + nativeMb, javaMb, nativeMb);
            Message.obtain(mHandler, what, text).sendToTarget();
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public MemoryMonitor(Handler handler, int what) {
        this.mHandler = handler;
        this.what = what;
    }

    public void start() {
        // Removing first stops a repeated start from running two loops.
        release();
        mHandler.post(mRunnable);
    }

    public void release() {
        mHandler.removeCallbacks(mRunnable);
    }
}
