/*
 * Boots the main screen the way the launcher does, through the welcome activity. It checks the
 * page loaded, the JavaScript namespaces bridged, the background fade, the services started, the
 * local web server and the saved IP. It also checks the exit dialog with and without an activation
 * code. Exiting the app calls System.exit, so each test installs a security manager that turns
 * exit into a SecurityException, and assertThrows on that exception is how a test sees the app
 * exit.
 */
package com.pelvalix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.pelvalix.R;
import com.pelvalix.config.AppConfig;
import com.pelvalix.constant.PathConstants;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebControlActivityTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ActivityController<WebControlActivity> controller;

    /** AppUtils.exitApp 调用 System.exit：拦下来 */
    @Before
    public void trapExit() {
        // checkPermission is overridden to allow everything; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
    }

    @After
    public void close() {
        try {
            // Destroying the main screen can end in an exit; that exception is swallowed so
            // cleanup still reaches the next line.
            if (controller != null) controller.destroy();
        } catch (SecurityException ignored) {
        }
        // Removing the manager restores normal exit handling for later tests.
        System.setSecurityManager(null);
    }

    private WebControlActivity launch() {
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The main screen is built from the intent the welcome activity started; the controller is
        // kept so teardown can destroy it.
        return (controller = Robolectric.buildActivity(WebControlActivity.class, app.getNextStartedActivity()).setup()).get();
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void launchesMainScreen() throws Exception {
        View background = launch().findViewById(R.id.iv_background);
        WebView inner = (WebView) WebControlActivity.getWebView().getView();
        assertEquals(PathConstants.PATH_ASSETS_INDEX, shadowOf(inner).getLastLoadedUrl());
        Object bridge = shadowOf(inner).getJavascriptInterface("_bridge");
        Method call = bridge.getClass().getDeclaredMethod("call", String.class, String.class);
        call.setAccessible(true);
        // A missing method in each namespace must not report the namespace itself as missing,
        // which proves every listed namespace is registered.
        for (String ns : "ajax app config db device disk download file h5App log multi play qrCode schedule system timer web ws office douyin control location player tip".split(" ")) {
            assertFalse(ns, String.valueOf(call.invoke(bridge, ns + ".none", null)).contains("namespace not found"));
        }

        // Simulates page load completion; the background is still visible one second later and
        // gone after two.
        WebControlActivity.getWebView().getX5WebViewClient().onPageFinished(null, "");
        idle(1000);
        assertEquals(View.VISIBLE, background.getVisibility());
        idle(1000);
        assertEquals(View.GONE, background.getVisibility());

        String services = "";
        // Drains the recorded service starts in order; the trailing space comes from this loop.
        for (Intent i; (i = app.getNextStartedService()) != null; ) services += i.getComponent().getShortClassName() + " ";
        assertEquals(".widget.multi.MulticastService .message.MessageManagerService .common.NetworkCheckService .common.PlayStatusService ", services);
        // A real HTTP server on port 38251 must serve a page that references bridge.js.
        try (Scanner page = new Scanner(new URL("http://127.0.0.1:38251/").openStream()).useDelimiter("\\A")) {
            assertTrue(page.next().contains("bridge.js"));
        }
        // Waits up to 5 seconds for the IP to be saved in the pelvalix preferences.
        for (int i = 0; i < 50 && !SPUtils.getInstance("pelvalix").contains("ip"); i++) Thread.sleep(100);
        assertFalse(SPUtils.getInstance("pelvalix").getString("ip").isEmpty());

        // Destroy ends in an exit, caught as SecurityException; controller is cleared so teardown
        // does not destroy it again, and two service stops were recorded.
        assertThrows(SecurityException.class, controller::destroy);
        controller = null;
        assertNotNull(app.getNextStoppedService());
        assertNotNull(app.getNextStoppedService());
    }

    @Test
    public void backOpensExitDialog() {
        WebControlActivity activity = launch();
        // A load error also hides the background.
        WebControlActivity.getWebView().getX5WebViewClient().onReceivedError(null, -2, "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_background).getVisibility());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The password field is hidden; the activation-code test sets EXIT_VERIFY before it uses
        // that field.
        assertEquals(View.GONE, dialog.findViewById(R.id.et_password).getVisibility());
        // Left alone, the dialog closes by itself within 20 seconds.
        idle(20000);
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        // Confirm without a password exits the app.
        assertThrows(SecurityException.class, dialog.findViewById(R.id.btn_confirm)::performClick);
    }

    @Test
    public void exitNeedsActivationCode() {
        AppConfig.EXIT_VERIFY = true;
        // The stored code is 2468, so 1234 must toast an error and keep the dialog open.
        SPUtils.getInstance("pelvalix").put("activation_code", "2468");
        launch().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_password);
        password.setText("1234");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs tasks already posted, so the toast is shown.
        idle(0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("密码错误,请重新输入", toast.getText().toString());
        assertTrue(dialog.isShowing());
        password.setText("2468");
        // The matching code exits the app.
        assertThrows(SecurityException.class, dialog.findViewById(R.id.btn_confirm)::performClick);
    }
}
