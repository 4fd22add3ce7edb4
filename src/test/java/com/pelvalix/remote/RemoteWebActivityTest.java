/*
 * Drives RemoteWebActivity under Robolectric through its intent extras. Tests cover address checks
 * that swap the page for the local cover when a host stops answering, and config and clock calls
 * through the page object. They also cover auto-scroll, the memory label, the screensaver, triple
 * back, the remote exit message, the URL white list and verify results passed on through EventBus.
 * Because onDestroy ends the process, teardown goes through destroy(), which traps System.exit.
 */
package com.pelvalix.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.base.view.web.X5WebView;
import com.blankj.utilcode.util.FileIOUtils;
import com.pelvalix.R;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.driver.verify.VerifyEvent;
import com.pelvalix.util.SPUtils;
import com.pelvalix.util.ScreensaverUtils;
import com.pelvalix.widget.channel.component.mixvideoimage.MediaPlayerComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteWebActivityTest {
    private static final String URL = "http://10.9.0.2/app/index.html";

    /**
     * Every test loads the same URL; the caller's intent only adds the extras under test.
     */
    private ActivityController<RemoteWebActivity> start(Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), RemoteWebActivity.class);
        intent.putExtra("extra_url", URL);
        ActivityController<RemoteWebActivity> c = Robolectric.buildActivity(RemoteWebActivity.class, intent).setup();
        // Runs work queued during setup, such as the first page load, before the test inspects the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static X5WebView web(ActivityController<RemoteWebActivity> c) {
        return c.get().findViewById(R.id.web_view);
    }

    /** Waits (real time, checks run on threads) until the page shows url. */
    private static void awaitUrl(X5WebView web, String url) throws InterruptedException {
        // Address checks run on other threads, so this sleeps for real time, up to 100 rounds of
        // 100 ms. Each round idles the main looper so that queued URL changes apply.
        for (int i = 0; i < 100 && !url.equals(web.getUrl()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(url, web.getUrl());
    }

    /** onDestroy ends with AppUtils.exitApp(): System.exit is trapped. */
    private static void destroy(ActivityController<RemoteWebActivity> c) {
        // Allows every permission except exit, which throws, so the exit at the end of onDestroy
        // is cut short and the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            c.pause().stop().destroy();
            // Reached only if destroy returned without trying to exit.
            fail("exitApp not reached");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so an exit check never outlives this call.
            System.setSecurityManager(null);
        }
    }

    private static Object call(X5WebView web, String name, String json) throws Exception {
        // The page-facing call(name, json) method is private and is invoked by reflection. Tests
        // only look at its result through toString.
        Method m = X5WebView.class.getDeclaredMethod("call", String.class, String.class);
        m.setAccessible(true);
        return m.invoke(web, name, json);
    }

    @Test
    public void loadsUrlWhileAddressAnswersThenSwapsToCover() throws Exception {
        // Port 0 takes a free port; while this socket is open, connections to it succeed and the
        // check passes.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("10.9.0.2"));
        Intent intent = new Intent()
                .putExtra("extra_check_address", new ArrayList<>(Arrays.asList("10.9.0.2:" + server.getLocalPort())))
                .putExtra("extra_check_interval", 1);
        ActivityController<RemoteWebActivity> c = start(intent);
        awaitUrl(web(c), URL);
        // Once nothing listens, the next check fails and the activity swaps the page for
        // PATH_COVER.
        server.close();
        awaitUrl(web(c), PathConstants.PATH_COVER);
        destroy(c);
    }

    @Test
    public void coverWhenAnyAddressFails() throws Exception {
        try (ServerSocket open = new ServerSocket(0, 5, InetAddress.getByName("10.9.0.2"));
             ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("10.9.0.2"))) {
            // Bound and then closed, so nothing listens on that port and every connection to it
            // fails.
            closed.close();
            Intent intent = new Intent().putExtra("extra_check_address", new ArrayList<>(Arrays.asList(
                    "10.9.0.2:" + open.getLocalPort(), "http://10.9.0.2:" + closed.getLocalPort() + "/x")));
            ActivityController<RemoteWebActivity> c = start(intent);
            awaitUrl(web(c), PathConstants.PATH_COVER);
            destroy(c);
        }
    }

    @Test
    public void pageObjectReadsWritesConfigAndSetsTime() throws Exception {
        X5WebView web = web(start(new Intent().putExtra("extra_app_id", "demo")));
        assertTrue(call(web, "getAppId", null).toString().contains("demo"));
        // data.content is itself a JSON string; the activity stores it as-is in config.json under
        // the app's own folder.
        call(web, "writeConfig", "{\"data\":{\"content\":\"{\\\"v\\\":1}\"}}");
        assertEquals("{\"v\":1}", FileIOUtils.readFile2String(PathConstants.PATH_APP + "demo/config.json"));
        // The reply embeds the stored text as a string, so its quotes come back escaped.
        assertTrue(call(web, "readConfig", null).toString().contains("{\\\"v\\\":1}"));

        // The time goes unchanged into a root date ... set command, seen in the su log.
        assertTrue(call(web, "setSystemTime", "{\"data\":{\"time\":\"20260101.120000\"}}").toString().contains("true"));
        assertTrue(FileIOUtils.readFile2String("target/su.log").contains("date 20260101.120000 set"));
    }

    @Test
    public void configOutsideAppDirIsRefused() throws Exception {
        // An app id containing .. must not let writeConfig create a file at root/escape, and
        // readConfig must return no content string.
        X5WebView web = web(start(new Intent().putExtra("extra_app_id", "../escape")));
        call(web, "writeConfig", "{\"data\":{\"content\":\"x\"}}");
        assertFalse(new File(PathConstants.PATH_ROOT + "escape/config.json").exists());
        assertFalse(call(web, "readConfig", null).toString().contains("content\":\""));
    }

    @Test
    public void longPageScrollsOneStepPerIntervalAfterSecondLoad() {
        X5WebView web = web(start(new Intent().putExtra("extra_auto_scroll", true)
                .putExtra("extra_scroll_interval", 1000).putExtra("extra_move_distance", 10)));
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        // Robolectric renders no page: the provider reports a page 10000 px high at scale 1.
        Object provider = ReflectionHelpers.getField(view, "mProvider");
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                provider.getClass().getInterfaces(), (proxy, m, args) -> m.getName().equals("getContentHeight") ? 10000
                        : m.getName().equals("getScale") ? 1f : m.invoke(provider, args)));
        // Scrolling starts only after the second finished load; with one call nothing moves.
        web.getX5WebViewClient().onPageFinished(web, URL);
        web.getX5WebViewClient().onPageFinished(web, URL);
        // With interval 1000 and distance 10, 3500 ms gives three steps: 3 x 10 = 30 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(30, web.getScrollY());
    }

    @Test
    public void memoryLabelShownWhenSettingOn() {
        // The setting is written before start, because the activity reads it while being created.
        SPUtils.setMemoryMonitor(true);
        RemoteWebActivity a = start(new Intent()).get();
        assertTrue(a.tvMemory.isShown());
        assertTrue(a.tvMemory.getText().toString().contains("MB"));
    }

    @Test
    public void screensaverAfterIdleHiddenByTouchStoppedOnRelease() {
        File img = new File(PathConstants.PATH_ROOT, "s.png");
        // The file only has to exist; its content is never decoded.
        FileIOUtils.writeFileFromString(img, "x");
        ActivityController<RemoteWebActivity> c = start(new Intent().putExtra("extra_screensaver",
                new ScreensaverUtils.Screensaver(2, "image", new ArrayList<>(Arrays.asList(img.getPath())))));
        ViewGroup root = c.get().flRoot;
        // The child count before the screensaver, so the screensaver is expected at exactly this
        // index.
        int views = root.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(root.getChildAt(views) instanceof MediaPlayerComponent);
        assertTrue(((MediaPlayerComponent) root.getChildAt(views)).mFirstImageView.isShown());

        long t = SystemClock.uptimeMillis();
        // A touch removes the screensaver at once, and another idle period of the same length
        // brings it back.
        root.getChildAt(views).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(views, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(views + 1, root.getChildCount());
        // Destroying the activity must also remove the screensaver view.
        destroy(c);
        assertEquals(views, root.getChildCount());
    }

    @Test
    public void backThreeTimesCloses() {
        RemoteWebActivity a = start(new Intent()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // a device is up longer than 3 s
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitMessageCloses() {
        RemoteWebActivity a = start(new Intent()).get();
        // Message 0 sent through the remote action closes the activity once the looper delivers
        // it.
        a.sendBroadcast(new Intent("ACTION_MESSAGE_REMOTE").putExtra("message", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void extrasSetUpThePage() {
        Intent intent = new Intent().putExtra("extra_clear_cache", true).putExtra("extra_desktop_mode", true)
                .putExtra("extra_white_list", new ArrayList<>(Arrays.asList("http://10.9.0.2/")));
        X5WebView web = web(start(intent));
        assertTrue(shadowOf((android.webkit.WebView) web.getView()).wasClearCacheCalled());
        assertTrue(web.getSettings().getUserAgentString().contains("Windows"));
        // true means the view does not load the URL: this host is not in the white list, while a
        // page under the listed prefix loads normally.
        assertTrue(web.getX5WebViewClient().shouldOverrideUrlLoading(web, "http://10.9.0.3/"));
        assertFalse(web.getX5WebViewClient().shouldOverrideUrlLoading(web, "http://10.9.0.2/b.html"));
    }

    /**
     * Set by onVerify while this test object is registered on the default EventBus.
     */
    private VerifyEvent verifyEvent;

    @Subscribe
    public void onVerify(VerifyEvent event) {
        verifyEvent = event;
    }

    @Test
    public void verifyResultGoesOutAsEvent() {
        ActivityController<RemoteWebActivity> c = start(new Intent());
        // Registered only after start, so only events that follow the result count.
        EventBus.getDefault().register(this);
        try {
            c.get().startActivityForResult(new Intent("verify"), 1001);
            // The result comes back through onActivityResult for request 1001. The assertion sits
            // after unregister, so the event must be posted on this thread before receiveResult
            // returns.
            shadowOf(c.get()).receiveResult(new Intent("verify"), android.app.Activity.RESULT_OK,
                    new Intent().putExtra("result", "ok"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("ok", verifyEvent.getResult());
    }
}
