/*
 * Hosts pages in a web view with JavaScript, DOM storage and file access turned on, and runs a
 * two-way bridge. Page calls arrive at Bridge.call. They are split into namespace and method, then
 * dispatched by reflection to objects stored with addJavascriptObject. A method taking a
 * CompletionHandler answers later through PageCallback; other methods return JSON at once. Script
 * going back to the page, for callHandler or for async results, always passes through evaluate,
 * which posts it to the main looper.
 */
package com.base.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.jsbridge.CompletionHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView 与页面的桥：addJavascriptObject 注册的对象，其 @JavascriptInterface 方法在页面中以
 * "namespace.method" 调用（namespace 为 null 时直接用 "method"），参数为 (Object) 或
 * (Object, CompletionHandler)。页面经 assets/js/bridge.js 调用 window._bridge.call(name, json)，
 * json 为 {"data": 参数, "callback": 回调名}；返回值为方法结果的 JSON。
 * callHandler 调用页面用 bridge.register 注册的处理函数。
 */
public class X5WebView extends WebView {
    private static final Logger logger = LoggerFactory.getLogger(X5WebView.class);
    public static final String BRIDGE_NAME = "_bridge";
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private static final Gson GSON = new Gson();

    /**
     * Bridge targets keyed by namespace; the empty string stands for no namespace.
     */
    private final Map<String, Object> mJavascriptObjects = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only in init, so listener and whitelist settings all go to this one client.
     */
    private X5WebViewClient mX5WebViewClient;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        mX5WebViewClient = new X5WebViewClient();
        setWebViewClient(mX5WebViewClient);
        // Exposed to page script as window._bridge, matching BRIDGE_NAME.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public X5WebViewClient getX5WebViewClient() {
        return mX5WebViewClient;
    }

    public void setWebViewEventListener(X5WebViewEventListener listener) {
        mX5WebViewClient.setListener(listener);
    }

    /**
     * @param browserResolution true 用浏览器自己的分辨率（CSS 像素），false 按屏幕物理像素排版
     */
    public void setBrowserResolution(boolean browserResolution) {
        if (browserResolution) {
            // A scale of 0 leaves scaling to the web view's default.
            setInitialScale(0);
        } else {
            // Example: at density 2.0 the scale is 50 percent, so one CSS pixel maps to one
            // physical pixel. At density 3.0, 33.3 rounds to 33.
            setInitialScale(Math.round(100 / getResources().getDisplayMetrics().density));
        }
    }

    public void setDesktopMode() {
        final WebSettings settings = getSettings();
        settings.setUserAgentString(DESKTOP_USER_AGENT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * 页面内容高度，物理像素
     */
    public float getPageContentHeight() {
        // getContentHeight is in CSS pixels, and multiplying by the scale converts it. For
        // example, 1000 at scale 2.0 gives 2000.
        return getContentHeight() * getScale();
    }

    /**
     * 已显示到的位置：WebView 高度加滚动距离，物理像素
     */
    public float getCurrentWebViewHeight() {
        return getHeight() + getWebScrollY();
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A later registration under the same namespace replaces the earlier object.
        mJavascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * 调用页面注册的处理函数
     */
    public void callHandler(String handlerName, JsonObject data) {
        // handlerName is JSON-quoted so it arrives as a JS string literal, and data is inlined as
        // JSON. The guard makes the call do nothing when the page has not installed _bridgeHandle.
        evaluate(String.format("window._bridgeHandle && window._bridgeHandle(%s,%s)",
                GSON.toJson(handlerName), data));
    }

    private void evaluate(final String script) {
        // Posting to the main looper lets callers on any thread, including the bridge's, run
        // script on the view's thread.
        mMainHandler.post(() -> evaluateJavascript(script, null));
    }

    /**
     * 执行页面对 "namespace.method" 的调用，返回结果的 JSON 文本
     */
    String call(String name, String request) {
        // The last dot splits the name: "a.b.c" gives namespace "a.b" and method "c". "foo" has no
        // dot, so dot is -1, the namespace is "" and substring(0) keeps "foo".
        final int dot = name.lastIndexOf('.');
        final String namespace = dot < 0 ? "" : name.substring(0, dot);
        final String methodName = name.substring(dot + 1);
        final Object target = mJavascriptObjects.get(namespace);
        if (target == null) {
            return error("namespace not found: " + namespace);
        }
        // request must be null or the text of a JSON object.
        final JsonObject req = request == null ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
        final JsonElement data = req.get("data");
        // The method always receives a String or null. Primitives come as their string value (5
        // becomes "5"); objects and arrays come as their JSON text.
        final Object arg = data == null || data.isJsonNull() ? null
                : data.isJsonPrimitive() ? data.getAsString() : data.toString();
        final String callback = req.has("callback") ? req.get("callback").getAsString() : null;
        try {
            // The async form is tried first, so when both overloads exist the CompletionHandler
            // one wins and the page gets null back right away.
            final Method async = findMethod(target.getClass(), methodName, Object.class, CompletionHandler.class);
            if (async != null) {
                async.invoke(target, arg, new PageCallback(callback));
                return null;
            }
            final Method sync = findMethod(target.getClass(), methodName, Object.class);
            if (sync == null) {
                return error("method not found: " + name);
            }
            final Object result = sync.invoke(target, arg);
            // The result is serialized with Gson, so a returned String reaches the page as a
            // quoted JSON string. A null result gives null.
            return result == null ? null : GSON.toJson(result);
        } catch (InvocationTargetException e) {
            logger.error("call {} error", name, e.getCause());
            return error(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            return error(e.toString());
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            final Method method = type.getMethod(name, parameterTypes);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method;
            }
        } catch (NoSuchMethodException e) {
            // 该形式的方法不存在
        }
        return null;
    }

    /**
     * Error replies use code -1, while the success envelope from JsUtils uses 0.
     */
    private static String error(String message) {
        final JsonObject result = new JsonObject();
        result.addProperty("code", -1);
        result.addProperty("msg", message);
        return result.toString();
    }

    /**
     * A separate object is exposed rather than the view itself, and call is its only annotated
     * method.
     */
    private class Bridge {
        @JavascriptInterface
        public String call(String name, String request) {
            return X5WebView.this.call(name, request);
        }
    }

    /**
     * 把异步结果交回页面的回调函数：window[callback](data, done)
     */
    private class PageCallback<T> implements CompletionHandler<T> {
        private final String callback;

        PageCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(T data) {
            send(data, true);
        }

        @Override
        public void setProgressData(T data) {
            send(data, false);
        }

        /**
         * Nothing is sent when the request had no callback name. Otherwise data is serialized with
         * Gson, and done is true for complete and false for progress updates.
         */
        private void send(T data, boolean done) {
            if (callback != null) {
                evaluate(String.format("window[%s] && window[%s](%s,%s)",
                        GSON.toJson(callback), GSON.toJson(callback), GSON.toJson(data), done));
            }
        }
    }
}
