/*
 * Opens a list of videos one by one in an external app through a deep link, waiting each item's
 * duration before the next and wrapping around at the end. play registers a receiver for the
 * remote exit message; stop, reached from that message or when the app is missing, cancels the
 * timer and unregisters the receiver. mHandler, mPlayRunnable and currentPosition carry the state
 * from one step to the next.
 */
package com.pelvalix.widget.channel.component;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.pelvalix.remote.RemoteProcessManger;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抖音节目：依次用抖音打开每一项，每项停留 duration 秒后打开下一项，循环；
 * 收到远程退出广播（RemoteProcessManger.exit，下一个节目或结束节目时发出）即停止
 */
public class DouYinComponent {
    public static final String DOU_YIN_PACKAGE = "com.ss.android.ugc.aweme";

    private static final Logger logger = LoggerFactory.getLogger(DouYinComponent.class);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPlayRunnable = () -> playNext();
    private List<DouYinModel> mList;
    /**
     * Starts at -1 so the first playNext moves to index 0.
     */
    private int currentPosition = -1;

    private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MESSAGE_EXIT stops playback; other message codes are ignored.
            if (intent.getIntExtra(RemoteProcessManger.MESSAGE, -1) == RemoteProcessManger.MESSAGE_EXIT) {
                stop();
            }
        }
    };

    public void setData(List<DouYinModel> list) {
        mList = list;
    }

    public void play() {
        if (mList == null || mList.isEmpty()) {
            return;
        }
        // Registered only after the empty check, so an empty list leaves no receiver behind.
        Utils.getApp().registerReceiver(mExitReceiver, new IntentFilter("ACTION_MESSAGE_REMOTE"));
        playNext();
    }

    private void playNext() {
        // Wraps around: with three items the positions go 0, 1, 2, 0.
        currentPosition = (currentPosition + 1) % mList.size();
        DouYinModel model = mList.get(currentPosition);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1128://aweme/detail/" + model.id));
        intent.setPackage(DOU_YIN_PACKAGE);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Utils.getApp().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("抖音 ", e);
            ToastUtils.showLong("抖音未安装!");
            // Stops the whole loop, not just this item.
            stop();
            return;
        }
        // With one item nothing is scheduled, so it is opened once and stays. duration is in
        // seconds: 15 waits 15000 ms, and the long literal keeps the product out of int range.
        if (mList.size() > 1) {
            mHandler.postDelayed(mPlayRunnable, model.duration * 1000L);
        }
    }

    private void stop() {
        mHandler.removeCallbacks(mPlayRunnable);
        Utils.getApp().unregisterReceiver(mExitReceiver);
    }

    /**
     * 节目 res 中的一项：抖音视频 id 和停留秒数
     */
    public static class DouYinModel {
        private String id;
        private int duration;
    }
}
