/*
 * Starts a channel program through play.start with an image carousel and a poster, then builds the
 * activity that call started. It checks each component's placement and parsed settings, the
 * carousel's timing and the poster page's show notice. It also checks that destroying the activity
 * stops the carousel.
 */
package com.pelvalix.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.pelvalix.Page;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.widget.channel.component.mixvideoimage.MediaPlayerComponent;
import com.pelvalix.widget.channel.component.poster.PosterComponent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @Test
    public void channelProgramShowsEachComponentInItsPlace() throws Exception {
        // Two components make this a channel program; the carousel holds two images with a
        // 5-second interval, and the poster carries page data.
        Page.call(Page.controlPage(), "play.start", JsonParser.parseString("{programComponentList:["
                + "{type:'mixvideoimage',param:{left:10,top:20,width:300,height:200,interval:5,showType:'FIT_XY',"
                + "res:[{type:'image',resPath:'/sd/a.png'},{type:'image',resPath:'/sd/b.png'}]}},"
                + "{type:'poster',param:{id:'c1',data:{title:'hi'}}}]}"));
        // Robolectric only records the start that play.start asked for, so the activity is built
        // here from that recorded intent.
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ViewGroup root = controller.get().rootLayout();

        // Children are added in program order, carousel first; its top margin comes from param
        // top, 20.
        MediaPlayerComponent player = (MediaPlayerComponent) root.getChildAt(0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) player.getLayoutParams();
        assertEquals(20, place.topMargin);
        assertEquals("/sd/b.png", player.mMixModelList.get(1).getResPath());
        assertEquals(ImageView.ScaleType.FIT_XY, player.mFirstImageView.getScaleType());
        assertEquals(View.VISIBLE, player.mFirstImageView.getVisibility());
        // After one 5-second interval the first image view becomes invisible, which shows the
        // carousel has advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, player.mFirstImageView.getVisibility());

        PosterComponent2 poster = (PosterComponent2) root.getChildAt(1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, poster.getLayoutParams().width);
        WebView view = (WebView) poster.getView();
        ShadowWebView page = shadowOf(view);
        assertEquals(PathConstants.PATH_POSTER_HTML, page.getLastLoadedUrl());
        // Page load completion is simulated by hand; once the looper runs, the poster evaluates
        // JavaScript containing POSTER_SHOW_NOTIFY.
        page.getWebViewClient().onPageFinished(view, PathConstants.PATH_POSTER_HTML);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("POSTER_SHOW_NOTIFY"));

        // 销毁后组件停止：图片不再轮换
        controller.pause().stop().destroy();
        // Twenty seconds covers four more intervals; the first image view staying invisible shows
        // that no further switch happened after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.INVISIBLE, player.mFirstImageView.getVisibility());
    }
}
