/*
 * Polls PlayStatus every five seconds and logs only when the playing flag changes.
 */
package com.pelvalix.common;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监视 PlayStatus，节目开始或停止播放时记录
 */
public class PlayStatusService extends PeriodicService {
    private static final Logger logger = LoggerFactory.getLogger(PlayStatusService.class);
    private static final long CHECK_INTERVAL = 5000L;

    /**
     * Null until the first check, so the first poll always logs the current state.
     */
    private Boolean lastPlaying;

    public static void startService(Context context) {
        context.startService(new Intent(context, PlayStatusService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PlayStatusService.class));
    }

    @Override
    protected void check() {
        boolean playing = PlayStatus.isProgramPlaying();
        // A change that flips and flips back within one five-second interval is not seen.
        if (lastPlaying == null || lastPlaying != playing) {
            logger.info("program playing:{}", playing);
            lastPlaying = playing;
        }
    }

    @Override
    protected long getInterval() {
        return CHECK_INTERVAL;
    }
}
