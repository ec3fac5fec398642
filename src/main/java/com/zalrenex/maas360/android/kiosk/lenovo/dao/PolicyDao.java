package com.zalrenex.maas360.android.kiosk.lenovo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Implementation of db interface for managing policy
 * 
 */

public class PolicyDao extends SQLiteOpenHelper {

    /**
     * One helper per process, built with the context of the first caller to getInstance.
     */
    private static volatile PolicyDao instance;
    private static final String TAG = PolicyDao.class.getSimpleName();
    private static String DB_NAME = "policy.db";
    private static int DB_VERSION = 1;
    private static final String TABLE_NAME = "policyitems";

    /* Policy item key and value */
    private static final String POLICY_KEY = "policykey";
    private static final String POLICY_VALUE = "policyvalue";

    /* SQL Query Strings */
    private static final String CREATE_POLICY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + POLICY_KEY + " TEXT PRIMARY KEY, " + POLICY_VALUE + " TEXT)";
    private static final String DELETE_POLICYDAO_VALUE = "DELETE FROM "
            + TABLE_NAME + " where policykey = ?";

    /**
     * Thread-safe implementation of Singleton pattern. Used to access PolicyDao
     * instance.
     * 
     * @param context
     *            Context from where access invoked
     * @return PolicyDao instance
     */
    public static PolicyDao getInstance(Context context) {
        /*
         * Double check locking pattern
         */
        if (instance == null) { // Check for the first time

            // The second null check inside the lock stops two threads that both passed the first
            // check from creating separate helpers.
            synchronized (PolicyDao.class) { // Check for the second time.
                // still not created?
                if (instance == null) {
                    // Create the instance.
                    instance = new PolicyDao(context, DB_NAME, null, DB_VERSION);
                }
            }
        }
        return instance;
    }

    /**
     * Private constructor which prevents other classes from instantiating. Part
     * of Singleton pattern implementation.
     *
     * @param context
     *            Application's context.
     * @param name
     *            Name of the database.
     * @param factory
     *            Cursor factory.
     * @param version
     *            Database ver
     */
    private PolicyDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * This function is called when the database is first created; used to
     * execute queries to initialize table.
     *
     * @param database
     *            The SQLiteDatabase passed when the database is created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS makes a repeated CREATE harmless. On failure the error is logged and the
        // transaction ends without success, so the create is rolled back.
        try {
            database.beginTransaction();
            if (database.isOpen()) {
                database.execSQL(CREATE_POLICY_TABLE);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception exception) {
            Maas360Logger.e(TAG, "DB creation failed", exception);
        }
        finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Did not do anything here.
    }

    /**
     * Method to insert policy values to database.
     * 
     * @param key
     *            Policy item key
     * @param value
     *            Policy item value
     */
    public void insert(String key, String value) {
        /* Get the database instance */
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            /*
             * An existing value for the same key is replaced
             */
            ContentValues values = new ContentValues();
            values.put(POLICY_KEY, key);
            values.put(POLICY_VALUE, value);
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // Errors are logged and not rethrown. The transaction ends unmarked, so nothing is
            // written and the caller is not told.
            Maas360Logger.e(TAG, "Error inserting : " + key + " with " + value);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Method to delete a policy value from database.
     * 
     * @param key
     *            Policy item key
     */
    public void delete(String key) {
        /* Get the database instance */
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // The key is passed as a bound argument rather than joined into the SQL text.
            db.execSQL(DELETE_POLICYDAO_VALUE, new Object[] {
                    key
            });
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Maas360Logger.e(TAG, "Error inserting : " + key);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Method to get policy values from sqlite database
     * 
     * @return Map of policy values
     */
    public Map<String, String> getAllPolicyValues() {
        Map<String, String> policyItems = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Fetch data from the database
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            // If an exception occurs partway through, the rows already collected are returned, so
            // the map may be partial. On any error the result is never null.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // Get the policy key and value
                    String policyKey = cursor.getString(cursor.getColumnIndex(POLICY_KEY));
                    String policyValue = cursor.getString(cursor.getColumnIndex(POLICY_VALUE));
                    // Rows with a null or empty key or value are skipped, so such entries never
                    // appear in the returned map.
                    if (!TextUtils.isEmpty(policyKey) && !TextUtils.isEmpty(policyValue)) {
                        policyItems.put(policyKey, policyValue);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            Maas360Logger.e(TAG, "Error querying policies", ex);
        }
        finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return policyItems;
    }
}
