/*
 * Exposes four script-callable methods that hand page messages to a MultiScreenHelper. Each
 * argument is converted to a JSON object first, except for multiStop, which ignores its argument.
 * The helper is created per instance and released when the hosting activity reaches ON_DESTROY.
 * This happens only if the activity is a LifecycleOwner; otherwise nothing here ever calls
 * release.
 */
package com.pelvalix.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.base.view.web.JsUtils;
import com.pelvalix.helper.MultiScreenHelper;

/**
 * 页面的 JS 命名空间 multi：多屏互动的主屏
 */
public class MultiScreenApi {

    private final MultiScreenHelper helper;

    public MultiScreenApi(Activity activity) {
        helper = new MultiScreenHelper(activity);
        // 页面关闭时释放
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Other lifecycle events are ignored, so the helper stays alive through pause
                    // and stop.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        helper.release();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void multiDownload(Object msg) {
        helper.multiDownload(JsUtils.toJsonObject(msg));
    }

    @JavascriptInterface
    public void multiPlay(Object msg) {
        helper.multiPlay(JsUtils.toJsonObject(msg));
    }

    @JavascriptInterface
    public void multiDelete(Object msg) {
        helper.multiDelete(JsUtils.toJsonObject(msg));
    }

    @JavascriptInterface
    public void multiStop(Object msg) {
        helper.multiStop();
    }
}
