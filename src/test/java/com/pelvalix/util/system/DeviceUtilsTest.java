/*
 * DeviceUtils.getSystemUtils picks one box class from Build manufacturer and model and caches the
 * instance in the static sSystemUtils. pick() clears that cache, sets the shadow Build values and
 * checks that a second call returns the same object. The file also checks how PowerUtils.parseTime
 * splits a time into fields.
 */
package com.pelvalix.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.pelvalix.util.system.aoc.AocSystemUtils;
import com.pelvalix.util.system.cs358s1.Cs358s1SystemUtils;
import com.pelvalix.util.system.tcl.TclSystemUtils;
import com.pelvalix.util.system.yxt.YxtA001SystemUtils;
import com.pelvalix.util.system.yxt.YxtSystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private Class<?> pick(String manufacturer, String model) {
        // Without this reset, the cached instance from the previous pick would be returned
        // whatever Build says.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sSystemUtils", null);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        Context context = RuntimeEnvironment.getApplication();
        AbstractSystemUtils utils = DeviceUtils.getSystemUtils(context);
        // Same object on the second call: the instance is created once and then reused.
        assertSame(utils, DeviceUtils.getSystemUtils(context));
        return utils.getClass();
    }

    @Test
    public void modelPicksBoxClass() {
        assertEquals(AocSystemUtils.class, pick("AOC", "M1"));
        assertEquals(Cs358s1SystemUtils.class, pick("rockchip", "CS358S1"));
        assertEquals(TclSystemUtils.class, pick("TCL", "T8"));
        assertEquals(YxtA001SystemUtils.class, pick("YXT", "A001"));
        // Same manufacturer as the second pick but another model gives another class, so the model
        // takes part in the choice.
        assertEquals(YxtSystemUtils.class, pick("rockchip", "rk3288"));
    }

    @Test
    public void parseTimeGivesLocalDateWithMonthFromOne() {
        // Calendar months start at 0, so FEBRUARY is 1 here and parseTime must give 2; a leap day
        // is used so the day really depends on the month.
        long millis = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 5, 59).getTimeInMillis();
        // Seconds are dropped: 59 has no slot in the five-field result. Both sides use the default
        // time zone.
        assertArrayEquals(new int[]{2024, 2, 29, 23, 5}, PowerUtils.parseTime(millis));
    }
}
