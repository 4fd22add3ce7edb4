/*
 * Runs master and child as one main page in one JVM, with ANDROID_ID T1, so commands travel over
 * the real multicast group and heartbeats over the real HTTP server. setUp clears the multi-screen
 * preferences, builds the main screen and takes its multi API object. It then creates the
 * multicast service by hand and records each ACTION_MULTICAST broadcast into group in arrival
 * order. Tests drive the API or HTTP, then wait on those messages, the saved preferences, or the
 * JavaScript last evaluated in the page. tearDown destroys the service before the screen and traps
 * the exit that closing the screen causes.
 */
package com.pelvalix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.base.util.Md5Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pelvalix.activity.*;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.jsapi.MultiScreenApi;
import com.pelvalix.util.SPUtils;
import com.pelvalix.widget.multi.MulticastService;
import com.pelvalix.widget.multi.MulticastServiceManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/**
 * 主屏和子屏（同一个主页面，终端编号 T1）在同一 JVM 中，经真实的组播组和 9000 端口的 HttpServer 通信
 */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {
    /**
     * Media URL for the download test; its MD5 names the saved file.
     */
    private static final String URL = "http://10.9.0.2:39102/a.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp, in delivery order.
     */
    private final List<JsonObject> group = new ArrayList<>();
    private ActivityController<WebControlActivity> screen;
    private ServiceController<MulticastService> service;
    private MultiScreenApi api;

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "T1");
        // Static flag on the activity, reset before each test because statics outlive the
        // activity.
        ReflectionHelpers.setStaticField(WebControlActivity.class, "isStartMultiHeart", false);
        SPUtils.setMultiScreenType("");
        SPUtils.setMultiServerIp("");
        screen = Robolectric.buildActivity(WebControlActivity.class).setup();
        // mJavascriptObjects maps namespace names to registered API objects; multi is the
        // MultiScreenApi under test.
        Map<String, Object> apis = ReflectionHelpers.getField(WebControlActivity.getWebView(), "mJavascriptObjects");
        api = (MultiScreenApi) apis.get("multi");
        // Robolectric 不建绑定的服务：由测试建好
        service = Robolectric.buildService(MulticastService.class).create();
        // Each matching broadcast's DATA_MULTICAST extra is parsed as a JSON object and appended
        // to group.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                group.add(JsonParser.parseString(intent.getStringExtra("DATA_MULTICAST")).getAsJsonObject());
            }
        }, new IntentFilter("ACTION_MULTICAST"));
    }

    @After
    public void tearDown() {
        // The service goes first; the screen's destroy then exits, and the temporary security
        // manager turns that into an exception.
        service.destroy();
        // 主页面关闭时 exitApp（System.exit）
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            screen.destroy();
        } catch (SecurityException ignored) {
        }
        System.setSecurityManager(null);
    }

    private static String data(String id) {
        // One child entry with id, type child, the media URL and size 3, wrapped as
        // {"data":[...]}; data("T1") targets this device.
        return "{\"data\":[{\"id\":\"" + id + "\",\"type\":\"child\",\"url\":\"" + URL + "\",\"size\":3}]}";
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus 10 ms of looper time, about 5 seconds of real
        // waiting for network threads.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String js() {
        // Drains the main looper first so posted JavaScript runs before the last script is read;
        // String.valueOf turns no script into "null".
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf((android.webkit.WebView) WebControlActivity.getWebView().getView()).getLastEvaluatedJavascript());
    }

    private void tick() {
        // Advances looper time 2 seconds; the heartbeat tests count their rounds in these steps.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void masterCommandsReachGroupWithIp() throws Exception {
        // Four calls produce five messages, and the expected order has heart right after download;
        // stop needs no data.
        api.multiDownload(data("C1"));
        api.multiPlay(data("C1"));
        api.multiDelete(data("C1"));
        api.multiStop(null);
        await(() -> group.size() == 5);
        String[] cmds = {"download", "heart", "play", "delete", "stop"};
        for (int i = 0; i < cmds.length; i++) {
            assertEquals(cmds[i], group.get(i).get("cmd").getAsString());
        }
        // The download and play messages carry the IP a child saves as its server IP.
        assertEquals("10.9.0.2", group.get(0).get("ip").getAsString());
        assertEquals("10.9.0.2", group.get(2).get("ip").getAsString());
    }

    @Test
    public void masterOfflineAfterThreeMissedHeartbeats() throws Exception {
        // C1 is a device nothing answers for.
        api.multiDownload(data("C1"));
        tick();
        // After one tick the page shows online, and after two more ticks without a heartbeat it
        // shows offline.
        assertTrue(js().contains("\"online\""));
        tick();
        tick();
        assertTrue(js().contains("\"offline\""));
        // A heartbeat for C1 sent by hand to this device's /heart brings it back online on the
        // next tick.
        new URL("http://10.9.0.2:9000/heart?data=" + URLEncoder.encode("{\"id\":\"C1\"}", "UTF-8")).openStream().close();
        tick();
        assertTrue(js().contains("\"online\""));
    }

    @Test
    public void childDownloadsReportsAnswersHeartAndPlays() throws Exception {
        // Answers every path with the 3-byte body abc, matching size 3 in the command data.
        NanoHTTPD files = new NanoHTTPD(39102) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse("abc");
            }
        };
        files.start();
        // FileDownloader 的下载服务同样由测试建好，交给 bindService
        Class<FileDownloadService.SeparateProcessService> fd = FileDownloadService.SeparateProcessService.class;
        // Registering the binder under the service's component name is what the downloader's bind
        // call receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, fd),
                Robolectric.buildService(fd).create().get().onBind(new Intent()));
        try {
            api.multiDownload(data("T1"));
            // Waits for the page's download notice naming T1.
            await(() -> js().contains("MULTI_DOWNLOADED_NOTIFY") && js().contains("\"id\":\"T1\""));
        } finally {
            // Stopped in finally so the port is freed even if the wait fails.
            files.stop();
        }
        // The saved file sits in the download folder, named by the URL's MD5.
        String path = PathConstants.PATH_DOWNLOAD + Md5Utils.getMd5(URL);
        // Receiving download made this device a child and stored the sender's IP.
        assertEquals("child", SPUtils.getMultiScreenType());
        assertEquals("10.9.0.2", SPUtils.getMultiServerIp());
        assertTrue(new ResourceHelper().findByUrl(URL).isDownloaded());
        assertEquals(3, new File(path).length());
        // One tick later the page shows online, since this device both answers and receives
        // heartbeats.
        tick();
        assertTrue(js().contains("\"online\""));

        api.multiPlay(data("T1"));
        // Play for T1 starts MultiPlayActivity with the downloaded file's path.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra(PlayerActivity.EXTRA_PATH));
    }

    @Test
    public void commandFromAnotherAppIsIgnored() throws Exception {
        // A command broadcast from another package's context must change neither the server IP nor
        // the screen type.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("ACTION_MULTICAST")
                .addCategory("CMD_MULTICAST_CATEGORY")
                .putExtra("DATA_MULTICAST", "{\"cmd\":\"download\",\"ip\":\"10.9.0.3\"," + data("T1").substring(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SPUtils.getMultiServerIp());
        assertEquals("", SPUtils.getMultiScreenType());
    }

    @Test
    public void childOfflineAfterThreeChecksWithoutHeartbeat() throws Exception {
        // 只发 PLAY、不发心跳的主屏
        new MulticastServiceManager(app).send("{\"cmd\":\"play\",\"ip\":\"10.9.0.2\"," + data("T1").substring(1));
        // Waits until the play has made this device a child and the message has reached group.
        await(() -> "child".equals(SPUtils.getMultiScreenType()) && !group.isEmpty());
        // At five seconds there is still no offline status; the next 2-second tick, at seven,
        // reports it.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(!js().contains("offline"));
        tick();
        assertTrue(js().contains("MULTI_STATUS_NOTIFY") && js().contains("\"offline\""));
    }
}
