/*
 * Binds five view fields of RemoteWebActivity by looking up their ids in a root view, and unbind
 * nulls the same fields. The one-argument constructor uses the activity's window decor view as
 * that root. A missing or wrongly typed view makes findRequiredViewAsType throw, with the field
 * named in the message. unbind works once; a second call throws because the target is already
 * cleared.
 */
package com.pelvalix.remote;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.base.view.web.X5WebView;
import com.pelvalix.R;
import com.wang.avi.AVLoadingIndicatorView;

public class RemoteWebActivity_ViewBinding implements Unbinder {
    private RemoteWebActivity target;

    public RemoteWebActivity_ViewBinding(RemoteWebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RemoteWebActivity_ViewBinding(RemoteWebActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", X5WebView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", AVLoadingIndicatorView.class);
        target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", FrameLayout.class);
        target.flLoading = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'flLoading'", FrameLayout.class);
        target.tvMemory = Utils.findRequiredViewAsType(source, R.id.tv_memory, "field 'tvMemory'", TextView.class);
    }

    @Override
    public void unbind() {
        RemoteWebActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mWebView = null;
        target.loadingView = null;
        target.flRoot = null;
        target.flLoading = null;
        target.tvMemory = null;
    }
}
