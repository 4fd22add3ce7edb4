/*
 * Hosts the main screen: it loads a local index page into an X5WebView, exposes native objects to
 * the page's JavaScript under short names, and starts background services and a local server once
 * data is initialized. It also takes part in a multi-screen group through broadcasts. PLAY, HEART
 * and DOWNLOAD commands that carry this terminal's code store the screen type and server IP, then
 * start playback, answer heartbeats or fetch files, and report back to that server over HTTP. A
 * repeating heartbeat check, started by the first PLAY as "child", tells the page when the screen
 * goes offline. A back press opens an exit dialog, and onDestroy stops services, the server and
 * handler callbacks, then exits the whole app.
 */
package com.pelvalix.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.util.Md5Utils;
import com.base.util.UIUtils;
import com.base.view.web.JsUtils;
import com.base.view.web.X5WebView;
import com.base.view.web.X5WebViewEventListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.pelvalix.R;
import com.pelvalix.common.NetworkCheckService;
import com.pelvalix.common.PlayStatusService;
import com.pelvalix.config.AppConfig;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.config.RunEnvironment;
import com.pelvalix.constant.EventCode;
import com.pelvalix.constant.EventLevel;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.entity.Resource;
import com.pelvalix.helper.LocationHelper;
import com.pelvalix.helper.ResourceHelper;
import com.pelvalix.jsapi.AjaxApi;
import com.pelvalix.jsapi.AppApi;
import com.pelvalix.jsapi.ConfigApi;
import com.pelvalix.jsapi.ControlApi;
import com.pelvalix.jsapi.DatabaseApi;
import com.pelvalix.jsapi.DeviceApi;
import com.pelvalix.jsapi.DiskApi;
import com.pelvalix.jsapi.DouYinApi;
import com.pelvalix.jsapi.DownloadApi;
import com.pelvalix.jsapi.FileApi;
import com.pelvalix.jsapi.H5AppApi;
import com.pelvalix.jsapi.LocationApi;
import com.pelvalix.jsapi.LogApi;
import com.pelvalix.jsapi.MultiScreenApi;
import com.pelvalix.jsapi.OfficeApi;
import com.pelvalix.jsapi.PlayApi;
import com.pelvalix.jsapi.PlayerApi;
import com.pelvalix.jsapi.QrCodeApi;
import com.pelvalix.jsapi.ScheduleApi;
import com.pelvalix.jsapi.SystemApi;
import com.pelvalix.jsapi.TimerApi;
import com.pelvalix.jsapi.TipApi;
import com.pelvalix.jsapi.WebApi;
import com.pelvalix.jsapi.WebSocketApi;
import com.pelvalix.message.MessageManagerService;
import com.pelvalix.util.LogUtils;
import com.pelvalix.util.SPUtils;
import com.pelvalix.web.ServerManager;
import com.pelvalix.widget.channel.component.sync.MultiUtils;
import com.pelvalix.widget.multi.config.MultiCmdEnum;
import com.pelvalix.widget.multi.config.MultiConfig;
import com.tencent.smtt.sdk.WebView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebControlActivity extends BaseActivity implements X5WebViewEventListener {
    private static final String TAG = WebControlActivity.class.getSimpleName();

    private static Logger logger = LoggerFactory.getLogger(WebControlActivity.class);

    @BindView(R.id.ll_root)
    FrameLayout llRoot;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.ll_tip_left)
    LinearLayout llTipLeft;
    @BindView(R.id.ll_tip_bottom)
    LinearLayout llTipBottom;

    @Override
    protected View getLeftTipView() {
        return llTipLeft;
    }

    @Override
    protected View getBottomTipView() {
        return llTipBottom;
    }

    /**
     * Returns the view assigned by the latest initView, so it is null until this activity has been
     * created.
     */
    public static X5WebView getWebView() {
        return mWebView;
    }

    /**
     * Static so that other classes can reach the page through getWebView; heartRunnable still
     * checks it for null before calling into the page.
     */
    public static X5WebView mWebView;

    /**
     * Shared by downloadFile, which writes the resource record, and downloadSampleListener, which
     * reads that record back and updates it.
     */
    private ResourceHelper resourceHelper = new ResourceHelper();
    @Override
    protected ViewGroup rootLayout() {
        return llRoot;
    }

    /**
     * Order matters here: the content view must be set before findViewById and ButterKnife.bind,
     * and setBackground needs ivBackground to be bound already.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_control);
        mWebView = findViewById(R.id.web_view);

        mActivity = this;
        ButterKnife.bind(this);
        setBackground();
    }

    /**
     * initWebView loads the page first, and the multicast receiver is registered before the local
     * server starts. The services and server started here are stopped again in onDestroy.
     */
    @Override
    protected void initData() {

        initWebView();

        MessageManagerService.startService(this);
        NetworkCheckService.startService(this, 60L);

        initReceiver();
        mServerManager.startServer();
        PlayStatusService.startService(this);

        //获取网络信息
        getNetInfo();
        getLocationInfo();
    }

    /**
     * Picks the stored picture for the current logical orientation and falls back to the bundled
     * welcome drawable when the stored value is empty. The image covers the screen until the page
     * finishes loading or fails.
     */
    private void setBackground() {
        if (UIUtils.isLogicPortrait()) {
            if (TextUtils.isEmpty(SPUtils.getPicIndex())) {
                Glide.with(this).load(R.drawable.welcome).into(ivBackground);
            } else {
                Glide.with(this).load(SPUtils.getPicIndex()).into(ivBackground);
            }
        } else {
            if (TextUtils.isEmpty(SPUtils.getPicIndexLand())) {
                Glide.with(this).load(R.drawable.welcome_land).into(ivBackground);
            } else {
                Glide.with(this).load(SPUtils.getPicIndexLand()).into(ivBackground);
            }
        }
    }


    private void initWebView() {
        mWebView.setBrowserResolution(false);
        mWebView.setWebViewEventListener(this);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽长按操作，防止复制等操作
                return true;
            }
        });

        // The JavaScript objects are registered before loadUrl, so they already exist when the
        // page's scripts first run.
        addJsApi();
        mWebView.loadUrl(getUrl());

    }

    /**
     * Each second argument is the namespace the page calls into, so renaming one breaks the
     * matching page calls. Some APIs receive the activity or the web view so they can act on the
     * UI.
     */
    private void addJsApi() {
        mWebView.addJavascriptObject(new AjaxApi(), "ajax");
        mWebView.addJavascriptObject(new AppApi(mWebView), "app");
        mWebView.addJavascriptObject(new ConfigApi(), "config");
        mWebView.addJavascriptObject(new DatabaseApi(), "db");
        mWebView.addJavascriptObject(new DeviceApi(), "device");
        mWebView.addJavascriptObject(new DiskApi(), "disk");
        mWebView.addJavascriptObject(new DownloadApi(), "download");
        mWebView.addJavascriptObject(new FileApi(), "file");
        mWebView.addJavascriptObject(new H5AppApi(), "h5App");
        mWebView.addJavascriptObject(new LogApi(), "log");
        mWebView.addJavascriptObject(new MultiScreenApi(this), "multi");
        mWebView.addJavascriptObject(new PlayApi(this), "play");
        mWebView.addJavascriptObject(new QrCodeApi(), "qrCode");
        mWebView.addJavascriptObject(new ScheduleApi(), "schedule");
        mWebView.addJavascriptObject(new SystemApi(), "system");
        mWebView.addJavascriptObject(new TimerApi(), "timer");
        mWebView.addJavascriptObject(new WebApi(), "web");
        mWebView.addJavascriptObject(new WebSocketApi(this), "ws");
        mWebView.addJavascriptObject(new OfficeApi(this), "office");
        mWebView.addJavascriptObject(new DouYinApi(), "douyin");
        mWebView.addJavascriptObject(new ControlApi(), "control");
        mWebView.addJavascriptObject(new LocationApi(), "location");
        mWebView.addJavascriptObject(new PlayerApi(), "player");
        mWebView.addJavascriptObject(new TipApi(), "tip");
    }

    /**
     * Prefers the index page on disk when its file exists; otherwise it uses the page bundled in
     * assets.
     */
    private String getUrl() {
        if (FileUtils.isFileExists(PathConstants.PATH_INDEX_FILE)) {
            return PathConstants.PATH_INDEX;
        }

        return PathConstants.PATH_ASSETS_INDEX;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, WebControlActivity.class);
        context.startActivity(starter);
    }


    /**
     * Started in initData and stopped in onDestroy.
     */
    private ServerManager mServerManager = new ServerManager(this);

    /**
     * Removing every handler callback stops the self-reposting heartRunnable and any pending
     * dismissDialog. The final AppUtils.exitApp means that destroying this activity ends the whole
     * app.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkCheckService.stopService(this);
        PlayStatusService.stopService(this);
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(multicastReceiver);
        mServerManager.stopServer();
        logger.info("app quit!");
        LogUtils.eventLog(EventCode.QUIT, EventLevel.INFO);
        AppUtils.exitApp();
    }


    /**
     * 接受多屏互动的广播
     */
    private MulticastReceiver multicastReceiver;

    /**
     * Static guard so that repeated PLAY commands schedule only one heartbeat loop in the process.
     */
    private static boolean isStartMultiHeart = false;
    /**
     * Set to the current time on each successful heartbeat response; heartRunnable compares it
     * with lastHeartTime, and equal values mean no new response since the previous tick.
     */
    private long heartTime;
    private long lastHeartTime;
    /**
     * Delay in milliseconds between heartbeat checks. With the retry limit of 3, roughly 6 s
     * without a response marks the screen offline.
     */
    private static final Long HEART_INTERVAL = 2000L;

    /**
     * Expects JSON with "cmd", a top-level "ip" and a "data" array of entries holding "id", "type"
     * and, for downloads, "url" and "size". A message without a "data" array is ignored.
     */
    class MulticastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String json = intent.getStringExtra("DATA_MULTICAST");

            // 解析Json
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

            String cmd = jsonObject.get("cmd").getAsString();

            if (jsonObject.has("data") && jsonObject.get("data").isJsonArray()) {
                JsonArray dataArray = jsonObject.getAsJsonArray("data");
                MultiCmdEnum multiCmdEnum = MultiCmdEnum.getByCode(cmd);
                switch (multiCmdEnum) {
                    case PLAY:
                        logger.debug("MulticastReceiver onReceive PLAY:{}", jsonObject.toString());
                        for (JsonElement jsonElement : dataArray) {
                            JsonObject object = jsonElement.getAsJsonObject();
                            String id = object.get("id").getAsString();

                            // Only the entry whose id equals this terminal's code is acted on. The
                            // inner break stops scanning after the first match, and the outer
                            // break leaves the switch.
                            if (SPUtils.getTerminalCode().equals(id)) {//只有组员会收到
                                // 如果播放内容，确定自己为组员
                                MultiConfig.screenType = object.get("type").getAsString();
                                SPUtils.setMultiScreenType(MultiConfig.screenType);
                                // Only a "child" screen runs the heartbeat check; the first check
                                // comes 3000 ms after the first PLAY.
                                if (!isStartMultiHeart && "child".equals(MultiConfig.screenType)) {
                                    isStartMultiHeart = true;
                                    mHandler.postDelayed(heartRunnable, 3000L);
                                }

                                SPUtils.setMultiServerIp(jsonObject.get("ip").getAsString());

                                // The whole data array is passed on, not just this terminal's
                                // entry.
                                MultiUtils.play(WebControlActivity.this, dataArray.toString());

                                break;
                            }
                        }

                        break;

                    // Answers the server's heartbeat through heartNotify, but only when this
                    // terminal is listed.
                    case HEART:
                        for (JsonElement jsonElement : dataArray) {
                            JsonObject object = jsonElement.getAsJsonObject();
                            String id = object.get("id").getAsString();

                            if (SPUtils.getTerminalCode().equals(id)) {
                                logger.debug("MulticastReceiver onReceive HEART");

                                heartNotify();
                                break;
                            }
                        }
                        break;

                    // Records the screen type and the server IP before downloading, so that
                    // downloadNotify later reports to the right server.
                    case DOWNLOAD:
                        logger.debug("MulticastReceiver onReceive DOWNLOAD:{}", jsonObject.toString());
                        for (JsonElement jsonElement : dataArray) {//成员需要自动下载
                            JsonObject object = jsonElement.getAsJsonObject();
                            String id = object.get("id").getAsString();

                            if (SPUtils.getTerminalCode().equals(id)) {
                                MultiConfig.screenType = object.get("type").getAsString();
                                SPUtils.setMultiScreenType(MultiConfig.screenType);
                                SPUtils.setMultiServerIp(jsonObject.get("ip").getAsString());

                                String url = object.get("url").getAsString();
                                Long size = object.get("size").getAsLong();
                                downloadFile(url, size);
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * completed finds the record saved by downloadFile using the task's tag and URL, replaces the
     * announced size with the real byte count, marks it downloaded and then reports to the server.
     * Errors are only logged, after the task's own automatic retries.
     */
    private FileDownloadSampleListener downloadSampleListener = new FileDownloadSampleListener() {

        @Override
        protected void completed(BaseDownloadTask task) {
            Resource resource = resourceHelper.getResByTagAndUrl((String) task.getTag(), task.getUrl());
            resource.setSize(task.getSmallFileTotalBytes());
            resource.setDownloaded(true);
            resourceHelper.save(resource);
            logger.info("FileDownloadSampleListener completed url:{}, path:{}", task.getUrl(), task.getPath());
            downloadNotify(task.getUrl(), task.getPath());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            logger.info("FileDownloadSampleListener error url: "+task.getUrl(), e);
        }
    };

    /**
     * A broadcast must match both the action and the category to reach the receiver; it is
     * unregistered in onDestroy.
     */
    private void initReceiver() {
        multicastReceiver = new MulticastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MULTICAST");
        intentFilter.addCategory("CMD_MULTICAST_CATEGORY");
        // Only senders holding this signature permission, that is this app's MulticastService,
        // reach the receiver.
        registerReceiver(multicastReceiver, intentFilter, "com.pelvalix.permission.MULTICAST", null);
    }

    /**
     * Reposts itself first, so the loop continues whichever branch runs. When heartTime has
     * advanced, the screen counts as online and the counter resets. After three ticks with no
     * change, the page gets an offline notice only if the state was online or unknown, so it is
     * told once per change.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {

            mHandler.postDelayed(heartRunnable, HEART_INTERVAL);

            if ("child".equals(SPUtils.getMultiScreenType())) {

                if (lastHeartTime == heartTime) {
                    if (retryCount.incrementAndGet() >= 3) {
                        if (isOnline == null || isOnline.equals(true)) {
                            if (LogUtils.isDebugMode()) {
                                ToastUtils.showShort("子屏离线");
                            }

                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("status", "offline");
                            if (mWebView != null) {
                                mWebView.callHandler("MULTI_STATUS_NOTIFY", JsUtils.returnData(jsonObject));
                            }
                        }

                        // 页面加载完成后，才设置离线
                        if (mWebView != null && mWebView.getX5WebViewClient().isLoadFinish) {
                            isOnline = false;
                        }
                    }
                } else {
                    isOnline = true;
                    retryCount.set(0);
                    lastHeartTime = heartTime;
                }
            }
        }
    };

    /**
     * Tri-state: null means no heartbeat result yet, true means online and false means offline.
     */
    private Boolean isOnline;
    private AtomicInteger retryCount = new AtomicInteger(0);//max 3

    /**
     * A load error hides the background at once, whereas a finished page hides it after a 2 s
     * delay.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ivBackground.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivBackground.setVisibility(View.GONE);
            }
        }, 2*1000L);
    }

    @Override
    public void onPageStart() {

    }

    /**
     * The path is the download directory plus the MD5 of the URL, so the same URL always maps to
     * the same file. The record is saved before the task starts, which lets completed find it by
     * tag.
     */
    private void downloadFile(String url, Long size) {
        logger.info("downloadFile url:{}", url);
        String path = PathConstants.PATH_DOWNLOAD + Md5Utils.getMd5(url);

        Resource resource = new Resource(url, path, 0, size, false);
        resourceHelper.saveOrUpdate(resource);

        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setTag(resource.getTag())
                .setAutoRetryTimes(10)
                .setListener(downloadSampleListener)
                .start();
    }

    /**
     * Sends this terminal's id to the server's /heart endpoint with a 500 ms connect timeout. A
     * response updates heartTime only while the screen is "child"; a failure leaves heartTime
     * unchanged, and heartRunnable counts that tick as missed.
     */
    private void heartNotify() {
        logger.debug("heartNotify");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", SPUtils.getTerminalCode());

        OkHttpUtils.get()
                .url(getApi("/heart"))
                .addParams("data", jsonObject.toString())
                .build()
                .connTimeOut(500L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if ("child".equals(SPUtils.getMultiScreenType())) {
                            logger.debug("heartNotify connectedServer onError", e);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if ("child".equals(SPUtils.getMultiScreenType())) {
                            heartTime = System.currentTimeMillis();
                        }
                    }
                });
    }

    /**
     * Reports the finished URL and local path to the server's /downloadComplete endpoint; the
     * outcome is only logged.
     */
    private void downloadNotify(String url, String path) {
        logger.debug("downloadNotify");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", SPUtils.getTerminalCode());
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("path", path);

        OkHttpUtils.get()
                .url(getApi("/downloadComplete"))
                .addParams("data", jsonObject.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        logger.debug("downloadNotify onError", e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        logger.debug("downloadNotify onResponse :{}", response);
                    }
                });
    }

    /**
     * Builds the URL from the server IP stored by the last PLAY or DOWNLOAD command and
     * MultiConfig.HTTP_PORT, then appends path.
     */
    private String getApi(String path) {
        return "http://"+ SPUtils.getMultiServerIp() + ":" + MultiConfig.HTTP_PORT + path;
    }

    /**
     * Runs on an IO thread. It stores the IPv4 address first, so a failure to read the MAC address
     * is logged without losing the stored IP.
     */
    private void getNetInfo() {
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                String ip = NetworkUtils.getIPAddress(true);
                SPUtils.setIp(ip);

                try {
                    SPUtils.setMacAddress(DeviceUtils.getMacAddress());
                } catch (Exception e) {
                    logger.error("getMacAddress", e);
                }

                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Skipped when the run environment's app name is huoma.
     */
    private void getLocationInfo() {
        if (RunEnvironment.AppName.huoma.equals(AppConfig.RUN_ENVIRONMENT.getAppName())) {
            logger.info("huoma skip location");
            return;
        }

        LocationHelper locationHelper = LocationHelper.getInstance(PelvaLixApp.getAppContext());
        locationHelper.getLocationInfo();
    }

    /**
     * Built on the first showDialog and reused after that.
     */
    private Dialog mDialog;
    private Runnable dismissDialog = new Runnable() {
        @Override
        public void run() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * The password field appears only when EXIT_VERIFY is set and an activation code exists.
     * Confirm compares the input with the code read when the dialog was first built. The dialog
     * cannot be cancelled, so only its buttons or dismissDialog close it.
     */
    public synchronized void showDialog() {

        if (mDialog == null) {
            mDialog = new Dialog(WebControlActivity.this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.setContentView(R.layout.dialog_exit);
            mDialog.setCancelable(false);

            final Button btnConfirm = mDialog.findViewById(R.id.btn_confirm);
            final Button btnCancel = mDialog.findViewById(R.id.btn_cancel);
            final EditText etPassword = mDialog.findViewById(R.id.et_password);
            final String activationCode = SPUtils.getActivationCode();
            if (AppConfig.EXIT_VERIFY && !TextUtils.isEmpty(activationCode)) {
                etPassword.setVisibility(View.VISIBLE);
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etPassword.getVisibility() == View.VISIBLE) {
                        String password = etPassword.getText().toString();
                        if (activationCode.equals(password)) {
                            mDialog.dismiss();
                            AppUtils.exitApp();
                        } else {
                            ToastUtils.showLong("密码错误,请重新输入");
                        }
                    } else {
                        mDialog.dismiss();
                        AppUtils.exitApp();
                    }
                }
            });
        }

        mDialog.show();
    }


    /**
     * Does nothing while the dialog is already showing; otherwise it opens the dialog and
     * schedules it to close after 20 s.
     */
    @Override
    public void onBackPressed() {
        if (mDialog == null || !mDialog.isShowing()) {
            showDialog();
            // An earlier dismiss still pending would close this dialog before its 20 s.
            mHandler.removeCallbacks(dismissDialog);
            mHandler.postDelayed(dismissDialog, 20 * 1000L);
        }
    }
}
