/*
 * Exercises the operations screen through its visible buttons. It covers opening a web test page
 * with chosen options, clearing the web view storage folder, and ping and telnet against real
 * local sockets. It also covers the QR code of the device's input page, switches read back on a
 * new open, and the hosts editor saving through a root shell. click finds a button by its label
 * text, toast reads the latest toast's message, and waitFor polls while running the main looper,
 * because those results arrive only after real time passes.
 */
package com.pelvalix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.base.util.QRCodeEncoder;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ShellUtils.CommandResult;
import com.pelvalix.remote.RemoteWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OpsActivityTest {

    /**
     * Each call gives a newly built activity run through its full setup.
     */
    private static OpsActivity open() {
        return Robolectric.buildActivity(OpsActivity.class).setup().get();
    }

    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the label; if no view matches, get(0) throws.
        found.get(0).performClick();
    }

    private static String toast() {
        // Needs a toast to have been shown; otherwise getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds, idling the main looper each round so
        // posted results reach the views; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void webTestPageOpensH5ScreenWithChosenOptions() {
        OpsActivity ops = open();
        click(ops, "打开Web测试页面");
        // An empty URL field is rejected with a toast and starts nothing.
        assertEquals("url无效", toast());
        assertNull(shadowOf(ops).getNextStartedActivity());

        ops.etUrl.setText("http://10.9.0.2/test.html");
        // Choosing physical resolution makes extra_browser_resolution false; clicking the
        // clear-cache box sets extra_clear_cache true.
        ops.rbPhysicalResolution.performClick();
        ops.cbClearCache.performClick();
        click(ops, "打开Web测试页面");
        Intent intent = shadowOf(ops).getNextStartedActivity();
        assertEquals(RemoteWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://10.9.0.2/test.html", intent.getStringExtra("extra_url"));
        assertFalse(intent.getBooleanExtra("extra_browser_resolution", true));
        assertTrue(intent.getBooleanExtra("extra_clear_cache", false));

        // Picking the browser-resolution option by its label unchecks the physical one, so the
        // next launch sends true.
        click(ops, "浏览器分辨率");
        assertFalse(ops.rbPhysicalResolution.isChecked());
        click(ops, "打开Web测试页面");
        assertTrue(shadowOf(ops).getNextStartedActivity().getBooleanExtra("extra_browser_resolution", false));
    }

    @Test
    public void clearWebViewDirDeletesFolder() throws Exception {
        // Creates a nested web view folder; the assert checks that its parent app_webview is gone,
        // not just the leaf.
        File dir = new File(PathUtils.getInternalAppDataPath(), "app_webview/Default");
        assertTrue(dir.mkdirs());
        click(open(), "清除Web存储目录");
        assertFalse(dir.getParentFile().exists());
        assertEquals("删除成功", toast());
    }

    @Test
    public void pingLogsRealReplyAndEmptyFieldStopsIt() throws Exception {
        OpsActivity ops = open();
        ops.etPingIp.setText("127.0.0.1");
        click(ops, "Ping");
        // Both the ping header and the first reply carry the counter 1; (?s) lets .* match across
        // newlines.
        waitFor(() -> ops.tvPingResult.getText().toString().matches("(?s)1 PING 127.0.0.1.*\n1 64 bytes from 127.0.0.1.*"));

        // An empty address stops the running ping, and after 1.5 seconds the result view is empty.
        ops.etPingIp.setText("");
        click(ops, "Ping");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ops.tvPingResult.getText().toString());
    }

    @Test
    public void pingLogKeepsLastFiveLines() throws Exception {
        // handleMsg is private and is reached by reflection; it takes the counter, the line list
        // and one command result, and returns the text to show.
        Method handleMsg = OpsActivity.class.getDeclaredMethod("handleMsg", AtomicInteger.class, List.class, CommandResult.class);
        handleMsg.setAccessible(true);
        OpsActivity ops = open();
        // The same counter and list are passed on every call, which is how lines build up between
        // calls.
        Object[] args = {new AtomicInteger(), new ArrayList<String>(), null};
        for (int i = 1; i <= 5; i++) {
            args[2] = new CommandResult(0, "PING\nreply " + i, "");
            handleMsg.invoke(ops, args);
        }
        args[2] = new CommandResult(1, "", "unreachable");
        // Six calls with five lines kept: each call's number prefixes its line, reply 1 drops out
        // as the oldest, and the failing result adds its error text as call 6.
        assertEquals("2 reply 2 \n3 reply 3 \n4 reply 4 \n5 reply 5 \n6 unreachable \n", handleMsg.invoke(ops, args));
    }

    @Test
    public void telnetShowsSuccessAndFailure() throws Exception {
        OpsActivity ops = open();
        // Empty ip and port are rejected with a toast.
        click(ops, "Telnet");
        assertEquals("请输入正确的ip或端口", toast());

        ops.etTelnetIp.setText("127.0.0.1");
        // Port 0 lets the OS choose a free port, so the connect has a real listener to reach.
        try (ServerSocket server = new ServerSocket(0)) {
            ops.etTelnetPort.setText(String.valueOf(server.getLocalPort()));
            click(ops, "Telnet");
            // The button stays disabled while the attempt runs and is enabled again once a result
            // is shown.
            assertFalse(ops.btnConnectTelnet.isEnabled());
            waitFor(() -> ops.btnConnectTelnet.isEnabled());
            assertEquals("成功", ops.tvTelnetResult.getText().toString());
            assertEquals(Color.GREEN, ops.tvTelnetResult.getCurrentTextColor());
        }
        // Once the try block has closed the socket, the same port refuses, which gives red failure
        // text carrying the exception message.
        click(ops, "Telnet");
        waitFor(() -> ops.btnConnectTelnet.isEnabled());
        assertTrue(ops.tvTelnetResult.getText().toString().startsWith("失败(Connection refused"));
        assertEquals(Color.RED, ops.tvTelnetResult.getCurrentTextColor());

        // Reset so that the next assert can only pass if a new toast with the same text was shown.
        ShadowToast.reset();
        // A non-numeric port is rejected before connecting and leaves the button enabled.
        ops.etTelnetPort.setText("80a");
        click(ops, "Telnet");
        assertEquals("请输入正确的ip或端口", toast());
        assertTrue(ops.btnConnectTelnet.isEnabled());
        // 70000 gets past that check and ends as a failed connection.
        ops.etTelnetPort.setText("70000");
        click(ops, "Telnet");
        waitFor(() -> ops.btnConnectTelnet.isEnabled());
        assertTrue(ops.tvTelnetResult.getText().toString().startsWith("失败("));
    }

    @Test
    public void qrCodeHoldsInputPageOfThisDevice() throws Exception {
        OpsActivity ops = open();
        // The tips view is hidden once the QR image is ready.
        waitFor(() -> ops.tvCodeTips.getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) ops.ivQRCode.getDrawable()).getBitmap();
        // The shown bitmap must match, pixel for pixel, an encoding of the input-page URL at size
        // 250.
        assertTrue(QRCodeEncoder.syncEncodeQRCode("http://10.9.0.2:38251/#/input", 250).sameAs(shown));
    }

    @Test
    public void switchesAreShownAgainOnNextOpen() {
        OpsActivity ops = open();
        // Both switches start closed; a newly built activity must show the choices made on the
        // previous one.
        assertTrue(ops.rbDebugClose.isChecked() && ops.rbMonitorClose.isChecked());
        ops.rbDebugOpen.performClick();
        ops.rbMonitorOpen.performClick();
        ops = open();
        assertTrue(ops.rbDebugOpen.isChecked() && ops.rbMonitorOpen.isChecked());
    }

    @Test
    public void hostsEditorShowsFileAndSavesThroughRootShell() throws Exception {
        File hosts = File.createTempFile("hosts", null);
        Files.write(hosts.toPath(), "127.0.0.1 localhost\n".getBytes());
        // hostsPath is static and is pointed at a temp file, so the editor reads from it and the
        // copy targets it.
        HostsEditorActivity.hostsPath = hosts.getPath();
        OpsActivity ops = open();
        click(ops, "编辑 Hosts");
        HostsEditorActivity editor = Robolectric.buildActivity(HostsEditorActivity.class,
                shadowOf(ops).getNextStartedActivity()).setup().get();
        assertEquals("127.0.0.1 localhost\n", editor.etHosts.getText().toString());
        editor.etHosts.append("10.9.0.2 box\n");
        click(editor, "保存");
        // Saving finishes later; wait until a toast appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", toast());
        // The edited text is first written to the app cache, and the file named by SU_LOG must
        // then show a cp of that file over the hosts path.
        String temp = PathUtils.getInternalAppCachePath() + "/hosts";
        assertEquals("127.0.0.1 localhost\n10.9.0.2 box\n", new String(Files.readAllBytes(Paths.get(temp))));
        assertTrue(new String(Files.readAllBytes(Paths.get(System.getenv("SU_LOG")))).contains("cp " + temp + " " + hosts));
    }
}
