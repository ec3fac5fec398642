/*
 * Stand-in for the device-management agent app's provider for first-party apps (authority
 * com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider). It serves, read
 * only, the rows put into AgentState: path KIOSK_POLICY_PREFS with columns KIOSK_POLICY_NAME and
 * KIOSK_POLICY_VALUE, path PIM_START_UP_DATA with START_UP_DATA_KEY and START_UP_DATA_VALUE.
 * Other paths answer null.
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.AgentState;

import java.util.Map;

public class FirstPartyAppDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";
    public static final String KIOSK_POLICY_PREFS = "KIOSK_POLICY_PREFS";
    public static final String PIM_START_UP_DATA = "PIM_START_UP_DATA";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        String[] columns;
        if (KIOSK_POLICY_PREFS.equals(path)) {
            columns = new String[] {"KIOSK_POLICY_NAME", "KIOSK_POLICY_VALUE"};
        } else if (PIM_START_UP_DATA.equals(path)) {
            columns = new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"};
        } else {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        Map<String, String> rows = AgentState.getRows(path);
        if (rows != null) {
            for (Map.Entry<String, String> row : rows.entrySet()) {
                cursor.addRow(new Object[] {row.getKey(), row.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
