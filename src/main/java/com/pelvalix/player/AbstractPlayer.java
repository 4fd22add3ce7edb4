/*
 * Abstract base with no members of its own apart from the nested PlayerEventListener interface,
 * through which ExoPlayerView reports playback events.
 */
package com.pelvalix.player;

/**
 * 播放器基类
 */
public abstract class AbstractPlayer {

    /**
     * 播放器事件
     */
    public interface PlayerEventListener {
        void onError(Exception e);

        void onCompletion();

        void onInfo(int what, int extra);

        void onVideoSizeChanged(int width, int height);

        void onPrepared();

        void onRenderedFirstFrame();

        void onMediaSwitched(int position, String path);
    }
}
