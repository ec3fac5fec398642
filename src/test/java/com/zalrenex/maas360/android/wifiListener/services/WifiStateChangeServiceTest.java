/*
 * Drives the connectivity watchdog under Robolectric. A kiosk policy with auto-reboot enabled
 * schedules a repeating alarm whose intent starts WifiStateChangeService. In these tests each
 * started probe fails and raises the failure count kept by WifiUtils, and a third failure inside
 * business hours reboots the device. setUp creates the service once and takes the zone object of
 * the static formatter WifiUtils reads hours through. localTime shifts that zone and the default
 * zone together so the local clock reads hour:30 without moving time, and tearDown puts both back.
 * fire plays one alarm delivery end to end, so the tests call it only after a policy fetch has
 * scheduled an alarm.
 */
package com.zalrenex.maas360.android.wifiListener.services;

import static com.zalrenex.maas360.android.kiosk.lenovo.KioskHost.policy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.PowerManager;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360.android.wifiListener.utils.WifiUtils;

import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class WifiStateChangeServiceTest {
    /**
     * Milliseconds in an hour, 3,600,000; HOUR / 2 is the expected 30-minute repeat interval.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private KioskHostApplication app;
    private ShadowAlarmManager alarms;
    /**
     * Created once per test; fire sends every start command to this same service instance.
     */
    private ServiceController<WifiStateChangeService> service;
    private TimeZone deviceZone;
    private TimeZone formatZone;
    /**
     * localTime changes the formatter's zone in place with setRawOffset, so its raw offset is
     * saved here for tearDown to restore; without that the shift would stay on the shared
     * formatter object.
     */
    private int formatRawOffset;

    @Before
    public void setUp() throws Exception {
        app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        service = Robolectric.buildService(WifiStateChangeService.class).create();
        deviceZone = TimeZone.getDefault();
        // WifiUtils reads the hour from the wall clock through a formatter that keeps the zone of
        // its start; the tests set the local time through the zones, the clock itself runs on.
        Field format = WifiUtils.class.getDeclaredField("fastDateFormat");
        format.setAccessible(true);
        // localTime later mutates this zone object through setRawOffset, relying on the formatter
        // reading hours through it.
        formatZone = ((FastDateFormat) format.get(null)).getTimeZone();
        formatRawOffset = formatZone.getRawOffset();
    }

    @After
    public void tearDown() {
        // Restores both zones after each test, whether or not its assertions passed.
        formatZone.setRawOffset(formatRawOffset);
        TimeZone.setDefault(deviceZone);
    }

    /** Sets the device's zone so that its local time now is hour:30. */
    private void localTime(int hour) {
        long now = System.currentTimeMillis();
        // Minutes to add to UTC to reach hour:30, wrapped into 0..1439, where now / 60000 % 1440
        // is the UTC minute of the day. At 14:00 UTC (840) with hour 10, 630 - 840 = -210 wraps to
        // 1230.
        long minutes = Math.floorMod(hour * 60 + 30 - now / 60000 % 1440, 1440L);
        // Values past 720 are taken backwards so the offset stays within twelve hours: 1230
        // becomes -210 minutes, an offset of -12,600,000 ms, which gives a local time of 10:30.
        int offset = (int) ((minutes > 720 ? minutes - 1440 : minutes) * 60000);
        TimeZone.setDefault(new SimpleTimeZone(offset, "device"));
        // Sets the raw offset so the zone's full offset at this moment, daylight saving included,
        // equals offset; any DST part is left in place. With raw +1 h and DST +1 h (getOffset 2 h)
        // and offset -3.5 h, raw becomes -4.5 h and the total is -3.5 h.
        formatZone.setRawOffset(formatZone.getRawOffset() + offset - formatZone.getOffset(now));
    }

    /** The watchdog's alarm goes off: Android starts the service with its intent. */
    private void fire(int startId) {
        // Cleared first so the intent read below is the one this alarm started, not one left from
        // setup or an earlier fire.
        shadowOf(app).clearStartedServices();
        // Firing only records a service start in the shadow application; the service does not run
        // until startCommand below.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        // The created service gets the alarm's intent with the caller's startId and no flags.
        service.withIntent(started).startCommand(0, startId);
        // Delivers what is pending on the agent side, so the probe's effects are in place before
        // the caller asserts.
        AgentInstaller.deliver();
    }

    @Test
    public void thirdFailedProbeInBusinessHoursReboots() {
        // Local time 10:30, then the clock moves two hours on before the policy is applied, so the
        // probes below fall within business hours.
        localTime(10);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        policy("isKioskModeEnabled", "YES", "isAutoRebootDeviceEnabled", "YES");
        app.fetchLatestPolicy();

        // The policy fetch scheduled the watchdog alarm; its saved PendingIntent shows what the
        // alarm will start.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(HOUR / 2, alarm.interval);
        Intent probe = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WifiUtils.CHECK_WIFI_STATE, probe.getAction());
        // Resolving the intent checks that a declared service answers the probe action, which a
        // real alarm delivery needs.
        assertNotNull(app.getPackageManager().resolveService(probe, 0));

        PowerManager power = app.getSystemService(PowerManager.class);
        // Baseline reboot count, so the assertions count only reboots caused by these probes.
        int reboots = shadowOf(power).getTimesRebooted();
        // Failures one and two only raise the stored count, to 1 and then 2, with startIds
        // matching.
        for (int failures = 1; failures <= 2; failures++) {
            fire(failures);
            assertEquals(failures, WifiUtils.getInternetTestFailedCounts());
        }
        assertEquals(reboots, shadowOf(power).getTimesRebooted());
        // The third failure reboots once and resets the count to 0.
        fire(3);
        assertEquals(0, WifiUtils.getInternetTestFailedCounts());
        assertEquals(reboots + 1, shadowOf(power).getTimesRebooted());

        policy("isAutoRebootDeviceEnabled", "NO");
        app.fetchLatestPolicy();
        // Turning auto-reboot off with a fresh fetch removes the watchdog alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // After midnight the next round starts at 09:00 of the same day
    @Test
    public void outsideBusinessHoursTheWatchdogWaitsFor9() {
        // Local time 00:30, outside business hours.
        localTime(0);
        policy("isKioskModeEnabled", "YES", "isAutoRebootDeviceEnabled", "YES");
        app.fetchLatestPolicy();
        // With a stored count of 2, the next failure would be the third.
        WifiUtils.saveInternetTestFailedCounts(2);

        fire(1);
        // Outside business hours the count goes back to 0 instead of reaching 3, and one alarm
        // remains for the next round.
        assertEquals(0, WifiUtils.getInternetTestFailedCounts());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // From 00:30 the next 09:00 is 8.5 hours away (30,600,000 ms); the window of 8 to 9 hours
        // leaves room for time passing during the test.
        long wait = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 8 * HOUR && wait <= 9 * HOUR);
    }
}
