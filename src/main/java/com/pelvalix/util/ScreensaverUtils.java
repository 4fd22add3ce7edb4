/*
 * Shows a full-size media player over a web page after the page goes untouched for the configured
 * number of seconds, and removes it on any touch. Touches on either the page or the player call
 * restart, which hides the player and reposts one delayed show on the main-thread handler; show
 * builds the player from the Screensaver settings and adds it to the page's parent. init must run
 * first to install the touch listener and start the timer, and release undoes the timer, the
 * listener and the player.
 */
package com.pelvalix.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.base.view.web.X5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvalix.widget.channel.base.ComponentArgs;
import com.pelvalix.widget.channel.base.ShowType;
import com.pelvalix.widget.channel.component.mixvideoimage.MediaPlayerComponent;
import com.pelvalix.widget.channel.component.mixvideoimage.MixModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 屏保：页面无触摸 duration 秒后在页面上层播放屏保文件，触摸后隐藏并重新计时
 */
public class ScreensaverUtils {
    private static final Logger logger = LoggerFactory.getLogger(ScreensaverUtils.class);

    private final Screensaver mScreensaver;
    private final X5WebView mWebView;
    /**
     * Main looper, so show and hide run on the UI thread where views may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable instance, so removeCallbacks cancels exactly the pending show.
     */
    private final Runnable mShowRunnable = this::show;
    /**
     * Non-null only while the screensaver is on screen.
     */
    private MediaPlayerComponent mPlayerView;

    public ScreensaverUtils(Screensaver screensaver, X5WebView webView) {
        mScreensaver = screensaver;
        mWebView = webView;
    }

    public void init() {
        mWebView.setOnTouchListener((v, event) -> {
            restart();
            // Returns false so the page still receives the touch.
            return false;
        });
        restart();
    }

    /**
     * 隐藏屏保，重新开始等待
     */
    private void restart() {
        hide();
        // Removing first keeps at most one show pending, however many touch events arrive.
        mHandler.removeCallbacks(mShowRunnable);
        // duration is in seconds: 30 gives a 30000 ms delay, and 0 shows it on the next turn of
        // the main loop.
        mHandler.postDelayed(mShowRunnable, mScreensaver.getDuration() * 1000);
    }

    private void show() {
        logger.info("show screensaver, type:{}", mScreensaver.getType());
        final Gson gson = new Gson();
        final List<MixModel> models = new ArrayList<>();
        for (String path : mScreensaver.getResource()) {
            final JsonObject item = new JsonObject();
            // Every resource gets the same type; Gson fills type and resPath and leaves
            // startCoverPath null.
            item.addProperty("type", mScreensaver.getType());
            item.addProperty("resPath", path);
            models.add(gson.fromJson(item, MixModel.class));
        }
        final ComponentArgs args = new ComponentArgs();
        args.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerView = new MediaPlayerComponent(mWebView.getContext(), args);
        mPlayerView.setData(models);
        mPlayerView.setShowType(ShowType.FIT_XY);
        // 屏保盖住页面，触摸屏保即隐藏
        mPlayerView.setOnTouchListener((v, event) -> {
            restart();
            // Returns true to consume the touch so it does not reach the page beneath.
            return true;
        });
        ((ViewGroup) mWebView.getParent()).addView(mPlayerView);
        // The player was added to the web view's parent, which must be a ViewGroup, so it sits
        // above the page; playback starts once it is attached.
        mPlayerView.start();
    }

    private void hide() {
        if (mPlayerView != null) {
            // Destroys the player before detaching it; mPlayerView is then cleared so a second
            // hide does nothing.
            mPlayerView.onComponentDestroy();
            ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            mPlayerView = null;
        }
    }

    public void release() {
        // Cancels the pending show first, so no player appears after release.
        mHandler.removeCallbacks(mShowRunnable);
        mWebView.setOnTouchListener(null);
        hide();
    }

    /**
     * 屏保设置：无操作 duration 秒后显示 resource 中的文件，type 为 "image" 或 "video"
     */
    public static class Screensaver implements Parcelable {
        /**
         * Idle time in seconds before the screensaver shows.
         */
        private final long duration;
        private final String type;
        /**
         * File paths handed to the player in this order.
         */
        private final ArrayList<String> resource;

        public Screensaver(long duration, String type, ArrayList<String> resource) {
            this.duration = duration;
            this.type = type;
            this.resource = resource;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: duration, type, resource.
         */
        protected Screensaver(Parcel in) {
            duration = in.readLong();
            type = in.readString();
            resource = in.createStringArrayList();
        }

        public long getDuration() {
            return duration;
        }

        public String getType() {
            return type;
        }

        public List<String> getResource() {
            return resource;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(duration);
            dest.writeString(type);
            // Read back by createStringArrayList in the Parcel constructor.
            dest.writeStringList(resource);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Screensaver> CREATOR = new Creator<Screensaver>() {
            @Override
            public Screensaver createFromParcel(Parcel in) {
                return new Screensaver(in);
            }

            @Override
            public Screensaver[] newArray(int size) {
                return new Screensaver[size];
            }
        };
    }
}
