package com.pelvalix.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 视频播放控件（TODO: issue 2 fills it in）
 */
public class ExoPlayerView extends FrameLayout {

    public ExoPlayerView(Context context) {
        super(context);
    }

    public void setLooping(boolean looping) {
    }

    public void setPlayerEventListener(AbstractPlayer.PlayerEventListener listener) {
    }

    public void setDataSource(String path) {
    }

    public void setVideoCover(String path) {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void play() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void onError(Exception e) {
    }

    public void onRenderedFirstFrame() {
    }
}
