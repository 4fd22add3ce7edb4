/*
 * Shows the poster HTML page in a web view and exposes Java objects to its script: an unnamed one
 * for the app id and load notice, "poster" for reading saved data and "log". Data is stored in one
 * file per id, built by setId into a Utils helper that all data methods share. The one-argument
 * constructor creates no Utils, so setId must run before saveData or any script call to getAppId
 * or getData.
 */
package com.pelvalix.widget.channel.component.poster;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;

import com.base.view.web.JsUtils;
import com.base.view.web.X5WebView;
import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.JsonObject;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.jsapi.LogApi;
import com.pelvalix.widget.channel.base.ComponentArgs;
import com.pelvalix.widget.channel.base.LifeCycle;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosterComponent2 extends X5WebView implements LifeCycle {

    private Utils mUtils;

    private final Logger logger = LoggerFactory.getLogger(PosterComponent2.class);
    public PosterComponent2(Context context) {
        super(context);
        addApi();
    }

    public PosterComponent2(Context context, String id, ComponentArgs componentArgs) {
        super(context);
        setBrowserResolution(false);
        setLayoutParams(componentArgs);
        setId(id);
        addApi();
    }

    public void setId(String id) {
        // Each call rebuilds Utils, so the file path always follows the latest id.
        mUtils = new Utils(id);
    }

    public void show() {
        // Calls the page's "POSTER_SHOW_NOTIFY" handler with a payload from JsUtils.returnData().
        callHandler("POSTER_SHOW_NOTIFY", JsUtils.returnData());
    }

    public void setLayoutParams(ComponentArgs componentArgs) {
        setLayoutParams(componentArgs.layoutParams);
    }

    private void addApi() {
        // Registered with a null namespace, unlike the "poster" and "log" objects.
        this.addJavascriptObject(new JsApi(), null);
        this.addJavascriptObject(new PosterApi(), "poster");
        this.addJavascriptObject(new LogApi(), "log");
    }

    public void saveData(String data) {
        mUtils.writeData(data);
    }

    public void loadUrl() {
        loadUrl(PathConstants.PATH_POSTER_HTML);
    }

    @Override
    public void onComponentPause() {

    }

    @Override
    public void onComponentResume() {

    }

    @Override
    public void onComponentDestroy() {

    }

    class JsApi {

        //获取id
        @JavascriptInterface
        public JsonObject getAppId(Object obj) {
            JsonObject data = new JsonObject();

            // Id comes from the Utils built by setId.
            data.addProperty("id", mUtils.getId());

            return JsUtils.returnData(data);
        }

        //表示已经加载完成
        @JavascriptInterface
        public void loaded(Object obj) {
            logger.info("海报加载完成");
        }
    }

    class PosterApi {
        //获取本地保存的数据
        @JavascriptInterface
        public JsonObject getData(Object obj) {
            JsonObject data = new JsonObject();

            // Returns the saved file's contents as read by FileIOUtils.
            data.addProperty("data",
                    mUtils.readData());

            return JsUtils.returnData(data);
        }
    }

    class Utils {
        String id;
        String path;

        public Utils(String id) {
            this.id = id;
            // No separator is inserted, so with id "a1" the path is PATH_POSTER_DATA followed
            // directly by "poster_a1.data".
            path = PathConstants.PATH_POSTER_DATA
                    .concat("poster_")
                    .concat(id)
                    .concat(".data");
        }

        public String getId() {
            return id;
        }

        public void writeData(String data) {
            File file = new File(path);
            // Write-once: a missing or zero-length file is written, while a file with content is
            // kept and later saveData calls are ignored.
            if (!file.exists() || file.length() <= 0) {
                FileIOUtils.writeFileFromString(path, data);
                logger.info("写入海报数据");
            } else {
                logger.debug("已写入过data");
            }
        }

        public String readData() {
            return FileIOUtils.readFile2String(path);
        }
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {//悬停事件
        // Returning false leaves hover events uninterrupted for this view.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports touches as unhandled by this view.
        return false;
    }
}
