/*
 * Stand-in for the gateway library's DeviceProperties: the one record of the device the gateway
 * client runs on, made from the application once at start.
 */
package com.roverapps.roverlink.roverlink;

import android.content.Context;

public final class DeviceProperties {

    private static DeviceProperties sInstance;

    private final Context mContext;

    private DeviceProperties(Context context) {
        mContext = context;
    }

    public static synchronized void createInstance(Context context) {
        sInstance = new DeviceProperties(context.getApplicationContext());
    }
}
