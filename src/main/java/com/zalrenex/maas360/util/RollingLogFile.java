package com.zalrenex.maas360.util;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An internal class to manage the rolling log file
 * 
 */
public class RollingLogFile {

    private static final String loggerName = RollingLogFile.class.getSimpleName();

    public static final int MAX_ROLLING_LOG_FILE_COUNT = 8;
    
    // Maximum size of the log file in bytes
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;
    /**
     * Shared by every instance, and the count includes the base file: the default of 4 keeps base,
     * base.1, base.2 and base.3.
     */
    private static int sLogFileCount = MAX_ROLLING_LOG_FILE_COUNT / 2;

    private String mBaseFileName;
    private FileOutputStream mCurrentFileStream;
    // Set when the log file could not be opened; further open attempts are
    // skipped until close() resets it.
    private boolean mFailedOpen;

    public RollingLogFile(String baseFileName) {
        mBaseFileName = baseFileName;
    }

    public void open() {
        // Always check if the log file needs to be rolled over or not.
        // Return immediately if the log file could not be accessed in the past.
        if (mFailedOpen) {
            return;
        }

        // Create parent directories if they don't already exist
        File f = new File(mBaseFileName);
        // The base name must include a directory, because getParentFile() returns null otherwise.
        f.getParentFile().mkdirs();
        // On API 14 and later, make the directory and the file readable by the owner
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The second argument limits each permission to the owner.
            f.getParentFile().setReadable(true, true);
            f.getParentFile().setExecutable(true, true);
            f.setReadable(true, true);
        }
            
        // log() opens before every write, so rollover happens on the first write after the file
        // passes the limit. After renaming, the recursive call opens a fresh base file.
        if (f.exists() && f.length() > MAX_LOG_SIZE) {
            Log.d(loggerName, "Log file exceeds maximum size");
            // Renaming files
            close();
            renameLogs();
            open();
        } else if (mCurrentFileStream == null) {
            try {
                mCurrentFileStream = new FileOutputStream(mBaseFileName, true);
            } catch (FileNotFoundException e) {
                Log.e(loggerName, "Could not open log file " + e.getMessage());
                mFailedOpen = true;
                mCurrentFileStream = null;
            }
        }
    }
    
    public static String getFileNameForIndex(String baseFileName, int index) {
        // Index 0 is the base name itself; index 2 gives "base.2".
        return baseFileName
                + (index > 0 ? "." + String.valueOf(index) : "");
    }

    /**
     * Rename the log files one level up
     * 
     */
    private void renameLogs() {
        // The oldest file is deleted first. Names are then shifted from the top down, so no rename
        // lands on a file that has not yet moved.
        File lastFile = new File(getFileNameForIndex(mBaseFileName, sLogFileCount - 1));
        lastFile.delete();

        for (int i = sLogFileCount - 2; i >= 0; i--) {
            File outputFile = new File(getFileNameForIndex(mBaseFileName, i));
            outputFile.renameTo(new File(getFileNameForIndex(mBaseFileName, i + 1)));
        }
    }
    
    public void close() {
        Log.d(loggerName, "close()");
        if (mCurrentFileStream != null) {
            try {
                mCurrentFileStream.close();
            } catch (IOException e) {
                Log.e(loggerName, "Error closing file", e);
            }
        }
        // Clearing the flag lets the next open() retry a file that failed before.
        mFailedOpen = false;
        mCurrentFileStream = null;
    }
    
    public void log(String message) {
        open();
        if (mCurrentFileStream != null) {
            try {
                mCurrentFileStream.write(message.getBytes());
                mCurrentFileStream.flush();
            } catch (IOException e) {
                // Something bad happened with the file writing, close the
                // stream and quit
                Log.e(loggerName, "Failed writing log message", e);
                // The next log() call reopens the file.
                close();
            }
        }
    }
    
    public static void setMaxLogFileCount(int fileCount) {
        // Only the upper bound is checked.
        if (fileCount > MAX_ROLLING_LOG_FILE_COUNT)
            throw new IllegalArgumentException("Log File Count cannot be more than " + MAX_ROLLING_LOG_FILE_COUNT);

        sLogFileCount = fileCount;
    }
}
