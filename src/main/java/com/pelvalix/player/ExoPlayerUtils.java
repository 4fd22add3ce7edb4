package com.pelvalix.player;

/**
 * 播放器设置（TODO: issue 2 fills it in）
 */
public class ExoPlayerUtils {

    public static boolean isCanLoop() {
        return false;
    }

    public static boolean isNeedStop() {
        return false;
    }
}
