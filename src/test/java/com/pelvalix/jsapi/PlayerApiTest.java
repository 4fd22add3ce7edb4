/*
 * PlayerApi.play starts PlayerActivity with the path, and the activity loads that path into the
 * MediaPlayer inside its player view. A second play while the activity is open reaches it as a new
 * intent and switches the same player to the new path. The test also checks that playback restarts
 * after the clip ends and that back must be pressed three times to leave.
 */
package com.pelvalix.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelvalix.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerApiTest {

    @Test
    public void pagePlaysVideoFullScreen() {
        new PlayerApi().play("/sdcard/a.mp4");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        for (String path : new String[]{"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
            // The shadow player only prepares sources it has info for: each clip lasts 1000 ms and
            // has no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        // The player is reached through the private fields mExoPlayerView and then mMediaPlayer,
        // so renaming either field breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mExoPlayerView"), "mMediaPlayer");
        assertEquals(DataSource.toDataSource("/sdcard/a.mp4"), shadowOf(player).getDataSource());
        // 不循环时播完重新播放
        assertFalse(player.isLooping());
        // 1500 ms runs past the 1000 ms clip end, so the player still playing means it started
        // again after finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.isPlaying());

        new PlayerApi().play("/sdcard/b.mp4");
        // The started intent goes to the existing activity through onNewIntent, so the player
        // object read earlier must now hold the second path.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), shadowOf(player).getDataSource());

        // 开机时间足够长之后，连按三次返回键才退出
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The same ACTION_DOWN event is sent for all three presses; two presses must leave the
        // activity running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
