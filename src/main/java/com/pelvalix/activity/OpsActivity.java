/*
 * A maintenance screen with separate tools. It shows a QR code of this device's input-page URL,
 * opens a URL in RemoteWebActivity with resolution and cache options, deletes the app's WebView
 * data folder, pings an address every second and tests a telnet connection; two radio groups store
 * the debug-mode and memory-monitor settings. The QR code and the ping run as ThreadUtils IO tasks
 * whose callbacks update views, while telnet attempts run on a single-thread executor and report
 * back through TelnetHandler messages. The current ping task is kept in a field, so starting a new
 * ping or destroying the screen cancels it; onDestroy also drops pending telnet messages and stops
 * the executor.
 */
package com.pelvalix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.util.QRCodeEncoder;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelvalix.R;
import com.pelvalix.remote.RemoteWebActivity;
import com.pelvalix.util.LogUtils;
import com.pelvalix.util.SPUtils;
import com.pelvalix.web.ServerManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpsActivity extends AppCompatActivity {
    Logger logger = LoggerFactory.getLogger(OpsActivity.class);

    /**
     * The repeating ping task now running, or null before the first ping; startPing cancels it
     * before storing a new one.
     */
    private ThreadUtils.Task<ShellUtils.CommandResult> testPingTask;
    /**
     * The %s takes this device's IP, so other devices that scan the QR code open the input page on
     * the local web server's port.
     */
    private final String SCAN_INPUT_URL_FORMAT = "http://%s:" + ServerManager.PORT + "/#/input";
    /**
     * Created with the activity and holding it only weakly, so a telnet result that arrives after
     * the activity is gone is dropped.
     */
    private final TelnetHandler mTelnetHandler = new TelnetHandler(this);
    /**
     * One worker thread, so repeated telnet attempts queue and run one at a time; after
     * shutdownNow in onDestroy, any further execute call is rejected.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();


    @BindView(R.id.et_url)
    EditText etUrl;
    @BindView(R.id.rb_physical_resolution)
    RadioButton rbPhysicalResolution;
    @BindView(R.id.et_ping_ip)
    EditText etPingIp;
    @BindView(R.id.tv_ping_result)
    TextView tvPingResult;
    @BindView(R.id.cb_clear_ache)
    CheckBox cbClearCache;
    @BindView(R.id.iv_qr_code)
    ImageView ivQRCode;
    @BindView(R.id.tv_code_tips)
    TextView tvCodeTips;
    @BindView(R.id.et_telnet_ip)
    EditText etTelnetIp;
    @BindView(R.id.et_telnet_port)
    EditText etTelnetPort;
    @BindView(R.id.tv_telnet_result)
    TextView tvTelnetResult;
    @BindView(R.id.btn_connect_telnet)
    Button btnConnectTelnet;
    @BindView(R.id.rg_debug_mode)
    RadioGroup rgDebugMode;
    @BindView(R.id.rb_debug_open)
    RadioButton rbDebugOpen;
    @BindView(R.id.rb_debug_close)
    RadioButton rbDebugClose;
    @BindView(R.id.rg_memory_monitor)
    RadioGroup rgMemoryMonitor;
    @BindView(R.id.rb_monitor_open)
    RadioButton rbMonitorOpen;
    @BindView(R.id.rb_monitor_close)
    RadioButton rbMonitorClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ops);
        // Binding must come before the init calls, because they all read the bound view fields.
        ButterKnife.bind(this);

        initQrCodeView();
        initDebug();
        initMemoryMonitor();
    }

    /**
     * The radio button is checked from the stored setting before the listener is attached, so this
     * first check doesn't write the setting back; after that, each change stores true only when
     * the 'open' button is the checked one.
     */
    private void initMemoryMonitor() {
        // 内存监控模块初始化设置
        if (SPUtils.getMemoryMonitor()) {
            rbMonitorOpen.setChecked(true);
        } else {
            rbMonitorClose.setChecked(true);
        }
        rgMemoryMonitor.setOnCheckedChangeListener((group, checkedId) -> SPUtils.setMemoryMonitor(checkedId == R.id.rb_monitor_open));
    }

    /**
     * Same order as initMemoryMonitor: first match the buttons to LogUtils, then listen, so each
     * user change sets debug mode to whether the 'open' button is checked.
     */
    private void initDebug() {
        // debug模块初始化设置
        if (LogUtils.isDebugMode()) {
            rbDebugOpen.setChecked(true);
        } else {
            rbDebugClose.setChecked(true);
        }
        rgDebugMode.setOnCheckedChangeListener((group, checkedId) -> LogUtils.setDebugMode(checkedId == R.id.rb_debug_open));
    }

    private String getCodeUrl(String ip) {
        return String.format(SCAN_INPUT_URL_FORMAT, ip);
    }

    /**
     * 初始化二维码，内容为本机ip对应的输入页面地址
     */
    private void initQrCodeView() {
        // The address lookup and the encoding run on an IO thread; ThreadUtils delivers onSuccess
        // and onFail on the main thread, where they change views.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Bitmap>() {
            @Override
            public Bitmap doInBackground() throws Throwable {
                String ip = NetworkUtils.getIPAddress(true);
                // With no IPv4 address, for example when there is no network, this throws; onFail
                // then leaves the tips text visible with the failure message instead of a code.
                if (TextUtils.isEmpty(ip)) {
                    throw new Exception("获取ip失败");
                }
                String url = getCodeUrl(ip);
                return QRCodeEncoder.syncEncodeQRCode(url, 250);
            }

            @Override
            public void onSuccess(Bitmap result) {
                // The tips text is hidden only here; on failure it stays visible and shows the
                // error.
                tvCodeTips.setVisibility(View.GONE);
                ivQRCode.setImageBitmap(result);
            }

            @Override
            public void onFail(Throwable t) {
                tvCodeTips.setText("二维码生成失败");
                logger.warn("生成二维码失败: ", t);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 跳转Web测试页面
     */
    public void jumpWebTestPage(View view) {
        // Only an empty field is rejected; any other text is passed on as the URL exactly as
        // typed.
        String url = etUrl.getText().toString();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("url无效");
            return;
        }
        // 是否使用浏览器分辨率
        boolean browserResolution = isBrowserResolution();
        boolean clearCache = cbClearCache.isChecked();
        Intent intent = new Intent(this, RemoteWebActivity.class);
        intent.putExtra(RemoteWebActivity.EXTRA_URL, url);
        // Every test launch uses the same fixed value "web_test" for both the app id and the
        // program id.
        intent.putExtra(RemoteWebActivity.EXTRA_APP_ID, "web_test");
        intent.putExtra(RemoteWebActivity.EXTRA_PROGRAM_ID, "web_test");
        intent.putExtra(RemoteWebActivity.EXTRA_BROWSER_RESOLUTION, browserResolution);
        intent.putExtra(RemoteWebActivity.EXTRA_CLEAR_CACHE, clearCache);
        startActivity(intent);
    }

    /**
     * Browser resolution means only that the physical-resolution button is not checked, so this
     * also returns true when neither button in its group is checked.
     */
    private boolean isBrowserResolution() {
        return !rbPhysicalResolution.isChecked();
    }

    /**
     * 清除应用的Web存储目录
     */
    public void clearAppWebViewDir(View view) {
        // Deletes the app_webview folder under the app's internal data path; the toast reports the
        // boolean that FileUtils.delete returns.
        boolean isDeleted = FileUtils.delete(PathUtils.getInternalAppDataPath() + "/app_webview");
        ToastUtils.showShort(isDeleted ? "删除成功" : "删除失败");
    }

    /**
     * 测试远程Ping地址
     */
    public void startPing(View view) {
        // Cancelling first keeps at most one repeating ping running. An empty address stops the
        // current ping and clears the output without starting a new one.
        releasePing();
        String ip = etPingIp.getText().toString();
        if (!TextUtils.isEmpty(ip)) {
            testPingTask = ping(ip);
        }
    }

    /**
     * 释放ping
     */
    private void releasePing() {
        if (testPingTask != null) {
            testPingTask.cancel();
        }
        tvPingResult.setText("");
    }

    /**
     * The history list and the counter are created fresh for each ping, so a new ping starts again
     * at number 1 with empty output. Every run of the same task then adds to them, and the task
     * repeats once per second until it is cancelled.
     */
    private ThreadUtils.Task<ShellUtils.CommandResult> ping(final String ip) {
        List<String> tempList = new ArrayList<>(5);
        AtomicInteger id = new AtomicInteger(0);

        ThreadUtils.Task<ShellUtils.CommandResult> pingTask = new ThreadUtils.Task<ShellUtils.CommandResult>() {
            @Override
            public ShellUtils.CommandResult doInBackground() {
                // 参数加单引号，避免被shell解释
                String cmd = String.format("ping -c 1 '%s'", ip.replace("'", "'\\''"));
                // The false argument runs the command without root.
                return ShellUtils.execCmd(cmd, false);
            }

            @Override
            public void onSuccess(ShellUtils.CommandResult result) {
                // Each run's shell output is merged into the rolling history, and the view shows
                // the whole history rather than just the newest line.
                String content = handleMsg(id, tempList, result);
                tvPingResult.setText(content);
            }

            @Override
            public void onFail(final Throwable t) {
            }

            @Override
            public void onCancel() {
                tvPingResult.setText("");
            }
        };
        ThreadUtils.executeByIoAtFixRate(pingTask, 1, TimeUnit.SECONDS);
        return pingTask;
    }

    /**
     * Each line is prefixed with the run number from id. On success the second output line is
     * used; on failure, the error text. Trace: a successful first run adds '1 <first line>' and '1
     * <second line>', so the list reaches five entries after the fourth run, and from the fifth
     * run on each call drops the oldest entry and adds one.
     */
    private String handleMsg(AtomicInteger id, List<String> sequenceMsgList, ShellUtils.CommandResult result) {
        StringBuilder sb = new StringBuilder();
        // Removing before adding keeps the size at five from then on, because every call after the
        // first adds exactly one line.
        if (sequenceMsgList.size() == 5) {
            sequenceMsgList.remove(0);
        }
        if (result.result == 0) {
            // 成功
            String[] msgArray = result.successMsg.split("\n");
            // The list is empty only before the first result, so the first output line appears at
            // most once, and only when the first run succeeds.
            if (sequenceMsgList.size() == 0) {
                // 第一条结果同时显示ping输出的首行
                sequenceMsgList.add(String.format("%s %s \n", id.incrementAndGet(), msgArray[0]));
                // intValue rather than incrementAndGet, so both of the first lines carry number 1.
                sequenceMsgList.add(String.format("%s %s \n", id.intValue(), msgArray[1]));
            } else {
                sequenceMsgList.add(String.format("%s %s \n", id.incrementAndGet(), msgArray[1]));
            }
        } else {
            sequenceMsgList.add(String.format("%s %s \n", id.incrementAndGet(), result.errorMsg));
        }
        for (String s : sequenceMsgList) {
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating ping and drops queued telnet work and results, so neither goes on
        // running for a screen that is gone.
        releasePing();
        releaseTelnet();
    }

    private void releaseTelnet() {
        if (mTelnetHandler != null) {
            mTelnetHandler.removeCallbacksAndMessages(null);
        }
        if (mExecutorService != null) {
            // shutdownNow discards queued telnet tasks and interrupts the worker thread.
            mExecutorService.shutdownNow();
        }
    }

    /**
     * 连接telnet
     */
    public void connectTelnet(View view) {
        String ip = etTelnetIp.getText().toString();
        String port = etTelnetPort.getText().toString();
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
            // The port text is parsed to an int here on the UI thread; text that is no int gets
            // the same message as an empty field.
            final int portNumber;
            try {
                portNumber = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                ToastUtils.showShort("请输入正确的ip或端口");
                return;
            }
            // 点击后置不可用，避免短时间多次点击
            btnConnectTelnet.setEnabled(false);
            tvTelnetResult.setTextColor(Color.YELLOW);
            tvTelnetResult.setText("连接中...");
            // The button is enabled again only when TelnetHandler receives a success or failure
            // message.
            mExecutorService.execute(new TelnetTask(ip, portNumber, mTelnetHandler));
        } else {
            ToastUtils.showShort("请输入正确的ip或端口");
        }
    }

    /**
     * 编辑 Hosts
     */
    public void editHosts(View view) {
        startActivity(new Intent(this, HostsEditorActivity.class));
    }

    /**
     * A static class that holds only the handler, so a queued or running task keeps no reference
     * to the activity. It checks reachability: it connects with 5-second connect and default
     * timeouts, reports the outcome, then disconnects in finally.
     */
    private static class TelnetTask implements Runnable {
        private final String ip;
        private final int port;
        private final TelnetHandler telnetHandler;

        public TelnetTask(String ip, int port, TelnetHandler telnetHandler) {
            this.ip = ip;
            this.port = port;
            this.telnetHandler = telnetHandler;
        }

        @Override
        public void run() {
            TelnetClient tc = new TelnetClient();
            tc.setConnectTimeout(5 * 1000);
            tc.setDefaultTimeout(5 * 1000);
            try {
                tc.connect(ip, port);
                // Success is sent only after connect returns; the message is handled on the main
                // thread, where the handler was created along with the activity.
                Message.obtain(telnetHandler, TelnetHandler.CONNECT_SUCCESS).sendToTarget();
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: a port outside 0-65535 fails like a refused one.
                Message.obtain(telnetHandler, TelnetHandler.CONNECT_FAILED, e.getMessage()).sendToTarget();
            } finally {
                try {
                    // Disconnect also runs after a failed connect; its IOException is ignored,
                    // since the result has already been sent.
                    tc.disconnect();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Turns the two message codes into button and text updates and ignores any other what value.
     * CONNECT_FAILED carries the exception message in obj; if that message is null, the text shows
     * "null".
     */
    static class TelnetHandler extends Handler {
        public static final int CONNECT_SUCCESS = 0;
        public static final int CONNECT_FAILED = -1;
        private final WeakReference<OpsActivity> weakReference;

        public TelnetHandler(OpsActivity opsActivity) {
            this.weakReference = new WeakReference<>(opsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is already gone, so the message is dropped.
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    weakReference.get().btnConnectTelnet.setEnabled(true);
                    weakReference.get().tvTelnetResult.setTextColor(Color.GREEN);
                    weakReference.get().tvTelnetResult.setText("成功");
                    break;
                case CONNECT_FAILED:
                    weakReference.get().btnConnectTelnet.setEnabled(true);
                    weakReference.get().tvTelnetResult.setTextColor(Color.RED);
                    weakReference.get().tvTelnetResult.setText(String.format("失败(%s)", msg.obj));
                    break;
            }
        }
    }
}
