/*
 * Runs the power-off path from scheduling to firing. setPowerOffTime on the box class picked for
 * Robolectric's default Build sets an RTC alarm at the given time and stores the time under
 * alarm_off_time in the pelvalix preferences. A power-on request broadcast runs no root command.
 * Firing the alarm's PendingIntent makes the receiver run the same shutdown command the rk3288 box
 * in SystemApiTest logs.
 */
package com.pelvalix.widget.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.pelvalix.util.system.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void scheduledPowerOffShutsBoxDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File suLog = new File(System.getenv("SU_LOG"));
        // Cleared so that its absence later shows that no root command ran.
        suLog.delete();
        // Drops any cached box class so the default Build values decide the pick.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sSystemUtils", null);
        // One minute ahead keeps the trigger time in the future.
        long time = System.currentTimeMillis() + 60000;
        DeviceUtils.getSystemUtils(app).setPowerOffTime(time);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // A plain RTC alarm, not RTC_WAKEUP, at exactly the requested millisecond.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(time, alarm.getTriggerAtMs());
        assertEquals(time, SPUtils.getInstance("pelvalix").getLong("alarm_off_time"));

        // 开机请求只记日志
        app.sendBroadcast(new Intent(AlarmReceiver.REQUEST_POWER_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(suLog.exists());

        // Sending the alarm's PendingIntent delivers it as if the alarm fired; the idle lets the
        // receiver run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(
                "am start -a com.android.internal.intent.action.REQUEST_SHUTDOWN -e android.intent.extra.KEY_CONFIRM true"),
                Files.readAllLines(suLog.toPath()));
    }
}
