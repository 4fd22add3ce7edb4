/*
 * Fills OpsActivity's view fields from the layout and clears them again. The one-argument
 * constructor uses the window's decor view as the search root. The two-argument constructor finds
 * each id with findRequiredViewAsType, which fails if a view is missing or has the wrong type and
 * names the field in its message. unbind clears the target first and then sets every bound field
 * to null, so only the first call succeeds.
 */
package com.pelvalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvalix.R;

public class OpsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; null after unbind, which is how a repeated unbind is
     * detected.
     */
    private OpsActivity target;

    public OpsActivity_ViewBinding(OpsActivity target) {
        // The decor view is the window's root, so every id in the layout set by setContentView is
        // found under it; this binding therefore has to run after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public OpsActivity_ViewBinding(OpsActivity target, View source) {
        this.target = target;

        target.etUrl = Utils.findRequiredViewAsType(source, R.id.et_url, "field 'etUrl'", EditText.class);
        target.rbPhysicalResolution = Utils.findRequiredViewAsType(source, R.id.rb_physical_resolution, "field 'rbPhysicalResolution'", RadioButton.class);
        target.etPingIp = Utils.findRequiredViewAsType(source, R.id.et_ping_ip, "field 'etPingIp'", EditText.class);
        target.tvPingResult = Utils.findRequiredViewAsType(source, R.id.tv_ping_result, "field 'tvPingResult'", TextView.class);
        // This id must match the @BindView id on cbClearCache exactly, as it is written.
        target.cbClearCache = Utils.findRequiredViewAsType(source, R.id.cb_clear_ache, "field 'cbClearCache'", CheckBox.class);
        target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQRCode'", ImageView.class);
        target.tvCodeTips = Utils.findRequiredViewAsType(source, R.id.tv_code_tips, "field 'tvCodeTips'", TextView.class);
        target.etTelnetIp = Utils.findRequiredViewAsType(source, R.id.et_telnet_ip, "field 'etTelnetIp'", EditText.class);
        target.etTelnetPort = Utils.findRequiredViewAsType(source, R.id.et_telnet_port, "field 'etTelnetPort'", EditText.class);
        target.tvTelnetResult = Utils.findRequiredViewAsType(source, R.id.tv_telnet_result, "field 'tvTelnetResult'", TextView.class);
        target.btnConnectTelnet = Utils.findRequiredViewAsType(source, R.id.btn_connect_telnet, "field 'btnConnectTelnet'", Button.class);
        target.rgDebugMode = Utils.findRequiredViewAsType(source, R.id.rg_debug_mode, "field 'rgDebugMode'", RadioGroup.class);
        target.rbDebugOpen = Utils.findRequiredViewAsType(source, R.id.rb_debug_open, "field 'rbDebugOpen'", RadioButton.class);
        target.rbDebugClose = Utils.findRequiredViewAsType(source, R.id.rb_debug_close, "field 'rbDebugClose'", RadioButton.class);
        target.rgMemoryMonitor = Utils.findRequiredViewAsType(source, R.id.rg_memory_monitor, "field 'rgMemoryMonitor'", RadioGroup.class);
        target.rbMonitorOpen = Utils.findRequiredViewAsType(source, R.id.rb_monitor_open, "field 'rbMonitorOpen'", RadioButton.class);
        target.rbMonitorClose = Utils.findRequiredViewAsType(source, R.id.rb_monitor_close, "field 'rbMonitorClose'", RadioButton.class);
    }

    @Override
    public void unbind() {
        OpsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a second unbind throws even if this one fails partway.
        this.target = null;

        // After this, any access to these activity fields finds null.
        target.etUrl = null;
        target.rbPhysicalResolution = null;
        target.etPingIp = null;
        target.tvPingResult = null;
        target.cbClearCache = null;
        target.ivQRCode = null;
        target.tvCodeTips = null;
        target.etTelnetIp = null;
        target.etTelnetPort = null;
        target.tvTelnetResult = null;
        target.btnConnectTelnet = null;
        target.rgDebugMode = null;
        target.rbDebugOpen = null;
        target.rbDebugClose = null;
        target.rgMemoryMonitor = null;
        target.rbMonitorOpen = null;
        target.rbMonitorClose = null;
    }
}
