/*
 * Schedules a repeating 30-minute alarm that starts WifiStateChangeService, and on each run tests
 * internet reachability with an HTTP GET, keeping a count of consecutive failures in shared
 * preferences. After three failures in a row the count is reset and, only if the hour and the
 * uptime allow, system sounds are silenced and the device is rebooted. Every alarm operation
 * rebuilds the same Intent (action CHECK_WIFI_STATE, explicit component, request code 1), so the
 * start methods can detect an existing alarm and stopMonitoringWifi can cancel it. All methods are
 * static and need Maas360LenovoKioskApplication.getInstance() to return a live context.
 */
package com.zalrenex.maas360.android.wifiListener.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.zalrenex.maas360.android.kiosk.lenovo.Maas360LenovoKioskApplication;
import com.zalrenex.maas360.android.wifiListener.services.WifiStateChangeService;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WifiUtils {
    private static final String loggerName = WifiUtils.class.getSimpleName();
    public static final String CHECK_WIFI_STATE = "wifiListener.checkWifiState";
    private static final String TEST_URL = "http://connectivity-test.example";
    private static final int CONNECTIVITY_TEST_MAXIMUM_FAILED_COUNT = 3;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms (two hours), compared with time since boot in
     * checkRebootCondition.
     */
    private static final int TIME_BETWEEN_REBOOTS = 2 * 60 * 60 * 1000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the repeat interval of the alarm.
     */
    private static final int MONITOR_INTERVAL = 30 * 60 * 1000;
    private static final String SHARED_DATA = "shareddata";
    private static final String INTERNET_TEST_FAILED_COUNTS = "internetTestFailedCounts";
    /**
     * The count in preferences is the one that counts; processInternetTestIntent reloads it into
     * this field before each increment.
     */
    public static int connectivityTestFailedCount = 0;
    /**
     * "HH" formats the hour of day from 00 to 23, so parsing "08" gives 8.
     */
    private static final FastDateFormat fastDateFormat = FastDateFormat.getInstance("HH");
    /**
     * An hour of the day (0-23), used both as the first alarm hour and as the lower bound of the
     * monitoring and reboot windows.
     */
    public static final int ALARM_START_TIME = 9; // 9 AM -- with in business hours

    /**
     * Fires at once and then every 30 minutes. Being synchronized stops two threads from both
     * seeing no alarm and scheduling it twice.
     */
    public synchronized static void startMonitoringWifi() {
        Maas360Logger.i(loggerName, "Started Monitoring wifi");
        Maas360LenovoKioskApplication context = Maas360LenovoKioskApplication.getInstance();
        Intent wifiChangeIntent = new Intent(CHECK_WIFI_STATE);
        wifiChangeIntent.setComponent(new ComponentName(context, WifiStateChangeService.class));
        // FLAG_NO_CREATE returns null unless an equal PendingIntent already exists, so a second
        // call leaves a running alarm and its timing untouched.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, wifiChangeIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            pendingIntent= PendingIntent.getService(context, 1, wifiChangeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake the device; one that falls due while it sleeps is delivered
            // when it next wakes.
            mgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), MONITOR_INTERVAL, pendingIntent);
        }
    }
    
    /**
     * Like startMonitoringWifi(), but the first alarm is at hours:00:00. For example, with hours 9
     * at 14:20 the current hour 14 is past 9, so the first alarm is tomorrow at 09:00. At 09:40
     * the hour is not greater, so the start time is today's 09:00, which has already passed, and
     * AlarmManager delivers the first alarm straight away.
     */
    public synchronized static void startMonitoringWifi(int hours) {
        Maas360Logger.i(loggerName, "Started Monitoring wifi from : "+hours);
        Maas360LenovoKioskApplication context = Maas360LenovoKioskApplication.getInstance();
        Intent wifiChangeIntent = new Intent(CHECK_WIFI_STATE);
        wifiChangeIntent.setComponent(new ComponentName(context, WifiStateChangeService.class));
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, wifiChangeIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            Calendar firingCal= Calendar.getInstance();
            firingCal.set(Calendar.HOUR_OF_DAY, hours); 
            firingCal.set(Calendar.MINUTE,0);
            firingCal.set(Calendar.SECOND, 0);
            int currentHour = WifiUtils.getCurrentHours();
            if(currentHour > hours) {
                // Calendar is lenient by default, so on the last day of a month the day number
                // plus one rolls over into the first of the next month.
                firingCal.set(Calendar.DAY_OF_MONTH, firingCal.get(Calendar.DAY_OF_MONTH)+1);
            }
            pendingIntent= PendingIntent.getService(context, 1, wifiChangeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.setRepeating(AlarmManager.RTC, firingCal.getTimeInMillis() , MONITOR_INTERVAL, pendingIntent);
        }
    }

    /**
     * Cancels the alarm and then the PendingIntent itself. The second step makes later
     * FLAG_NO_CREATE lookups return null, so the start methods can schedule again.
     */
    public static void stopMonitoringWifi() {
        Maas360Logger.i(loggerName, "Stopped Monitoring wifi");
        Maas360LenovoKioskApplication context = Maas360LenovoKioskApplication.getInstance();
        Intent wifiChangeIntent = new Intent(CHECK_WIFI_STATE);
        wifiChangeIntent.setComponent(new ComponentName(context, WifiStateChangeService.class));
        // FLAG_UPDATE_CURRENT makes sure there is a non-null PendingIntent to cancel, even when no
        // alarm was set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, wifiChangeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Blocks the calling thread for a whole HTTP round trip, so it runs on the IntentService
     * worker thread. It returns true only for status 200; any other status, a protocol error or an
     * I/O error gives false.
     */
    public static boolean checkInternetConnectionState() {
        boolean success = false;

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(TEST_URL);
        try {
            HttpResponse response = httpclient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                success = true;
            }
        } catch (ClientProtocolException e) {
            success = false;
        } catch (IOException e) {
            success = false;
        } finally {
            // Shutting down the connection manager releases the connection on every path,
            // including after an exception.
            httpclient.getConnectionManager().shutdown();
        }
        return success;
    }

    /**
     * Example: failures on three alarms in a row move the stored count 0 to 1 to 2 to 3, about an
     * hour from the first failure to the third. The third failure resets the count and may reboot.
     * One success in between sets the count back to 0.
     */
    public static void processInternetTestIntent() {
        if (!checkInternetConnectionState()) {
            connectivityTestFailedCount = getInternetTestFailedCounts();
            connectivityTestFailedCount++;
            saveInternetTestFailedCounts(connectivityTestFailedCount);
            Maas360Logger.i(loggerName, "Internet Test test failed : " + connectivityTestFailedCount);
            if (connectivityTestFailedCount >= CONNECTIVITY_TEST_MAXIMUM_FAILED_COUNT) {
                // Reset before the reboot check, so a skipped reboot needs three new failures
                // before it is tried again, and a count stored before a reboot does not carry
                // over.
                saveInternetTestFailedCounts(0);
                if (checkRebootCondition()) {
                    muteVolume();
                    rebootDevice();
                }
            }
        }else{
            Maas360Logger.i(loggerName, "Internet test is success,cancelling any existing alarms");
            saveInternetTestFailedCounts(0);
        }
    }
    
    
    /**
     * True only when the hour is from 9 through 19 inclusive and the device has been up for at
     * least two hours. For example, at 19:30 the hour is 19 and still passes.
     */
    private static boolean checkRebootCondition(){
        boolean isConditionSuccess =  false;
        int hours = Integer.parseInt(fastDateFormat.format(System.currentTimeMillis()));
        if(hours >= ALARM_START_TIME && hours <= 19){// With in Business Hours
            // elapsedRealtime counts from boot, so a low value means the device started, or was
            // rebooted, less than two hours ago.
            if(SystemClock.elapsedRealtime() < TIME_BETWEEN_REBOOTS){
                Maas360Logger.i(loggerName, "Rebooted device with in last 120 minutes, so skip rebooting device");
            }else{
                isConditionSuccess = true;
            }
        }else{
            Maas360Logger.i(loggerName, "Skip rebooting device, as time is : " + hours);
        }
        return isConditionSuccess;
    }
    
    /**
     * True for hours 9 to 18. It is false from 00:00 to 08:59 and from 19:00 onward.
     */
    public static boolean isInternetMonitoringRequired(){
        boolean isInternetMonitoringRequired = true;
        int hours = Integer.parseInt(fastDateFormat.format(System.currentTimeMillis()));
        if(hours< ALARM_START_TIME || hours >= 19 ){// beyond Business Hours
            isInternetMonitoringRequired = false;
            Maas360Logger.i(loggerName, "Internet Monitoring is not required, as time is : " + hours);
        }
        return isInternetMonitoringRequired;
    }
    
    public static int getCurrentHours(){
        return Integer.parseInt(fastDateFormat.format(System.currentTimeMillis()));
    }

    /**
     * PowerManager.reboot requires the REBOOT permission. A SecurityException or any other
     * Throwable is logged and swallowed, so the caller returns normally when the reboot cannot
     * happen.
     */
    public static void rebootDevice() {
        try {
            Maas360Logger.i(loggerName, "Rebooting device");
            PowerManager pManager = (PowerManager) Maas360LenovoKioskApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            pManager.reboot(null);
        } catch (Exception e) {
            Maas360Logger.e(loggerName, "Exception while rebooting deivce", e);
        } catch (Error e) {
            Maas360Logger.e(loggerName, "Error while rebooting deivce", e);
        }
    }

    /**
     * commit() writes synchronously, so the count is stored before a reboot that may follow
     * straight after.
     */
    public static void saveInternetTestFailedCounts(int failedCount) {
        SharedPreferences prefs = Maas360LenovoKioskApplication.getInstance().getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(INTERNET_TEST_FAILED_COUNTS, failedCount);
        editor.commit();
    }

    public static int getInternetTestFailedCounts() {
        SharedPreferences prefs = Maas360LenovoKioskApplication.getInstance().getSharedPreferences(SHARED_DATA, Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        return prefs.getInt(INTERNET_TEST_FAILED_COUNTS, 0);
    }

    /**
     * Sets the ringer to normal and the system stream to volume 0. Flags 0 means no volume UI is
     * shown. Failures are only logged, so the reboot that follows still proceeds.
     */
    private static void muteVolume() {
        try {
            AudioManager audioManager = (AudioManager) Maas360LenovoKioskApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0); // Silence system sounds
        } catch (Exception e) {
            Maas360Logger.e(loggerName, "Exception while changing volume", e);
        } catch (Error e) {
            Maas360Logger.e(loggerName, "Error while changing volume", e);
        }
    }

}
