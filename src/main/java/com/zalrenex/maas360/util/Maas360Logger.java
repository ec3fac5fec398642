/*
 * Routes log messages to the Android console and, once startFileLogging has run, to background
 * file writers: the main agent log, an X log, an upgrade log and an optional stats log. All state
 * is static: a level threshold, console and file switches, and a removal flag. While
 * deleteLogFiles clears, closes and deletes the files, that flag makes logMessage, logStats and
 * the X and upgrade file paths return early. The level-filtered calls (d, v, i, w, e, writeLog,
 * writeEvent) go through logMessage into the main writer. x and logUpgrade skip the level check
 * and reach their own files only while file logging is on. Messages are built in pooled
 * StringBuilders that are freed after use.
 */
package com.zalrenex.maas360.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.util.EventLog;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Logger that is thread-safe and can write to a rolling file
 */
public final class Maas360Logger {

    /**
     * Console tag for every Log.println call and the tag this class uses for its own messages;
     * setLogTag replaces it. Each caller's own tag is written into the message text instead.
     */
    private static String loggerName = Maas360Logger.class.getSimpleName();

    /**
     * startFileLogging creates these writers and starts each on its own thread; they stay null
     * until then. The logging paths check mWriteToFile, or null for stats, before using them.
     * deleteLogFiles uses the first three with no check, so it relies on startFileLogging having
     * run.
     */
    private static MaaS360LogFileWriter mLogFileWriter;
    private static MaaS360LogFileWriter mXLogFileWriter;
    private static MaaS360LogFileWriter mUpgradeLogFileWriter;
    private static MaaS360LogFileWriter mStatsLogFileWriter;

    /**
     * Set only at the end of startFileLogging and cleared by stopFileLogging; volatile so logging
     * threads see the change without taking the class lock.
     */
    private static volatile boolean mWriteToFile = false;
    private static volatile boolean mWriteToConsole = true;

    /**
     * FastDateFormat is thread-safe, so this one shared instance serves all logging threads.
     */
    private static final FastDateFormat sDateFormatter = FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);
    /**
     * These values equal android.util.Log's VERBOSE through ASSERT constants, so logMessage can
     * compare Log.DEBUG and the others against mLogLevel and pass the level straight to
     * Log.println.
     */
    public static final int VERBOSE_LOG_LEVEL = 2;
    public static final int DEBUG_LOG_LEVEL = 3;
    public static final int INFO_LOG_LEVEL = 4;
    public static final int WARN_LOG_LEVEL = 5;
    public static final int ERROR_LOG_LEVEL = 6;
    public static final int ASSERT_LOG_LEVEL = 7;
    /**
     * A message is kept when its level is at or above this threshold. The default INFO (4) drops
     * d() and v() calls until toggleAppLevelDebugLogs(true) or setLogLevel lowers it.
     */
    private static volatile int mLogLevel = INFO_LOG_LEVEL;

    /**
     * True only while deleteLogFiles runs. logMessage, logStats, logToXFile and logToUpgradeFile
     * drop their input while it is set, so nothing is queued to writers that are being cleared and
     * closed.
     */
    private static volatile boolean isRemoveLogsInprogress = false;
    

    /**
     * Event tags passed as the first argument of writeEvent; the number also forms the text tag,
     * e.g. event 6 is logged under the tag "Event 6".
     */
    public static final int LOG_EVENT_UNCAUGHT_EXCEPTION = 1;
    public static final int LOG_EVENT_REMOVE_CORP_CONTROL_EVENT = 2;
    public static final int LOG_EVENT_REG_FAILED_ERROR = 3;
    public static final int LOG_EVENT_ADMIN_DISABLED = 4;
    public static final int LOG_EVENT_APP_SHUTDOWN = 5;
    public static final int LOG_EVENT_APP_STARTUP = 6;
    public static final int LOG_APP_RESET_EVENT = 7;
    public static final int LOG_EVENT_BAD_INTENT_HANDLING = 8;

    
    /**
     * Each builder taken with newObject is returned with freeObject only after its text has been
     * copied out by toString.
     */
    private static final StringBuilderPool mStringBuilderPool = new StringBuilderPool(100);

    public static void setLogTag(String logTag) {
        loggerName = logTag;
    }

    /**
     * Synchronized together with stopFileLogging so start and stop cannot interleave. The three
     * main writers are always created; the stats writer only when statsLogFileName is non-null,
     * which logStats checks later. mWriteToFile is set last, so no logging call sees it true
     * before the writers exist. A second call only logs an error.
     */
    public static synchronized void startFileLogging(String agentLogFileBaseName, String xLogFileBaseName,
            String upgradeLogFileBaseName, String statsLogFileName) {

        if (mWriteToFile) {
            e(loggerName, "Already started file logging, doing nothing");
            return;
        }

        mLogFileWriter = new MaaS360LogFileWriter(agentLogFileBaseName);
        mXLogFileWriter = new MaaS360LogFileWriter(xLogFileBaseName);
        mUpgradeLogFileWriter = new MaaS360LogFileWriter(upgradeLogFileBaseName);

        Thread logFileWriterThread = new Thread(mLogFileWriter);
        logFileWriterThread.setName("MaaS360LogFileWriter");
        logFileWriterThread.start();

        Thread xLogFileWriterThread = new Thread(mXLogFileWriter);
        xLogFileWriterThread.setName("MaaS360LogFileWriter-X");
        xLogFileWriterThread.start();

        Thread upgradeLogFileWriterThread = new Thread(mUpgradeLogFileWriter);
        upgradeLogFileWriterThread.setName("MaaS360LogFileWriter-Upgrade");
        upgradeLogFileWriterThread.start();

        if (statsLogFileName != null) {
            mStatsLogFileWriter = new MaaS360LogFileWriter(statsLogFileName);
            Thread statsLogFileWriterThread = new Thread(mStatsLogFileWriter);
            statsLogFileWriterThread.setName("MaaS360LogFileWriter-Stats");
            statsLogFileWriterThread.start();
        }

        mWriteToFile = true;

    }

    /**
     * Stops each started writer but keeps the references, which closeLogFiles and clearQueue in
     * deleteLogFiles still use. Called before startFileLogging, or twice, it only logs an error.
     */
    public static synchronized void stopFileLogging() {
        if (!mWriteToFile) {
            e(loggerName, "Already stopped file logging, doing nothing");
            return;
        }

        mLogFileWriter.stop();
        mXLogFileWriter.stop();
        mUpgradeLogFileWriter.stop();
        if (mStatsLogFileWriter != null) {
            mStatsLogFileWriter.stop();
        }

        mWriteToFile = false;
    }

    public static int getLogLevel() {
        return mLogLevel;
    }

    public static void setLogLevel(int level) {
        mLogLevel = level;
    }

    /**
     * Sets one shared count of rolled files for every RollingLogFile at once; RollingLogFile
     * throws IllegalArgumentException for counts above MAX_ROLLING_LOG_FILE_COUNT (8).
     */
    public static void setMaxLogFileCount(int fileCount) {
        RollingLogFile.setMaxLogFileCount(fileCount);
    }

    public static void setWriteToConsole(boolean writeToConsole) {
        mWriteToConsole = writeToConsole;
    }

    /**
     * True at DEBUG (3) or VERBOSE (2).
     */
    public static boolean isDebugEnabled() {
        return mLogLevel <= DEBUG_LOG_LEVEL;
    }

    public static boolean isWriteToFile() {
        return mWriteToFile;
    }

    /**
     * Single sink for the level-filtered methods. The console copy is thread name | tag | message.
     * The file copy puts the time and level letter in front and ends with CRLF, e.g. time | D |
     * main | Net | connected. A null message leaves the text after the tag empty.
     */
    private static void logMessage(int level, String tag, String message, Throwable throwable) {
        // building msg
        if (isRemoveLogsInprogress)
            return;

        // Android Log levels and this class's constants share values, so Log.WARN (5) passes when
        // mLogLevel is INFO (4) and Log.DEBUG (3) does not.
        if (level >= mLogLevel) {
            StringBuilder msg = mStringBuilderPool.newObject();
            if (message == null) {
                msg.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ");
            } else {
                msg.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ")
                        .append(message);
            }
            // The throwable's toString goes on its own line, then appendExceptionString adds its
            // message, frames and cause chain.
            if (throwable != null) {
                msg.append("\r\n").append(throwable).append("\r\n");
                appendExceptionString(throwable, msg);
            }
            // Write to console
            if (mWriteToConsole) {
                // The class-wide loggerName is the console tag, not the caller's tag, which is
                // already inside msg.
                Log.println(level, loggerName, msg.toString());
            }

            if (mWriteToFile) {
                // The four inserts at index 0 run in reverse order, so the finished prefix reads
                // time, separator, level letter, separator, ahead of the thread name.
                msg.insert(0, " | ");
                msg.insert(0, getLogLevelChar(level));
                msg.insert(0, " | ");
                msg.insert(0, getCurrentTimeAsString());
                msg.append("\r\n");

                // Log to file if configured
                mLogFileWriter.queueForLogging(msg.toString());
            }

            mStringBuilderPool.freeObject(msg);
        }
    }

    private static String getCurrentTimeAsString() {
        return sDateFormatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Unknown levels fall back to 'D', e.g. a level of 9 is written as D.
     */
    private static char getLogLevelChar(int logLevel) {
        switch (logLevel) {
            case VERBOSE_LOG_LEVEL:
                return 'V';
            case DEBUG_LOG_LEVEL:
                return 'D';
            case INFO_LOG_LEVEL:
                return 'I';
            case WARN_LOG_LEVEL:
                return 'W';
            case ERROR_LOG_LEVEL:
                return 'E';
            case ASSERT_LOG_LEVEL:
                return 'A';
            default:
                return 'D';
        }
    }

    public static void d(String tag, String msg) {
        logMessage(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable e) {
        logMessage(Log.DEBUG, tag, null, e);
    }

    public static void d(String tag, String msg, Throwable e) {
        logMessage(Log.DEBUG, tag, msg, e);
    }

    public static void v(String tag, String msg) {
        logMessage(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, Throwable e) {
        logMessage(Log.VERBOSE, tag, null, e);
    }

    public static void v(String tag, String msg, Throwable e) {
        logMessage(Log.VERBOSE, tag, msg, e);
    }

    public static void i(String tag, String msg) {
        logMessage(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, Throwable e) {
        logMessage(Log.INFO, tag, null, e);
    }

    public static void i(String tag, String msg, Throwable e) {
        logMessage(Log.INFO, tag, msg, e);
    }

    public static void e(String tag, String msg) {
        logMessage(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable e) {
        logMessage(Log.ERROR, tag, null, e);
    }

    public static void e(String tag, String msg, Throwable e) {
        logMessage(Log.ERROR, tag, msg, e);
    }

    public static void w(String tag, String msg) {
        logMessage(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable e) {
        logMessage(Log.WARN, tag, null, e);
    }

    public static void w(String tag, String msg, Throwable e) {
        logMessage(Log.WARN, tag, msg, e);
    }

    /**
     * The x and logUpgrade variants apply no level check and write nothing to the console; the
     * text reaches a file only while file logging is on.
     */
    public static void x(String tag, String msg) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ")
                .append(msg);
        logToXFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    /**
     * Unlike logMessage, no line with the throwable's toString is added; only its message, frames
     * and causes follow the text.
     */
    public static void x(String tag, String msg, Throwable e) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ")
                .append(msg);
        appendExceptionString(e, msgBuilder);
        logToXFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    public static void x(String tag, Throwable e) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ");
        appendExceptionString(e, msgBuilder);
        logToXFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    /**
     * Same layout as x, but queued to the upgrade writer through logToUpgradeFile.
     */
    public static void logUpgrade(String tag, String msg) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ")
                .append(msg);
        logToUpgradeFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    public static void logUpgrade(String tag, String msg, Throwable e) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ")
                .append(msg);
        appendExceptionString(e, msgBuilder);
        logToUpgradeFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    public static void logUpgrade(String tag, Throwable e) {
        StringBuilder msgBuilder = mStringBuilderPool.newObject();
        msgBuilder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ");
        appendExceptionString(e, msgBuilder);
        logToUpgradeFile(msgBuilder.toString());
        mStringBuilderPool.freeObject(msgBuilder);
    }

    /**
     * Logs at INFO through logMessage and also writes the event to the Android event log. That
     * event log write is filtered neither by level nor by the removal flag.
     */
    public static void writeEvent(int event, String msg) {
        String tag = "Event " + event;
        logMessage(Log.INFO, tag, msg, null);
        EventLog.writeEvent(event, msg);
    }

    /**
     * logMessage prints the throwable at ERROR, and the event log receives the message-plus-stack
     * text from getExceptionString.
     */
    public static void writeEvent(int event, Throwable tr) {
        String tag = "Event " + event;
        logMessage(Log.ERROR, tag, null, tr);
        String msg = getExceptionString(tr);
        EventLog.writeEvent(event, msg);
    }

    /**
     * Appends, each on a new line, the message ("null" when absent) and every stack frame indented
     * by two tabs. It then recurses into the cause under a "Caused by:" line, so A caused by B
     * caused by C yields three blocks.
     */
    private static void appendExceptionString(Throwable exception, StringBuilder builder) {
        builder.append(System.getProperty("line.separator")).append(exception.getMessage());
        // Loop through the stack trace and add it to StringBuilder
        StackTraceElement[] stack = exception.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            builder.append(System.getProperty("line.separator"));
            builder.append("\t\t");
            builder.append(stack[i].toString());
        }

        // If there is a cause, recursively call this method with it to print
        // "caused by"
        Throwable cause = exception.getCause();
        if (cause != null) {
            builder.append(System.getProperty("line.separator")).append("Caused by: ");
            appendExceptionString(cause, builder);
        }
    }

    /**
     * Builds into a pooled builder and returns a separate String, so the builder can be freed
     * before returning.
     */
    public static String getExceptionString(Throwable exception) {
        StringBuilder builder = mStringBuilderPool.newObject();
        appendExceptionString(exception, builder);
        String result = builder.toString();
        mStringBuilderPool.freeObject(builder);
        return result;
    }

    /**
     * Writes five INFO lines (four below API 16) in whole megabytes, and integer division
     * truncates. For example, 1,610,612,736 available bytes divided by 1,048,576 gives 1536 MB. At
     * a threshold above INFO, nothing is written.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void logMemoryStats(Context context) {
        final MemoryInfo memoryInfo = new MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        long freeMemory = memoryInfo.availMem / FileUtils.ONE_MB;
        long threshold = memoryInfo.threshold / FileUtils.ONE_MB;
        long limitOfHeap = Runtime.getRuntime().maxMemory() / FileUtils.ONE_MB;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            long deviceMemory = memoryInfo.totalMem / FileUtils.ONE_MB;
            i(loggerName, "Device memory: " + deviceMemory + " MB");
        }
        i(loggerName, "Free memory: " + freeMemory + " MB");
        i(loggerName, "Threshold limit: " + threshold + " MB");
        i(loggerName, "InLowMemory: " + memoryInfo.lowMemory);
        i(loggerName, "Heap limit: " + limitOfHeap + " MB");
    }

    /**
     * Appends one tab-separated line to the stats file. The columns are free memory, threshold,
     * heap limit and device memory in KB (device is -1 below API 16), PSS, CPU fraction,
     * received,sent KB for this UID since boot, and network type. The calling thread blocks for at
     * least 360 ms while getCPUUsage samples. Only the stats writer is needed, not mWriteToFile.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void logStats(Context context) {
        if (isRemoveLogsInprogress)
            return;

        // The stats writer exists only when startFileLogging received a stats file name.
        if (mStatsLogFileWriter == null) {
            e(loggerName, "Stats log file writer not initialized");
            return;
        }

        d(loggerName, "Logging app stats");

        StringBuilder stats = mStringBuilderPool.newObject();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Log stats. The memory information collected is available memory, memory
        // threshold, max heap size, total device memory (on api 16+
        // devices) and PSS memory reported for the application PID. The
        // latter value is an approximation of the RAM being used by this
        // application, though not exact. Finally, this method checks for
        // data transferred cumulatively for this UID
        // (process) since device boot and shows the network currently
        // being used
        long freeMemory = memoryInfo.availMem / FileUtils.ONE_KB;
        stats.append(freeMemory).append("\t");
        long threshold = memoryInfo.threshold / FileUtils.ONE_KB;
        stats.append(threshold).append("\t");
        long limitOfHeap = Runtime.getRuntime().maxMemory() / FileUtils.ONE_KB;
        stats.append(limitOfHeap).append("\t");

        long deviceMemory = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            deviceMemory = memoryInfo.totalMem / FileUtils.ONE_KB;
        }
        stats.append(deviceMemory).append("\t");

        // Get the RAM in use by this application.
        int pid = android.os.Process.myPid();
        int[] pidArray = new int[1];
        pidArray[0] = pid;
        // Entries are joined by commas, e.g. 5120,64; a null result writes ? in this column.
        Debug.MemoryInfo[] debugMemInfo = activityManager.getProcessMemoryInfo(pidArray);
        if (debugMemInfo != null) {
            for (int i = 0; i < debugMemInfo.length; i++) {
                Debug.MemoryInfo curMemInfo = debugMemInfo[i];
                int totalPss = curMemInfo.getTotalPss();
                stats.append(totalPss);
                if (i != debugMemInfo.length - 1) {
                    stats.append(",");
                }
            }
            stats.append("\t");
        } else {
            stats.append("?").append("\t");
        }

        // Get the CPU usage
        float cpuUsage = getCPUUsage();
        stats.append(cpuUsage).append("\t");

        // Get the data used for this UID (which represents this application) since device boot till now.
        int uid = context.getApplicationInfo().uid;
        // Integer division by 1024 truncates, e.g. 10,500 received bytes becomes 10 KB.
        stats.append(TrafficStats.getUidRxBytes(uid) / FileUtils.ONE_KB).append(",");
        stats.append(TrafficStats.getUidTxBytes(uid) / FileUtils.ONE_KB).append("\t");

        // Finally to get the type of network used for data access currently,
        // get WIFI and Mobile data network. The isConnected() method returns
        // true if the network interface is connected to its remote peer.
        final ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // First check if wifi is connected
        if (wifiInfo != null && wifiInfo.isConnected()) {
            stats.append(2);
        }
        else if (mobileInfo != null && mobileInfo.isConnected()) {
            stats.append(1);
        } else {
            stats.append(0);
        }

        // Inserted at index 0 in reverse order, giving the prefix time ( letter )] ahead of the
        // stats. The letter reflects the current threshold mLogLevel, not the level of a message.
        stats.insert(0, "] ");
        stats.insert(0, ")");
        stats.insert(0, getLogLevelChar(mLogLevel));
        stats.insert(0, " (");
        stats.insert(0, getCurrentTimeAsString());
        stats.append("\r\n");

        mStatsLogFileWriter.queueForLogging(stats.toString());

        mStringBuilderPool.freeObject(stats);
    }

    /* Get the CPU load using /proc/stat.
     */
    private static float getCPUUsage() {
        // Reads the first /proc/stat line twice, 360 ms apart. Splitting on single spaces leaves
        // an empty token after cpu's doubled space, so tokens 2 to 8 are user, nice, system, idle,
        // iowait, irq and softirq. Idle is token 5; the other six count as busy.
        float cpuUsage;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            try {
                Thread.sleep(360);
            } catch (Exception e) {
                // ignore
            }
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" ");
            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Busy ticks over all ticks in the interval. With busy going from 1000 to 1030 and
            // idle from 3000 to 3090, the result is 30 / 120 = 0.25.
            cpuUsage = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
        } catch (NumberFormatException nfe) {
            d(loggerName, nfe);
            cpuUsage = -1.0f;
        } catch (IOException ioe) {
            e(loggerName, ioe);
            cpuUsage = 0.0f;
        }

        return cpuUsage;
    }

    public static void writeLog(int logLevel, String tag, String message) {
        writeLog(logLevel, tag, message, null);
    }

    /**
     * ASSERT is logged at debug level, and any level not matched here, e.g. 1 or 8, is dropped
     * without output.
     */
    public static void writeLog(int logLevel, String tag, String message, Throwable exception) {
        if (logLevel == ERROR_LOG_LEVEL) {
            e(tag, message, exception);

        } else if (logLevel == WARN_LOG_LEVEL) {
            w(tag, message, exception);

        } else if (logLevel == DEBUG_LOG_LEVEL) {
            d(tag, message, exception);

        } else if (logLevel == INFO_LOG_LEVEL) {
            i(tag, message, exception);

        } else if (logLevel == VERBOSE_LOG_LEVEL) {
            v(tag, message, exception);

        }else if (logLevel == ASSERT_LOG_LEVEL) {
            d(tag, message, exception);

        }
    }
    
    /**
     * The prefix is the time only, with no level letter. A message sent before startFileLogging or
     * after stopFileLogging is dropped.
     */
    public static void logToXFile(String message) {
        if (isRemoveLogsInprogress)
            return;
        if (mWriteToFile) {
            StringBuilder toWrite = mStringBuilderPool.newObject();
            toWrite.append(getCurrentTimeAsString());
            toWrite.append(" | ");
            toWrite.append(message);
            toWrite.append("\r\n");
            mXLogFileWriter.queueForLogging(toWrite.toString());
            mStringBuilderPool.freeObject(toWrite);
        }
    }

    public static void logToUpgradeFile(String message) {
        if (isRemoveLogsInprogress)
            return;
        
        if (mWriteToFile) {
            StringBuilder toWrite = mStringBuilderPool.newObject();
            toWrite.append(getCurrentTimeAsString());
            toWrite.append(" | ");
            toWrite.append(message);
            toWrite.append("\r\n");
            mUpgradeLogFileWriter.queueForLogging(toWrite.toString());
            mStringBuilderPool.freeObject(toWrite);
        }
    }
    
    /**
     * Switches only between DEBUG and INFO; VERBOSE has to be set through setLogLevel.
     */
    public static void toggleAppLevelDebugLogs(boolean enableDebugging) {
        if (enableDebugging) {
            setLogLevel(DEBUG_LOG_LEVEL);
        } else {
            setLogLevel(INFO_LOG_LEVEL);
        }
    }
    
    /**
     * Skipped only when the level is exactly DEBUG (3); at VERBOSE or INFO it proceeds. The flag
     * is raised first so new messages stop reaching the writers. Then each writer's queue is
     * cleared and its file closed before the directory is removed. The flag is lowered at the end.
     */
    public static void deleteLogFiles(String logFilesDirectory) {

        if (mLogLevel == DEBUG_LOG_LEVEL) {
            i(loggerName, "log level is set to debug, so skip deleting log files");
            return;
        }
        isRemoveLogsInprogress = true;
        clearQueue();
        i(loggerName, "Cleared the log messages in the queue");
        closeLogFiles();
        i(loggerName, "Closed the log file stream");
        deleteLogFileDirectory(logFilesDirectory);
        i(loggerName, "Deleted the log file directory");
        isRemoveLogsInprogress = false;
    }

    private static void closeLogFiles() {
        mLogFileWriter.close();
        mXLogFileWriter.close();
        mUpgradeLogFileWriter.close();
        if (mStatsLogFileWriter != null) {
            mStatsLogFileWriter.close();
        }
    }

    /**
     * Does nothing when the path is missing or is a plain file. Failures go straight to
     * android.util.Log because logMessage drops everything while the removal flag is set.
     */
    private static void deleteLogFileDirectory(String logFilesDirectory) {
        File logFilesDir = new File(logFilesDirectory);
        if (logFilesDir.exists() && logFilesDir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(logFilesDir);
            } catch (IOException e) {
                Log.e(loggerName, "Exception while deleting logs directory", e);
            }
        }
    }

    /**
     * The stats writer is optional, so it alone is null-checked.
     */
    private static void clearQueue() {
        mLogFileWriter.clearQueue();
        mXLogFileWriter.clearQueue();
        mUpgradeLogFileWriter.clearQueue();
        if (mStatsLogFileWriter != null) {
            mStatsLogFileWriter.clearQueue();
        }

    }
}
