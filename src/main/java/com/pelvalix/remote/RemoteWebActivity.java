/*
 * Hosts an H5 app in an X5 web view that is configured entirely from intent extras. init reads the
 * extras, points logging at a per-program, per-app folder, registers the JavaScript bridge objects
 * and the host whitelist, and then loads either the target URL or the local cover page, depending
 * on whether the check addresses answer. A repeating network check then switches between the
 * target page and the cover, while an optional screensaver, auto-scroll loop and memory overlay
 * run alongside. Driver APIs are tracked in a list so that a new intent or destruction can release
 * them. Three back presses within three seconds finish the activity, and onDestroy then exits the
 * whole app.
 */
package com.pelvalix.remote;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.util.LogConfigurator;
import com.base.util.UIUtils;
import com.base.view.web.JsUtils;
import com.base.view.web.X5WebView;
import com.base.view.web.X5WebViewEventListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.pelvalix.R;
import com.pelvalix.activity.BaseActivity;
import com.pelvalix.common.MemoryMonitor;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.driver.verify.VerifyEvent;
import com.pelvalix.jsapi.BaseApi;
import com.pelvalix.jsapi.FileApi;
import com.pelvalix.jsapi.H5NetApi;
import com.pelvalix.jsapi.IDAuth;
import com.pelvalix.jsapi.IcCardApi;
import com.pelvalix.jsapi.IdCardApi;
import com.pelvalix.jsapi.InfraredApi;
import com.pelvalix.jsapi.LampApi;
import com.pelvalix.jsapi.LockerApi;
import com.pelvalix.jsapi.PicoVRApi;
import com.pelvalix.jsapi.PrinterApi;
import com.pelvalix.jsapi.RFIDApi;
import com.pelvalix.jsapi.ScanCodeApi;
import com.pelvalix.jsapi.SystemApi;
import com.pelvalix.jsapi.TemperatureApi;
import com.pelvalix.jsapi.TimerApi;
import com.pelvalix.jsapi.TtsApi;
import com.pelvalix.jsbridge.CompletionHandler;
import com.pelvalix.util.LogUtils;
import com.pelvalix.util.NetworkCheckUtils;
import com.pelvalix.util.SPUtils;
import com.pelvalix.util.ScreensaverUtils;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing X5WebViewEventListener lets page start, page finish and load errors drive the
 * loading overlay, the auto-scroll loop and the cache-wipe recovery below.
 */
public class RemoteWebActivity extends BaseActivity implements X5WebViewEventListener {
    private Logger logger = LoggerFactory.getLogger(RemoteWebActivity.class);

    public static final String EXTRA_APP_ID = "extra_app_id";
    public static final String EXTRA_PROGRAM_ID = "extra_program_id";
    public static final String EXTRA_URL = "extra_url";
    /**
     * Extra holding one of the ERROR_HANDLE_* values; init copies it into errorHandle, and an
     * intent without it leaves the field null rather than NONE.
     */
    public static final String EXTRA_ERROR_MODE = "extra_error_mode";

    public static final String ERROR_HANDLE_NONE = "NONE";
    public static final String ERROR_HANDLE_HIDE = "HIDE";
    public static final String ERROR_HANDLE_COVER = "COVER";

    /**
     * init reads this with a default of true and hands it to the web view before any page loads.
     */
    public static final String EXTRA_BROWSER_RESOLUTION = "extra_browser_resolution";

    public static final String EXTRA_DESKTOP_MODE = "extra_desktop_mode";

    // 定时滚动
    private static final int DEFAULT_SCROLL_INTERVAL = 16;// 滚动速度，你可以调整这个参数让它更快或更慢
    /**
     * With the 16 ms default interval, one pixel per step scrolls about 62 pixels per second (1000
     * / 16 = 62.5 steps).
     */
    private static final int DEFAULT_MOVE_DISTANCE = 1;// 滚动距离
    public static final String EXTRA_AUTO_SCROLL = "extra_auto_scroll";
    public static final String EXTRA_SCROLL_INTERVAL = "extra_scroll_interval";
    public static final String EXTRA_MOVE_DISTANCE = "extra_move_distance";

    // 网络检查
    public static final String EXTRA_CHECK_ADDRESS = "extra_check_address";
    public static final String EXTRA_CHECK_INTERVAL = "extra_check_interval";
    /**
     * Passed with the check addresses to NetworkCheckUtils when the intent omits
     * EXTRA_CHECK_INTERVAL.
     */
    private static final int DEFAULT_CHECK_INTERVAL = 300;

    // 白名单
    public static final String EXTRA_WHITE_LIST = "extra_white_list";

    /**
     * When true, init wipes the web view cache, disk files included, and shows a toast before the
     * page loads.
     */
    public static final String EXTRA_CLEAR_CACHE = "extra_clear_cache";

    public static final String EXTRA_SCREENSAVER = "extra_screensaver";

    @BindView(R.id.web_view)
    X5WebView mWebView;
    @BindView(R.id.loading)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.fl_root)
    FrameLayout flRoot;
    @BindView(R.id.fl_loading)
    FrameLayout flLoading;
    @BindView(R.id.tv_memory)
    TextView tvMemory;

    private String appId = null;
    private String url = null;
    private boolean browserResolution = true;
    private String programId = null;

    private boolean desktopMode = false;

    private boolean isAutoScroll = false;
    private int scrollInterval = DEFAULT_SCROLL_INTERVAL;
    private int moveDistance = DEFAULT_MOVE_DISTANCE;

    /**
     * May be null when the intent has no such extra; startNetworkCheck then starts no repeating
     * check.
     */
    private List<String> checkAddressList;
    private int checkInterval = DEFAULT_CHECK_INTERVAL;

    private String errorHandle = ERROR_HANDLE_NONE;

    private MessageReceiver mMessageReceiver = null;

    /**
     * Holds only the APIs registered through addApi, so releaseDriverApi can release exactly
     * those.
     */
    private List<BaseApi> mDriverApiList = new ArrayList<>();

    private NetworkCheckUtils networkCheckUtils;

    private ScreensaverUtils mScreensaverUtils;

    @Override
    protected ViewGroup rootLayout() {
        return flRoot;
    }

    @Override
    protected void initView() {
        // Binding must come before setBackground, which uses the bound flLoading.
        setContentView(R.layout.activity_remote_web_view);
        ButterKnife.bind(this);
        setBackground();
    }

    private void setBackground() {
        // The loading overlay gets the portrait or landscape drawable to match the logical
        // orientation.
        if (UIUtils.isLogicPortrait()) {
            flLoading.setBackgroundResource(R.drawable.loading_background);
        } else {
            flLoading.setBackgroundResource(R.drawable.loading_background_land);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("onNewIntent");
        // Stops the old scroll loop before init, so two loops never post at once, and releases
        // the driver APIs that init creates again. init restarts the network check and the
        // screensaver, and each stops its previous instance first.
        stopAutoScroll();
        releaseDriverApi();
        init(intent);
    }

    /**
     * Each call overwrites every setting from the given intent, so values from an earlier intent
     * do not carry over; a missing extra falls back to the default shown in its getter.
     */
    private void init(Intent intent) {
        appId = intent.getStringExtra(EXTRA_APP_ID);
        programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
        url = intent.getStringExtra(EXTRA_URL);
        errorHandle = intent.getStringExtra(EXTRA_ERROR_MODE);

        browserResolution = intent.getBooleanExtra(EXTRA_BROWSER_RESOLUTION, true);
        isAutoScroll = intent.getBooleanExtra(EXTRA_AUTO_SCROLL, false);
        scrollInterval = intent.getIntExtra(EXTRA_SCROLL_INTERVAL, DEFAULT_SCROLL_INTERVAL);
        moveDistance = intent.getIntExtra(EXTRA_MOVE_DISTANCE, DEFAULT_MOVE_DISTANCE);
        checkAddressList = intent.getStringArrayListExtra(EXTRA_CHECK_ADDRESS);
        checkInterval = intent.getIntExtra(EXTRA_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);

        // 白名单
        ArrayList<String> whiteList = intent.getStringArrayListExtra(EXTRA_WHITE_LIST);

        desktopMode = intent.getBooleanExtra(EXTRA_DESKTOP_MODE, false);

        boolean clearCache = intent.getBooleanExtra(EXTRA_CLEAR_CACHE, false);
        // Runs before any loadUrl in this method, so the first load for this intent starts from an
        // empty cache.
        clearWebViewCache(clearCache);

        ScreensaverUtils.Screensaver screensaver =
                intent.getParcelableExtra(EXTRA_SCREENSAVER);

        // Must follow the reads above, because the log folder is built from programId and appId.
        configLog();
        logger.info("url:{}, appId:{}", url, appId);
        // Bridge objects are registered before loadUrl below, so they are in place before this
        // intent's page starts.
        addJsApi();
        if (desktopMode) {
            mWebView.setDesktopMode();
        }
        mWebView.setBrowserResolution(browserResolution);
        mWebView.setWebViewEventListener(this);
        mWebView.getX5WebViewClient().setWhitelist(whiteList);

        // 检测地址是否可用，可用直接加载页面，否则加载封面
        NetworkCheckUtils.isAvailable(checkAddressList, isAvailable -> {
            // A reachable check address means the target URL loads; otherwise the local cover page
            // is shown until the repeating check finds the network again.
            if (isAvailable) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(PathConstants.PATH_COVER);
            }
        });

        // 开启网络检测
        startNetworkCheck();

        // 启动屏保
        startScreensaver(screensaver);
    }

    private void clearWebViewCache(boolean clearCache) {
        if (clearCache) {
            mWebView.clearCache(true);
            ToastUtils.showShort("清理缓存");
        }
    }

    /**
     * Any running screensaver is stopped first; a new one is built only when the extra is present
     * and its resource is non-empty.
     */
    private void startScreensaver(final ScreensaverUtils.Screensaver screensaver) {
        stopScreensaver();
        if (screensaver != null) {
            if (screensaver.getResource() != null && !screensaver.getResource().isEmpty()) {
                mScreensaverUtils = new ScreensaverUtils(screensaver, mWebView);
                mScreensaverUtils.init();
            }
        }
    }

    private void stopScreensaver() {
        if (mScreensaverUtils != null) {
            mScreensaverUtils.release();
        }
    }

    /**
     * The previous checker is stopped before a new one starts, so repeated init calls do not stack
     * periodic checks.
     */
    private void startNetworkCheck() {
        stopNetworkCheck();
        if (checkAddressList != null && checkAddressList.size() > 0) {
            networkCheckUtils = new NetworkCheckUtils(
                    checkAddressList, checkInterval);

            networkCheckUtils.startCheck(isAvailable -> {
                // The check result is posted to the UI thread because the handler below reads and
                // loads the web view.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page to show is chosen from the current URL: reachable while on
                        // cover.html loads the target URL, unreachable while on any other page
                        // loads the cover, and the other two cases do nothing, so a repeated
                        // identical result never reloads.
                        final boolean coverUrl = mWebView.getUrl().endsWith("cover.html");
                        if (isAvailable && coverUrl) {
                            mWebView.loadUrl(url);
                        } else if (!isAvailable && !coverUrl) {
                            mWebView.loadUrl(PathConstants.PATH_COVER);
                        }
                    }
                });
            });
        }
    }

    private void stopNetworkCheck() {
        if (networkCheckUtils != null) {
            networkCheckUtils.stopCheck();
        }
    }

    /**
     * The message "what" code the memory monitor posts to mHandler; msg.obj carries the text for
     * tvMemory.
     */
    private static final int MEMORY_MONITOR = 101;
    private MemoryMonitor mMemoryMonitor;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the memory update, so every other message is left unhandled here.
        if (msg.what == MEMORY_MONITOR) {
            tvMemory.setText((String) msg.obj);
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {
        mMessageReceiver = new MessageReceiver();
        // The receiver is registered before init, and release unregisters it.
        registerReceiver(mMessageReceiver, new IntentFilter("ACTION_MESSAGE_REMOTE"));

        init(getIntent());

        // The memory overlay and its monitor exist only when the stored preference enables them;
        // release frees the monitor when present.
        if (SPUtils.getMemoryMonitor()) {
            tvMemory.setVisibility(View.VISIBLE);
            mMemoryMonitor = new MemoryMonitor(mHandler, MEMORY_MONITOR);
            mMemoryMonitor.start();
        }
    }

    private void configLog() {
        // For programId "p1" and appId "a1" this gives PATH_H5_APP_LOG/p1/a1; a null id becomes
        // the text "null" in the path.
        final String logPath = PathConstants.PATH_H5_APP_LOG + File.separatorChar + programId + File.separatorChar + appId;
        LogConfigurator.configure(logPath, LogUtils.isDebugMode());

        // Crash details are written through this activity's logger, so they land in the per-app
        // log folder configured just above.
        CrashUtils.init(new CrashUtils.OnCrashListener() {
            @Override
            public void onCrash(CrashUtils.CrashInfo crashInfo) {
                logger.error(crashInfo.toString(), crashInfo.getThrowable());
            }
        });
    }

    private void addJsApi() {
        // The first seven objects are registered directly and are not tracked; the device APIs
        // after them go through addApi, which also stores them for release.
        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.addJavascriptObject(new TtsApi(), "tts");
        mWebView.addJavascriptObject(new FileApi(), "file");
        // A second FileApi, rooted at the app's "fafa" folder, is exposed as "fafaFile" next to
        // the plain "file" one.
        mWebView.addJavascriptObject(new FileApi(PathConstants.PATH_APP + "fafa" + File.separatorChar), "fafaFile");
        mWebView.addJavascriptObject(new TimerApi(), "timer");
        mWebView.addJavascriptObject(new H5NetApi(mWebView), "net");
        mWebView.addJavascriptObject(new SystemApi(), "system");

        addApi(new IDAuth(this), "iDAuth");
        addApi(new InfraredApi(this), "infrared");
        addApi(new RFIDApi(this), "rfid");
        addApi(new IdCardApi(this), "idCardReader");
        addApi(new LockerApi(), "locker");
        addApi(new PrinterApi(this), "printer");
        addApi(new TemperatureApi(this), "temperature");
        addApi(new LampApi(), "lamp");
        addApi(new IcCardApi(), "icCard");
        addApi(new ScanCodeApi(this), "scanCode");
        addApi(new PicoVRApi(mWebView), "picoVR");
    }

    /**
     * Resolves PATH_APP/appId/config.json canonically and returns it only if it lies inside
     * PATH_APP. With base B, appId "demo" gives B/demo/config.json and passes, while "../x"
     * resolves beside B and is rejected. The trailing separator keeps a sibling such as B2 from
     * matching B as a prefix. An IOException or a rejection both log and return null.
     */
    private File getConfigFile() {
        try {
            final String base = new File(PathConstants.PATH_APP).getCanonicalPath();
            final File file = new File(PathConstants.PATH_APP + appId, "config.json").getCanonicalFile();
            if (file.getPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            logger.error("config path error", e);
        }
        logger.error("config path outside app dir, appId:{}", appId);
        return null;
    }

    /**
     * A null API or an empty namespace is skipped, so such an API is neither exposed to the page
     * nor tracked.
     */
    private void addApi(BaseApi api, String namespace) {
        if (api == null) {
            return;
        }

        if (TextUtils.isEmpty(namespace)) {
            return;
        }

        mDriverApiList.add(api);

        mWebView.addJavascriptObject(api, namespace);
    }

    /**
     * Methods called from page script; each reply is wrapped by JsUtils.returnData.
     */
    private class JsApi {
        @JavascriptInterface
        public JsonObject getAppId(Object object) {
            final JsonObject data = new JsonObject();
            data.addProperty("id", appId);
            return JsUtils.returnData(data);
        }

        @JavascriptInterface
        public JsonObject readConfig(Object object) {
            // "content" is null whenever getConfigFile rejects the path.
            final File configFile = getConfigFile();
            final String json = configFile == null ? null : FileIOUtils.readFile2String(configFile);
            final JsonObject data = new JsonObject();
            data.addProperty("content", json);
            return JsUtils.returnData(data);
        }

        /**
         * Expects a "content" string in the argument; when getConfigFile rejects the path, nothing
         * is written and the page gets no error.
         */
        @JavascriptInterface
        public void writeConfig(Object object) {
            final JsonObject param = JsUtils.toJsonObject(object);
            final String content = param.get("content").getAsString();
            final File configFile = getConfigFile();
            if (configFile != null) {
                FileIOUtils.writeFileFromString(configFile, content);
            }
        }

        @JavascriptInterface
        public void registerSoftInputChanged(Object object, final CompletionHandler<JsonObject> handler) {
            // Each keyboard height change sends the current visibility through setProgressData, so
            // the page gets repeated updates rather than one reply.
            KeyboardUtils.registerSoftInputChangedListener(mActivity, height -> {
                final boolean visible = KeyboardUtils.isSoftInputVisible(mActivity);
                final JsonObject data = new JsonObject();
                data.addProperty("visible", visible);
                handler.setProgressData(JsUtils.returnData(data));
            });
        }

        /**
         * Reports status true only when the root date command exits with 0.
         */
        @JavascriptInterface
        public JsonObject setSystemTime(Object object) {
            final JsonObject param = JsUtils.toJsonObject(object);
            final String time = param.get("time").getAsString();
            boolean success = false;
            // 只允许日期时间字符，防止拼接进 root shell 的命令被注入
            if (time != null && time.matches("[0-9.:\\- ]+")) {
                ShellUtils.CommandResult result = ShellUtils.execCmd(String.format("date %s set", time), true);
                // Copies the new system time to the hardware clock; its exit status does not
                // affect the reported status.
                ShellUtils.execCmd("busybox hwclock -w", true);
                if (result.result == 0) {
                    success = true;
                }
            }
            if (!success) {
                logger.error("设置系统时间失败");
            }

            final JsonObject data = new JsonObject();
            data.addProperty("status", success);
            return JsUtils.returnData(data);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Scrolling stops on every load error; only error code -1 also wipes the cache and the
        // app_webview folder and relaunches the app.
        stopAutoScroll();
        if (errorCode == -1) {
            logger.warn("1 ==== clearWebViewCache 删除缓存目录");
            clearWebViewCache(true);
            boolean result = clearAppWebViewDir();
            logger.warn("2 ==== clearAppWebViewDir 删除 app_webview dir {}", (result ? "成功" : "失败"));
            logger.warn("3 ==== 重启App");
            AppUtils.relaunchApp(true);
        }
    }

    /**
     * Deletes the app_webview folder under the app's internal data path and returns whether the
     * deletion succeeded.
     */
    public boolean clearAppWebViewDir() {
        return FileUtils.delete(PathUtils.getInternalAppDataPath() + "/app_webview");
    }

    @Override
    public void onPageFinished() {
        // Once the page is done, the overlay is hidden and auto-scroll is tried, now that the page
        // height can be measured.
        loadingView.hide();
        flLoading.setVisibility(View.GONE);
        startAutoScroll();

    }

    @Override
    public void onPageStart() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    /**
     * The new flag takes effect the next time startAutoScroll runs, which is at the next page
     * finish.
     */
    public void setAutoScroll(boolean autoScroll) {
        isAutoScroll = autoScroll;
    }

    public void setScrollInterval(int scrollInterval) {
        // A zero or negative value such as -5 falls back to the 16 ms default.
        this.scrollInterval = (scrollInterval > 0) ? scrollInterval : DEFAULT_SCROLL_INTERVAL;
    }

    public void setMoveDistance(int moveDistance) {
        this.moveDistance = (moveDistance > 0) ? moveDistance : DEFAULT_MOVE_DISTANCE;
    }

    private void startAutoScroll() {
        // Scrolling starts only when the content is more than 50 px taller than the view: content
        // 1000 and view 960 (40 px) stays still, while content 1100 (140 px) scrolls.
        if (isAutoScroll) {
            float contentHeight = mWebView.getPageContentHeight();
            float webviewHeight = mWebView.getCurrentWebViewHeight();
            logger.info("pageContentHeight:{}, currentWebViewHeight:{}", contentHeight, webviewHeight);
            if (contentHeight - webviewHeight > 50) {
                // A loop from an earlier page is removed first, so one loop scrolls at a time.
                stopAutoScroll();
                mHandler.postDelayed(scrollRunnable, scrollInterval);
            }
        }
    }

    private void stopAutoScroll() {
        mHandler.removeCallbacks(scrollRunnable);
    }

    /**
     * 改变Y的值，使其滚动，到底部后回到顶部
     */
    private Runnable scrollRunnable = new Runnable() {
        public void run() {
            float contentHeight = mWebView.getPageContentHeight(); // 页面实际的高度
            float webviewHeight = mWebView.getCurrentWebViewHeight(); // 当前WebView的高度
            // While valueHeight is negative, each step scrolls down by moveDistance; once it
            // reaches zero or more, the page jumps back to the top and the cycle repeats.
            float valueHeight = webviewHeight - contentHeight;

            if (valueHeight < 0) { // 尚未滚动到底部，继续滚动
                mWebView.scrollBy(0, moveDistance);
            } else {
                logger.debug("Page roll to the bottom ~");
                mWebView.scrollTo(0, 0);
            }
            // Reposts itself every scrollInterval ms. Only stopAutoScroll ends the loop; it is
            // called on new intent, on page error, before each restart and in release.
            mHandler.postDelayed(this, scrollInterval);
        }
    };

    /**
     * Each tracked API is released and the list is cleared, so the next addJsApi starts from an
     * empty list.
     */
    private void releaseDriverApi() {
        if (mDriverApiList != null) {
            for (BaseApi api : mDriverApiList) {
                api.release();
            }
            mDriverApiList.clear();
        }
    }

    /**
     * Undoes everything init and initData start: scroll loop, driver APIs, network check,
     * screensaver, memory monitor and broadcast receiver.
     */
    private void release() {
        stopAutoScroll();
        releaseDriverApi();
        stopNetworkCheck();
        stopScreensaver();

        if (mMemoryMonitor != null) {
            mMemoryMonitor.release();
        }

        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        // Closing this activity ends the whole app after the resources above are freed.
        AppUtils.exitApp();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        logger.debug("dispatchKeyEvent event:{}", event.toString());
        // Every key event is posted to EventBus before the back-key handling, so subscribers also
        // see back presses that are consumed here.
        EventBus.getDefault().post(event);

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:// 按下事件
                    if (event.getRepeatCount() == 0) {// 判断是否为重复按键按下
                        // mHits is a sliding window of the last three back presses: shift left,
                        // then store the newest time. Presses at 1000, 2000 and 3500 ms leave
                        // mHits[0]=1000, which is at least 3500-3000=500, so the activity
                        // finishes; on the first press the window still holds 0 and only the toast
                        // shows.
                        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                            finish();
                            // The window is emptied so that later presses start a fresh count.
                            mHits = new long[COUNTS];// 重新初始化点击时间数组
                        } else {
                            Toast.makeText(this, String.format("连续%s次退出播放", COUNTS), Toast.LENGTH_SHORT).show();
                        }
                        // Only a first, non-repeated ACTION_DOWN is consumed; back-key ACTION_UP
                        // and held repeats reach the superclass.
                        return true;// 不执行父类点击事件
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    final int COUNTS = 3;// 点击次数
    final long DURATION = 3000;// 规定有效时间
    long[] mHits = new long[COUNTS];

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for requests 1001 and 1003 are posted as a VerifyEvent with code -1 and the
        // "result" extra, which is null when no data came back.
        if (requestCode == 1001
                || requestCode == 1003) {
            String result = null;
            if (null != data) {
                result = data.getStringExtra("result");
            }
            EventBus.getDefault().post(new VerifyEvent(
                    -1, result));
        }
    }

}
