/*
 * Full-screen video player. initView adds an ExoPlayerView that fills the root frame, and initData
 * relies on that view: it sets looping from ExoPlayerUtils, registers this activity as the player
 * listener and plays the path from the start intent. start launches the activity from the
 * application context, and an intent delivered to a running instance through onNewIntent switches
 * playback to the new path. When playback completes, the same path is set again and played; Back
 * pressed three times within three seconds closes the player.
 */
package com.pelvalix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvalix.R;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.player.AbstractPlayer;
import com.pelvalix.player.ExoPlayerUtils;
import com.pelvalix.player.ExoPlayerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频播放
 */

public class PlayerActivity extends BaseActivity implements AbstractPlayer.PlayerEventListener {
    Logger logger = LoggerFactory.getLogger(PlayerActivity.class);

    public static final String EXTRA_PATH = "path";

    /**
     * The current video path, kept so that onCompletion can play it again.
     */
    public String mPath;
    ExoPlayerView mExoPlayerView;

    @BindView(R.id.fl_root)
    FrameLayout flRoot;


    final int COUNTS = 3;//点击次数
    final long DURATION = 3000;//规定有效时间
    /**
     * Uptimes of the last COUNTS Back presses, oldest first; zeros stand for presses not yet made.
     */
    long[] mHits = new long[COUNTS];


    /**
     * The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required;
     * CLEAR_TOP finishes any activities above an existing instance in its task.
     */
    public static void start(String path) {
        Intent intent = new Intent(PelvaLixApp.getAppContext(), PlayerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PelvaLixApp.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
    }

    @Override
    protected ViewGroup rootLayout() {
        return flRoot;
    }

    @Override
    protected void initView() {
        mExoPlayerView = new ExoPlayerView(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flRoot.addView(mExoPlayerView, lp);
    }

    @Override
    protected void initData() {
        // Looping is set before the first play call.
        boolean loop = ExoPlayerUtils.isCanLoop();
        logger.info("loop: {}", loop);
        mExoPlayerView.setLooping(loop);
        mExoPlayerView.setPlayerEventListener(this);

        mPath = getIntent().getStringExtra(EXTRA_PATH);
        playVideo();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the path and restarts playback in the same view without recreating the
        // activity.
        mPath = intent.getStringExtra(EXTRA_PATH);
        playVideo();
    }

    private void playVideo() {
        mExoPlayerView.setDataSource(mPath);
        mExoPlayerView.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExoPlayerView.release();
    }

    // AbstractPlayer.PlayerEventListener
    @Override
    public void onError(Exception e) {
        mExoPlayerView.onError(e);
    }

    @Override
    public void onCompletion() {
        // Stopping, then setting the stored path again, makes a finished video start over from the
        // beginning.
        mExoPlayerView.stop();
        mExoPlayerView.setDataSource(mPath);
        mExoPlayerView.play();
    }

    @Override
    public void onInfo(int code, int msg) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onMediaSwitched(int type, String path) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of each Back press counts, and it is consumed whether or not
        // the player closes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);//把mHits数组内元素从下标1开始到结束的位置对全部复制到以0为起始位置开始的新数组，相当于删除第一位，后面值向前移一位，最后一位空缺
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();//以开机时间从头开始计时，结束time赋值给空缺位
            // Example: presses at 1000, 2500 and 3800 ms leave {1000, 2500, 3800}; since 1000 >=
            // 3800 - 3000 = 800, the third press closes the player.
            if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {//第一位的值和结束time相减，小于设定值证明点击次数够了，这样做是防止点击次数达到要求却不在规定时间内
                finish();
                // Reset so the next presses start a fresh count.
                mHits = new long[COUNTS];
            } else {
                // Each press that doesn't close the player shows this hint.
                Toast.makeText(this, String.format("连续%s次退出播放", COUNTS), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
