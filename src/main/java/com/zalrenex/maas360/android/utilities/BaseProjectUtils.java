/*
 * Reads key/value start-up data from a content provider, with the app type chosen by the URI path,
 * and uses it to set the logger's level. It also reports whether a marker file shows the SDK
 * libraries were copied. Both setLogLevel variants read the same log-level key and parse it as an
 * integer. One queries the provider itself with the PIM start-up type; the other takes a map the
 * caller already has.
 */
package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseProjectUtils {
    private static final String loggerName = BaseProjectUtils.class.getSimpleName();
    
    /**
     * Method to query for the startupData
     */
    public static Map<String, String> queryForAppStartUpData(Context context, String appType) {
        // The app type becomes the last path segment, so each type reads its own rows.
        Uri startUpData = Uri
                .parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/"
                        + appType);
        Cursor startUpCursor = null;
        Map<String, String> startUpDataMap = new HashMap<String, String>();
        try {
            startUpCursor = context.getContentResolver()
                    .query(startUpData, null, null, null, null);
            // A null cursor or one with no rows yields an empty map; only an exception yields
            // null, which callers must check.
            if (startUpCursor != null && startUpCursor.getCount() > 0) {
                while(startUpCursor.moveToNext()) {
                    String key = startUpCursor.getString(startUpCursor.getColumnIndex("START_UP_DATA_KEY"));
                    String value = startUpCursor.getString(startUpCursor.getColumnIndex("START_UP_DATA_VALUE"));
                    // If a key appears in more than one row, the later row's value wins.
                    startUpDataMap.put(key, value);
                }
            }
                    
        } catch (Exception e) {
            Maas360Logger.e(loggerName, "Querying for start up data failed : ", e);
            // Returning from the catch still runs finally, so the cursor is closed on every path.
            return null;
        } finally {
            if (startUpCursor != null) {
                startUpCursor.close();
            }
        }
        return startUpDataMap;
    }
    
	/**
	 * Helper method to notify if all sdk libraries are copied.
	 * 
	 * @param ctx
	 *            Application context
	 * @return true if libraries are copied, else false
	 */
	public static boolean isSharedLibraryCopyDone(final Context ctx) {
	    // Only whether the marker file exists is checked; its contents are never read.
	    File copiedLibsCompleteStatusFile = new File(ctx.getFilesDir(), "/copied_libs_complete");
	    return copiedLibsCompleteStatusFile.exists();
	}
	
	
    public static void setLogLevel(Context context) {
        // A null result means the query failed, and the level is left unchanged.
        Map<String, String> startUpData = BaseProjectUtils.queryForAppStartUpData(context, "PIM_START_UP_DATA");
        if(startUpData != null) {
            String logLevelString = startUpData.get("MAAS_APP_LOG_LEVEL");
            if(!TextUtils.isEmpty(logLevelString) ) { 
                Maas360Logger.i(loggerName, "changing loglevel");
                // A non-numeric value makes parseInt throw NumberFormatException, which is not
                // caught here and reaches the caller.
                Maas360Logger.setLogLevel(Integer.parseInt(logLevelString));
            }
        }
    }
    
    public static void setLogLevel(Map<String, String> startUpDataMap) {
        // An empty map is skipped before the lookup; the Context variant gets the same result
        // because the key lookup on an empty map returns null.
        if (startUpDataMap != null && startUpDataMap.size() > 0){
            String logLevelString = startUpDataMap.get("MAAS_APP_LOG_LEVEL");
            if(!TextUtils.isEmpty(logLevelString) ) { 
                Maas360Logger.i(loggerName, "changing loglevel");
                Maas360Logger.setLogLevel(Integer.parseInt(logLevelString));
            }
        }
    }
}
