/*
 * Plays a program described by a JSON string taken from the launching intent. initView creates a
 * black FrameLayout root. initData then parses the program and builds each listed component,
 * adding its view to the root and its LifeCycle to mComponents. Pause, resume and destroy are
 * forwarded to every component in the order they were added, and destroy then empties the list.
 */
package com.pelvalix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.view.web.X5WebViewEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelvalix.widget.channel.base.ComponentArgs;
import com.pelvalix.widget.channel.base.LifeCycle;
import com.pelvalix.widget.channel.base.ShowType;
import com.pelvalix.widget.channel.component.mixvideoimage.MediaPlayerComponent;
import com.pelvalix.widget.channel.component.mixvideoimage.MixModel;
import com.pelvalix.widget.channel.component.poster.PosterComponent2;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 频道节目：programComponentList 中每一项按其 type 显示为一个组件，
 * 位置和大小取自 param 的 left、top、width、height（没有时全屏）
 */
public class ChannelActivity extends BaseActivity {
    private static final String EXTRA_PROGRAM = "extra_program";

    private static final Logger logger = LoggerFactory.getLogger(ChannelActivity.class);
    private FrameLayout flRoot;
    /**
     * Components in the order they were added; the activity lifecycle callbacks walk this list.
     */
    private final List<LifeCycle> mComponents = new ArrayList<>();

    public static void start(Context context, String program) {
        Intent starter = new Intent(context, ChannelActivity.class);
        starter.putExtra(EXTRA_PROGRAM, program);
        // NEW_TASK lets a non-Activity context launch this screen. CLEAR_TOP removes any
        // activities stacked above an existing instance in the task.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected ViewGroup rootLayout() {
        // Null until initView runs.
        return flRoot;
    }

    @Override
    protected void initView() {
        flRoot = new FrameLayout(this);
        flRoot.setBackgroundColor(Color.BLACK);
        setContentView(flRoot);
    }

    @Override
    protected void initData() {
        // The extra must be JSON object text. A program without programComponentList shows only
        // the black root.
        JsonObject program = JsonParser.parseString(getIntent().getStringExtra(EXTRA_PROGRAM)).getAsJsonObject();
        if (program.has("programComponentList")) {
            for (JsonElement component : program.get("programComponentList").getAsJsonArray()) {
                addComponent(component.getAsJsonObject());
            }
        }
    }

    private void addComponent(JsonObject component) {
        // Every component needs a type. param may be missing, in which case it counts as empty.
        String type = component.get("type").getAsString();
        JsonObject param = component.has("param") ? component.get("param").getAsJsonObject() : new JsonObject();
        ComponentArgs args = getComponentArgs(param);
        switch (type) {
            case "mixvideoimage":
                // res is read as a MixModel list. When res is absent, Gson yields null, so the
                // player gets null data and is not started.
                List<MixModel> mixModels = new Gson().fromJson(param.get("res"), new TypeToken<List<MixModel>>() {
                }.getType());
                MediaPlayerComponent player = new MediaPlayerComponent(this, args);
                player.setData(mixModels);
                if (param.has("interval")) {
                    player.setInterval(param.get("interval").getAsInt());
                }
                // Only the exact string FIT_XY changes the show type; any other value keeps the
                // player's default.
                if (param.has("showType") && ShowType.FIT_XY.name().equals(param.get("showType").getAsString())) {
                    player.setShowType(ShowType.FIT_XY);
                }
                addComponentView(player, player);
                // Playback starts only after the view is attached, and only when there is at least
                // one item.
                if (mixModels != null && !mixModels.isEmpty()) {
                    player.start();
                }
                break;
            case "poster":
                // id and data are required here. A primitive data value is saved as its string,
                // and anything else as JSON text.
                PosterComponent2 poster = new PosterComponent2(this, param.get("id").getAsString(), args);
                JsonElement data = param.get("data");
                poster.saveData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
                // 页面加载完成后通知页面显示
                poster.setWebViewEventListener(new X5WebViewEventListener() {
                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        logger.error("海报加载失败 {}", description);
                    }

                    @Override
                    public void onPageFinished() {
                        // show runs each time the poster's page finishes loading, including any
                        // later reloads.
                        poster.show();
                    }

                    @Override
                    public void onPageStart() {
                    }
                });
                addComponentView(poster, poster);
                // The view and listener are in place before loading begins, so the first page
                // events reach the listener.
                poster.loadUrl();
                break;
            default:
                // Unknown types are logged and skipped, and the remaining components still load.
                logger.warn("不支持的组件 {}", type);
        }
    }

    private ComponentArgs getComponentArgs(JsonObject param) {
        ComponentArgs args = new ComponentArgs();
        // A missing width or height means MATCH_PARENT, and a missing left or top means 0. For
        // example, left 100, top 50, width 640 and height 360 place a 640x360 view 100 px right
        // and 50 px down in the root.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                param.has("width") ? param.get("width").getAsInt() : ViewGroup.LayoutParams.MATCH_PARENT,
                param.has("height") ? param.get("height").getAsInt() : ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = param.has("left") ? param.get("left").getAsInt() : 0;
        layoutParams.topMargin = param.has("top") ? param.get("top").getAsInt() : 0;
        args.layoutParams = layoutParams;
        return args;
    }

    private void addComponentView(View view, LifeCycle lifeCycle) {
        flRoot.addView(view);
        mComponents.add(lifeCycle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifeCycle component : mComponents) {
            component.onComponentPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifeCycle component : mComponents) {
            component.onComponentResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycle component : mComponents) {
            component.onComponentDestroy();
        }
        // Clearing drops the references so destroyed components are not called again.
        mComponents.clear();
    }
}
