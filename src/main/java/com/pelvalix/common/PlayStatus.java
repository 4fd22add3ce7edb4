/*
 * Holds one process-wide flag; volatile makes a write on one thread visible to reads on others.
 */
package com.pelvalix.common;

/**
 * 是否正在播放节目
 */
public class PlayStatus {
    private static volatile boolean programPlaying = false;

    public static boolean isProgramPlaying() {
        return programPlaying;
    }

    public static void setProgramPlaying(boolean playing) {
        programPlaying = playing;
    }
}
