/*
 * Test helpers that call native APIs the way the page does. controlPage builds a web view with the
 * play and qrCode namespaces registered. call finds the bridge object the view exposes to
 * JavaScript, wraps the argument as {"data": arg}, invokes it by reflection and parses the JSON
 * string it returns.
 */
package com.pelvalix;

import android.app.Activity;
import android.webkit.WebView;

import com.base.view.web.X5WebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.jsapi.PlayApi;
import com.pelvalix.jsapi.QrCodeApi;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * 按页面的方式调用原生：window._bridge.call("ns.method", {"data": arg})
 */
public class Page {

    /** play、qrCode 命名空间如主界面那样注册 */
    public static X5WebView controlPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebView webView = new X5WebView(activity);
        webView.addJavascriptObject(new PlayApi(activity), "play");
        webView.addJavascriptObject(new QrCodeApi(), "qrCode");
        return webView;
    }

    public static JsonObject call(X5WebView webView, String method, JsonElement arg) throws Exception {
        // The bridge is looked up through Robolectric's shadow, under the name the web view
        // registers it with.
        Object bridge = shadowOf((WebView) webView.getView()).getJavascriptInterface(X5WebView.BRIDGE_NAME);
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JsonObject request = new JsonObject();
        request.add("data", arg);
        String result = (String) call.invoke(bridge, method, request.toString());
        // A null reply is passed back as null instead of being parsed.
        return result == null ? null : JsonParser.parseString(result).getAsJsonObject();
    }
}
