/*
 * Binds etHosts on a HostsEditorActivity from a view tree and clears it on unbind. The
 * one-argument constructor searches the window's decor view, and the lookup fails when et_hosts is
 * missing or is not an EditText. unbind may run only once: a second call finds target null and
 * throws.
 */
package com.pelvalix.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvalix.R;

public class HostsEditorActivity_ViewBinding implements Unbinder {
    private HostsEditorActivity target;

    public HostsEditorActivity_ViewBinding(HostsEditorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HostsEditorActivity_ViewBinding(HostsEditorActivity target, View source) {
        this.target = target;
        target.etHosts = Utils.findRequiredViewAsType(source, R.id.et_hosts, "field 'etHosts'", EditText.class);
    }

    @Override
    public void unbind() {
        HostsEditorActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.etHosts = null;
    }
}
