/*
 * Routes SystemApi's reboot, shutdown, screenshot, power on/off time and upgrade calls through the
 * box class that DeviceUtils picks from Build manufacturer and model. Each test sets those values,
 * clears the cached pick and checks the side effects. Depending on the box these are root commands
 * in the su log, broadcasts, settings inserts, or calls on a bound service.
 */
package com.pelvalix.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvalix.activity.WelcomeActivity;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.util.system.DeviceUtils;
import com.pelvalix.util.system.PowerUtils;
import com.tcl.customerapi.IAppObserver;
import com.tcl.customerapi.ICustomerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemApiTest {
    /**
     * Power-on and power-off times in epoch milliseconds; ON ends in 999 ms so that dropping
     * milliseconds can be seen.
     */
    private static final long ON = 1700000000999L;
    private static final long OFF = 1700040000000L;
    private static final String POWER = "{\"enable\":true,\"timeOn\":" + ON + ",\"timeOff\":" + OFF + "}";
    /**
     * The space in the path checks that root commands wrap it in single quotes.
     */
    private static final String APK = "/sdcard/a b.apk";
    /**
     * Read as one executed root command per line.
     */
    private final File suLog = new File(System.getenv("SU_LOG"));
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the cached box class, otherwise the class picked by the first test would serve
        // every later one.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sSystemUtils", null);
        // An empty start lets suCommands count only this test's lines.
        suLog.delete();
    }

    private SystemApi api(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        SystemApi api = new SystemApi();
        // Runs anything the constructor queued on the main looper before the test makes its calls.
        shadowOf(Looper.getMainLooper()).idle();
        return api;
    }

    /** 命令在后台执行时等待 su 记下 count 行 */
    private List<String> suCommands(int count) throws Exception {
        // Polls at most 50 times, 100 ms apart, so the wait ends after about 5 s even if lines are
        // missing.
        for (int i = 0; i < 50 && (!suLog.exists() || Files.readAllLines(suLog.toPath()).size() < count); i++) {
            Thread.sleep(100);
        }
        // Returns whatever was logged, so a short list shows up as an assertion failure rather
        // than a hang.
        return suLog.exists() ? Files.readAllLines(suLog.toPath()) : Collections.<String>emptyList();
    }

    private static List<String> actions(List<Intent> sent) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** 页面依次调用重启、关机、截屏、定时开关机、升级，返回截图路径 */
    private static String callAll(SystemApi api) {
        api.reboot(null);
        api.shutdown(null);
        JsonObject result = api.screenshot(null);
        api.setPowerOnOffTime(POWER);
        api.upgrade(APK);
        return result.getAsJsonObject("data").get("path").getAsString();
    }

    @Test
    public void yxtRunsRootCommands() throws Exception {
        String path = callAll(api("rockchip", "rk3288"));
        // This box saves screenshots as screenshot.png under the root.
        assertEquals(PathConstants.PATH_ROOT + "screenshot.png", path);
        // The wake alarm gets ON in whole seconds: 1700000000999 / 1000 = 1700000000. OFF writes
        // no line.
        assertEquals(Arrays.asList("reboot",
                "am start -a com.android.internal.intent.action.REQUEST_SHUTDOWN -e android.intent.extra.KEY_CONFIRM true",
                "screencap -p '" + path + "'",
                "echo 1700000000 > /sys/class/rtc/rtc0/wakealarm",
                "pm install -r '" + APK + "'"), suCommands(5));
    }

    @Test
    public void yxtA001RunsRootCommands() throws Exception {
        String path = callAll(api("YXT", "A001"));
        // This model uses another shutdown action and writes no wake alarm line, so only four
        // commands are logged.
        assertEquals(Arrays.asList("reboot",
                "am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN -e android.intent.extra.KEY_CONFIRM true",
                "screencap -p '" + path + "'",
                "pm install -r '" + APK + "'"), suCommands(4));
    }

    @Test
    public void aocSendsBroadcastsAndStoresPowerTimes() {
        String path = callAll(api("AOC", "M1"));
        // Power times send no broadcast, so four broadcasts are expected for five calls.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Arrays.asList("cms.intent.action.REBOOT", "cms.intent.action.SHUTDOWN",
                "cms.intent.action.SCREENSHOT", "cms.intent.action.UPDATE_APK"), actions(sent));
        // The screenshot broadcast carries the same path that the API returned to the page.
        assertEquals(path, sent.get(2).getStringExtra("filePath"));
        Intent upgrade = sent.get(3);
        assertEquals(APK, upgrade.getStringExtra("filePath"));
        assertEquals(true, upgrade.getBooleanExtra("keep", false));
        assertEquals(app.getPackageName(), upgrade.getStringExtra("packageName"));
        assertEquals(WelcomeActivity.class.getName(), upgrade.getStringExtra("activityName"));
        List<String> stored = new ArrayList<>();
        // Each stored power time is one insert whose ContentValues hold a name and a long value.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            stored.add(insert.getContentValues().getAsString("name") + "=" + insert.getContentValues().getAsLong("value"));
        }
        // The stored values keep full milliseconds, including ON's trailing 999.
        assertEquals(Arrays.asList("power_on=" + ON, "power_off=" + OFF), stored);
    }

    @Test
    public void cs358s1SendsBroadcasts() {
        // This box reports a fixed screenshot path instead of one under the root.
        assertEquals("/mnt/sdcard/screen.png", callAll(api("rockchip", "CS358S1")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Arrays.asList("com.hf.reboot", "com.hf.shutdown", "com.hf.screencap",
                "android.56iq.intent.action.setpoweronoff", "com.slx.InstallSlient"), actions(sent));
        Intent power = sent.get(3);
        assertEquals(true, power.getBooleanExtra("enable", false));
        // Times are sent as int arrays in PowerUtils.parseTime form: year, month counted from 1,
        // day, hour and minute.
        assertArrayEquals(PowerUtils.parseTime(ON), power.getIntArrayExtra("timeon"));
        assertArrayEquals(PowerUtils.parseTime(OFF), power.getIntArrayExtra("timeoff"));
        // The upgrade broadcast carries the apk path under the extra "path", not "filePath".
        assertEquals(APK, sent.get(4).getStringExtra("path"));
    }

    @Test
    public void tclCallsBoundService() {
        final List<String> calls = new ArrayList<>();
        // Robolectric returns this stub when that component is bound. The stub records each call
        // in order, and takeScreenshot reports true as the result of the add.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.tcl.customerapi", "CustomerApiService"), new ICustomerApi.Stub() {
                    public boolean takeScreenshot(String path) {
                        return calls.add("takeScreenshot " + path);
                    }

                    public void rebootSystem() {
                        calls.add("rebootSystem");
                    }

                    public void powerOffSystem() {
                        calls.add("powerOffSystem");
                    }

                    public void installPackage(String path, IAppObserver observer) {
                        calls.add("installPackage " + path);
                    }
                });
        String path = callAll(api("TCL", "T8"));
        // No entry is expected for the power times: this box makes no service call for them.
        assertEquals(Arrays.asList("rebootSystem", "powerOffSystem", "takeScreenshot " + path,
                "installPackage " + APK), calls);
    }
}
