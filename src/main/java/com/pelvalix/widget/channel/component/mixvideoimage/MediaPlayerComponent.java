/*
 * Plays a looping sequence of image and video items in one view. Videos go through the inherited
 * ExoPlayer view, while images alternate between two stacked ImageViews so the next picture can be
 * preloaded into the hidden one. currentPosition is the shared cursor: playNext advances it
 * through switchNextModel, then either shows an image and arms a handler timer or starts a video
 * whose onCompletion advances again. setData must be called before start, since every lookup
 * indexes mMixModelList.
 */
package com.pelvalix.widget.channel.component.mixvideoimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvalix.player.AbstractPlayer;
import com.pelvalix.player.ExoPlayerUtils;
import com.pelvalix.player.ExoPlayerView;
import com.pelvalix.util.ImageLoadUtils;
import com.pelvalix.widget.channel.base.ComponentArgs;
import com.pelvalix.widget.channel.base.LifeCycle;
import com.pelvalix.widget.channel.base.ShowType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaPlayerComponent extends ExoPlayerView implements LifeCycle, AbstractPlayer.PlayerEventListener {

    private static final Logger logger = LoggerFactory.getLogger(MediaPlayerComponent.class);

    /**
     * Starts at -1 so the first switchNextModel call lands on index 0; getCurrentModel before that
     * would index -1 and throw.
     */
    private int currentPosition = -1;

    private ImageView mSecondImageView;

    public ImageView mFirstImageView;
    public List<MixModel> mMixModelList;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Display time for an image in milliseconds, 8 seconds by default.
     */
    private long interval = 8000;

    /**
     * Posted on the main looper by startAutoPlay to advance after an image has shown for the
     * interval.
     */
    private final Runnable mPlayRunnable = () -> playNext();

    public void setData(List<MixModel> mixModelList) {
        this.mMixModelList = mixModelList;
    }

    public void setInterval(int interval) {
        // Takes seconds and stores milliseconds, e.g. 5 becomes 5000; the 1000L long multiply
        // keeps large values from overflowing int.
        this.interval = interval * 1000L;
    }

    public MediaPlayerComponent(Context context, ComponentArgs args) {
        super(context);
        setLayoutParams(args.layoutParams);
        init(context);
    }

    private void init(Context context) {
        setLooping(false);
        setPlayerEventListener(this);
        addImageView(context);
    }

    private void addImageView(Context context) {
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFirstImageView = new ImageView(context);
        addView(mFirstImageView, layoutParam);

        mSecondImageView = new ImageView(context);
        addView(mSecondImageView, layoutParam);

        // Both image views start hidden so only the video surface shows until an image item is
        // played.
        mFirstImageView.setVisibility(View.INVISIBLE);
        mSecondImageView.setVisibility(View.INVISIBLE);
    }

    public void setShowType(ShowType showType) {
        // Only FIT_XY changes anything, stretching video and both image views alike; other show
        // types keep the defaults.
        if (ShowType.FIT_XY.equals(showType)) {
            setResizeMode(RESIZE_MODE_FILL);
            mFirstImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mSecondImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void start() {
        playNext();
    }

    private void playVideo() {
        // Reads the model at currentPosition, which switchNextModel has already advanced.
        String path = getCurrentModel().getResPath();

        setVideoCover(getCurrentModel().getStartCoverPath());
        setDataSource(path);
        play();
    }

    private void playImage(MixModel mixModel) {
        // Alternates the two views: with items A, B, C all images, A goes to the first view and B
        // is preloaded into the second, then B shows in the second while C is preloaded into the
        // first.
        if (mFirstImageView.getVisibility() != View.VISIBLE) {
            mFirstImageView.setVisibility(View.VISIBLE);
            mSecondImageView.setVisibility(View.INVISIBLE);
            ImageLoadUtils.loadImage(mixModel.getResPath(), mFirstImageView);
            preloadImage(mSecondImageView);
        } else {
            mSecondImageView.setVisibility(View.VISIBLE);
            mFirstImageView.setVisibility(View.INVISIBLE);
            ImageLoadUtils.loadImage(mixModel.getResPath(), mSecondImageView);

            preloadImage(mFirstImageView);
        }
    }

    /**
     * 预加载下一个图片
     *
     * @param imageView 待加载的 ImageView
     */
    private void preloadImage(ImageView imageView) {
        MixModel nextModel = getNextModel();
        // Only image items are preloaded; a video next in line leaves the hidden view as it is.
        if (nextModel.getType().equals("image")) {
            ImageLoadUtils.loadImage(nextModel.getResPath(), imageView);
        }
    }

    private MixModel getPreviousModel() {
        int position = currentPosition;
        // Wraps backwards: at index 0 or the initial -1 this returns the last item.
        if (position <= 0) {
            position = mMixModelList.size() - 1;
        } else {
            position--;
        }
        return mMixModelList.get(position);
    }

    private MixModel getNextModel() {
        int position = currentPosition;
        // Wraps forwards without moving the cursor: with 3 items, position 2 gives index 0 and
        // position -1 gives index 0.
        if (position >= mMixModelList.size() - 1) {
            position = 0;
        } else {
            position++;
        }
        return mMixModelList.get(position);
    }

    private MixModel getCurrentModel() {
        return mMixModelList.get(currentPosition);
    }

    private void startAutoPlay() {
        // Clearing first keeps at most one pending advance, so repeated calls never stack timers.
        stopAutoPlay();
        mHandler.postDelayed(mPlayRunnable, interval);
    }

    private void stopAutoPlay() {
        mHandler.removeCallbacks(mPlayRunnable);
    }

    @Override
    public void onComponentPause() {
    }

    @Override
    public void onComponentResume() {
    }

    @Override
    public void onComponentDestroy() {
        // Cancelling the timer before release keeps a pending runnable from calling playNext on a
        // released player.
        stopAutoPlay();
        release();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onCompletion() {
        // Stops the player only when ExoPlayerUtils asks for it, then always moves on to the next
        // item.
        if (ExoPlayerUtils.isNeedStop()) {
            stop();
        }
        playNext();
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onMediaSwitched(int position, String path) {
    }

    private MixModel switchNextModel() {
        // Same wrap rule as getNextModel but commits the new index; an empty list makes the get
        // throw.
        if (currentPosition >= mMixModelList.size() - 1) {
            currentPosition = 0;
        } else {
            currentPosition++;
        }
        return mMixModelList.get(currentPosition);
    }

    private void playNext() {
        MixModel mixModel = switchNextModel();
        // Items typed neither image nor video start nothing and arm no timer, so the sequence
        // halts on them.
        if ("image".equals(mixModel.getType())) {
            playImage(mixModel);
            // A single-image list keeps its one image on screen with no timer.
            if (mMixModelList.size() > 1) {
                startAutoPlay();
            }
        } else if ("video".equals(mixModel.getType())) {
            playVideo();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();

        // Once the video's first frame is drawn, both image views are hidden so they no longer
        // cover it.
        mFirstImageView.setVisibility(View.INVISIBLE);
        mSecondImageView.setVisibility(View.INVISIBLE);
    }

}
