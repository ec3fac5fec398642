/*
 * Handles each alarm intent for the connectivity check. In business hours it runs one internet
 * test through WifiUtils. Outside them it cancels the repeating alarm, clears the stored failure
 * count and schedules the alarm again for ALARM_START_TIME. Other actions are logged and ignored.
 */
package com.zalrenex.maas360.android.wifiListener.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalrenex.maas360.android.wifiListener.utils.WifiUtils;
import com.zalrenex.maas360.util.Maas360Logger;

public class WifiStateChangeService extends IntentService {

    private static final String loggerName = WifiStateChangeService.class.getSimpleName();

    public WifiStateChangeService() {
        super("WifiStateChangeService");
    }

    public WifiStateChangeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Maas360Logger.i(loggerName, "Received action:" + action);
        if (WifiUtils.CHECK_WIFI_STATE.equals(action)) {
            if (WifiUtils.isInternetMonitoringRequired()) {
                WifiUtils.processInternetTestIntent();
            } else {
                // Cancelling first is needed because startMonitoringWifi(int) schedules nothing
                // while a matching PendingIntent still exists.
                WifiUtils.stopMonitoringWifi();
                WifiUtils.saveInternetTestFailedCounts(0);
                WifiUtils.startMonitoringWifi(WifiUtils.ALARM_START_TIME);
            }
        }
    }
}
