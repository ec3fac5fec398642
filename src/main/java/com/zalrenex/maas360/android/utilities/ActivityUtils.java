/*
 * Pins an activity to the orientation it is currently shown in, combining the display rotation
 * with whether the current size is wider than tall.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

public class ActivityUtils {

    /**
     * Lock orientation for the activity
     * 
     * @param activity
     *            - activity to be locked
     */
    public static void lockOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);

        int screenOrientation;
        // At 90 or 270 degrees, a wider-than-tall size means the device is naturally portrait.
        // Example: 1920x1080 at ROTATION_90 locks to LANDSCAPE, while a naturally landscape tablet
        // showing 800x1280 at ROTATION_90 locks to REVERSE_PORTRAIT.
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            // rotated by 90 or 270 degrees
            if (size.x > size.y) {
                if (rotation == Surface.ROTATION_90) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if (rotation == Surface.ROTATION_90) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (size.x > size.y) {
            if (rotation == Surface.ROTATION_0) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else if (rotation == Surface.ROTATION_0) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        // After a fixed orientation is requested, the activity no longer follows device rotation
        // until a different orientation is requested.
        activity.setRequestedOrientation(screenOrientation);
    }
}
