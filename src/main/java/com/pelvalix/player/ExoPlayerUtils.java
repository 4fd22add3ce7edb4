/*
 * Reads two playback switches from SPUtils on every call, so a changed setting applies the next
 * time it is checked.
 */
package com.pelvalix.player;

import com.pelvalix.util.SPUtils;

/**
 * 播放器设置，保存在 SPUtils
 */
public class ExoPlayerUtils {

    /**
     * 单个视频是否交给播放器循环
     */
    public static boolean isCanLoop() {
        return SPUtils.getPlayerLoop();
    }

    /**
     * 播放完一个视频后是否先停止播放器
     */
    public static boolean isNeedStop() {
        return SPUtils.getPlayerNeedStop();
    }
}
