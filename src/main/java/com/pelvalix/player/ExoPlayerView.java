/*
 * Frame layout holding a SurfaceView for the video and an ImageView cover above it. A caller sets
 * path, looping, listener and cover, then calls play. play lazily creates one MediaPlayer, resets
 * it, loads the path and prepares asynchronously; the prepared callback starts playback. The
 * surface holder is tracked through SurfaceHolder callbacks and attached whenever both it and the
 * player exist, so play may run before or after the surface appears. The cover hides at the first
 * rendered frame, and the surface keeps the video's aspect ratio unless fill mode is set.
 */
package com.pelvalix.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvalix.util.ImageLoadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频播放控件：MediaPlayer 画在 SurfaceView 上，首帧出来前显示封面图，事件交给 PlayerEventListener
 */
public class ExoPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private static final Logger logger = LoggerFactory.getLogger(ExoPlayerView.class);

    /**
     * 铺满控件，不保持比例；其他值按比例居中显示
     */
    public static final int RESIZE_MODE_FILL = 3;

    private final SurfaceView mSurfaceView;
    private final ImageView mCoverView;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Each use is null-checked, so a null listener simply silences every callback.
     */
    private AbstractPlayer.PlayerEventListener mListener;

    private String mPath;
    /**
     * Read only when play() runs, so a change applies to the next play call, not to the current
     * video.
     */
    private boolean mLooping = false;
    /**
     * Any value other than RESIZE_MODE_FILL, including the default 0, gives aspect-fit sizing.
     */
    private int mResizeMode = 0;
    /**
     * Stays 0 until the player reports a size; while either value is 0 the surface fills the view.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public ExoPlayerView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        // Added first, so the cover view added next draws on top of it.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCoverView.setVisibility(GONE);
        addView(mCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setPlayerEventListener(AbstractPlayer.PlayerEventListener listener) {
        mListener = listener;
    }

    public void setDataSource(String path) {
        // Takes effect only at the next play(); a video that is already playing is not switched.
        mPath = path;
    }

    /**
     * 首帧出来前显示的封面，没有时不显示
     */
    public void setVideoCover(String path) {
        if (TextUtils.isEmpty(path)) {
            mCoverView.setVisibility(GONE);
        } else {
            mCoverView.setVisibility(VISIBLE);
            ImageLoadUtils.loadImage(path, mCoverView);
        }
    }

    public void setResizeMode(int resizeMode) {
        mResizeMode = resizeMode;
        // Resizes at once, using the last video size the player reported.
        applySize();
    }

    public void play() {
        // Listeners are registered only when a player is created; after release() nulls it, the
        // next play builds and wires a new one.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mp -> {
                // Playback starts as soon as preparation finishes, before the listener hears
                // onPrepared.
                mp.start();
                if (mListener != null) {
                    mListener.onPrepared();
                }
            });
            mMediaPlayer.setOnCompletionListener(mp -> {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            });
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                notifyError(new Exception("MediaPlayer error what:" + what + ", extra:" + extra));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The cover is hidden first. The listener is forwarded the event only when it
                    // is not this view itself, so a subclass registered as its own listener does
                    // not run this step twice.
                    onRenderedFirstFrame();
                    if (mListener != null && mListener != this) {
                        mListener.onRenderedFirstFrame();
                    }
                }
                if (mListener != null) {
                    mListener.onInfo(what, extra);
                }
                return false;
            });
            mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                mVideoWidth = width;
                mVideoHeight = height;
                // The surface is resized as soon as the real dimensions arrive, before the
                // listener is told.
                applySize();
                if (mListener != null) {
                    mListener.onVideoSizeChanged(width, height);
                }
            });
        }
        try {
            // reset returns the player to its idle state, so setDataSource works both on the first
            // play and on a replay of a used player.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setLooping(mLooping);
            if (mSurfaceHolder != null) {
                // With no surface yet, surfaceCreated attaches the display later.
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            if (mListener != null) {
                // Always reported as position 0, because the view holds a single path.
                mListener.onMediaSwitched(0, mPath);
            }
        } catch (Exception e) {
            // A bad path makes setDataSource throw; the error goes to the log and the listener,
            // and no preparation starts.
            notifyError(e);
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            // reset keeps the player object for the next play, whereas release frees it.
            mMediaPlayer.reset();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void notifyError(Exception e) {
        logger.error("play {} error", mPath, e);
        if (mListener != null) {
            mListener.onError(e);
        }
    }

    /**
     * 播放出错：停止播放
     */
    public void onError(Exception e) {
        // The error listener calls notifyError, not this method, so the player is reset only when
        // a caller invokes this method directly.
        stop();
    }

    /**
     * 首帧已显示，隐藏封面
     */
    public void onRenderedFirstFrame() {
        mCoverView.setVisibility(GONE);
    }

    private void applySize() {
        final LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
        // Fill mode, an unreported video size or a view width of 0 before layout all fall back to
        // MATCH_PARENT.
        if (mResizeMode == RESIZE_MODE_FILL || mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            // Aspect fit: a 1920x1080 video in a 1000x1000 view gives scale min(0.5208, 0.9259) =
            // 0.5208, so the surface is 1000x563 and is centred by its CENTER gravity.
            final float scale = Math.min(getWidth() / (float) mVideoWidth, getHeight() / (float) mVideoHeight);
            lp.width = Math.round(mVideoWidth * scale);
            lp.height = Math.round(mVideoHeight * scale);
        }
        mSurfaceView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred to a later message, so the surface's layout params are not changed inside the
        // current layout pass.
        post(this::applySize);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            // A player created before the surface existed gets its display here.
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            // Detaches the display, so the player no longer targets the destroyed surface.
            mMediaPlayer.setDisplay(null);
        }
    }
}
