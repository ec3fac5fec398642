/*
 * Part of the device-management agent stand-in: the agent app's shared clipboard provider
 * (authority com.zalrenex.maas360.android.clipboard), where the apps' copy blockers keep what was
 * copied while copy and paste is restricted. It holds one clip, as the apps give it (already
 * encrypted with the agent's clipboard key): update of the root uri with column clipText replaces
 * it and counts one row; query answers it as the one row of column clipText (no row until a clip
 * was set).
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalrenex.maas360.android.utilities.Constant;

public class ClipboardProvider extends ContentProvider {

    public static final String AUTHORITY = Constant.SHARED_CLIPBOARD_PROVIDER_AUTHORITY;
    public static final String CLIP_TEXT = Constant.SHARED_CLIPBOARD_CONTENT_KEY;

    private volatile String mClipText;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {CLIP_TEXT});
        String clipText = mClipText;
        if (clipText != null) {
            cursor.addRow(new Object[] {clipText});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || !values.containsKey(CLIP_TEXT)) {
            return 0;
        }
        mClipText = values.getAsString(CLIP_TEXT);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the clip is set with update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the clip is set with update");
    }
}
