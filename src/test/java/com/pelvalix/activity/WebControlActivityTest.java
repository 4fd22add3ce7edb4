package com.pelvalix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.pelvalix.R;
import com.pelvalix.config.AppConfig;
import com.pelvalix.constant.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebControlActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** AppUtils.exitApp 调用 System.exit：拦下来 */
    static class ExitTrap extends SecurityManager {
        @Override public void checkPermission(Permission perm) {}
        @Override public void checkPermission(Permission perm, Object context) {}
        @Override public void checkExit(int status) { throw new SecurityException("exit"); }
    }

    @Before public void trap() { System.setSecurityManager(new ExitTrap()); }
    private ActivityController<WebControlActivity> controller;

    @After public void untrap() {
        try {
            if (controller != null) controller.destroy();
        } catch (SecurityException ignored) {
            // 已拦下
        }
        System.setSecurityManager(null);
    }

    private ActivityController<WebControlActivity> launch() {
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebControlActivity.class.getName(), next.getComponent().getClassName());
        return controller = Robolectric.buildActivity(WebControlActivity.class, next).setup();
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static void assertExits(View button) {
        assertThrows(SecurityException.class, button::performClick);
    }

    @Test
    public void launchesMainScreen() throws Exception {
        WebControlActivity activity = launch().get();
        WebView inner = (WebView) WebControlActivity.getWebView().getView();
        assertEquals(PathConstants.PATH_ASSETS_INDEX, shadowOf(inner).getLastLoadedUrl());
        Object bridge = shadowOf(inner).getJavascriptInterface("_bridge");
        Method call = bridge.getClass().getDeclaredMethod("call", String.class, String.class);
        call.setAccessible(true);
        for (String ns : "ajax app config db device disk download file h5App log multi play qrCode schedule system timer web ws office douyin control location player tip".split(" ")) {
            assertFalse(ns, String.valueOf(call.invoke(bridge, ns + ".none", null)).contains("namespace not found"));
        }

        View background = activity.findViewById(R.id.iv_background);
        WebControlActivity.getWebView().getX5WebViewClient().onPageFinished(WebControlActivity.getWebView(), PathConstants.PATH_ASSETS_INDEX);
        idle(1000);
        assertEquals(View.VISIBLE, background.getVisibility());
        idle(1000);
        assertEquals(View.GONE, background.getVisibility());

        StringBuilder services = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.append(i.getComponent().getShortClassName()).append(' ');
        }
        assertEquals(".message.MessageManagerService .common.NetworkCheckService .common.PlayStatusService ", services.toString());
        try (Scanner page = new Scanner(new URL("http://127.0.0.1:38251/").openStream()).useDelimiter("\\A")) {
            assertTrue(page.next().contains("bridge.js"));
        }
        for (int i = 0; i < 50 && !SPUtils.getInstance("pelvalix").contains("ip"); i++) Thread.sleep(100);
        assertFalse(SPUtils.getInstance("pelvalix").getString("ip").isEmpty());

        assertThrows(SecurityException.class, controller::destroy);
        controller = null;
        assertEquals(2, countStopped());
        assertThrows(Exception.class, () -> new URL("http://127.0.0.1:38251/").openStream().close());
    }

    private int countStopped() {
        int n = 0;
        while (shadowOf(app).getNextStoppedService() != null) n++;
        return n;
    }

    @Test
    public void backOpensExitDialog() {
        WebControlActivity activity = launch().get();
        WebControlActivity.getWebView().getX5WebViewClient().onReceivedError(null, -2, "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_background).getVisibility());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.et_password).getVisibility());
        idle(20000);
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        assertExits(dialog.findViewById(R.id.btn_confirm));
    }

    @Test
    public void exitNeedsActivationCode() {
        AppConfig.EXIT_VERIFY = true;
        SPUtils.getInstance("pelvalix").put("activation_code", "2468");
        WebControlActivity activity = launch().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText password = dialog.findViewById(R.id.et_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        password.setText("1234");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle(0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("密码错误,请重新输入", toast.getText().toString());
        assertTrue(dialog.isShowing());
        password.setText("2468");
        assertExits(dialog.findViewById(R.id.btn_confirm));
    }
}
