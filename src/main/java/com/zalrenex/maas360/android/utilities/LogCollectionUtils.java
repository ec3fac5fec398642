/*
 * Writes thread dumps for diagnostics into a logs folder that sits beside the app's files
 * directory. logCrashStackTraces builds a crash entry and appends it through RollingLogFile to
 * crash_stack_traces.txt, while logCurrentRunningThreads overwrites running_stack_traces.txt with
 * a timestamped dump. Both take the per-thread text from getStackTraces, which renders every live
 * thread with its state and frames. Both public methods are synchronized on the class, so they
 * never run at the same time and never use the shared date formatter at once. Failures are logged
 * and swallowed rather than thrown to the caller.
 */
package com.zalrenex.maas360.android.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360.util.RollingLogFile;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class LogCollectionUtils {

    private static final String TAG = LogCollectionUtils.class.getSimpleName();
    /**
     * Gives month-day-year with 24-hour time and milliseconds. SimpleDateFormat holds mutable
     * state, and it is only used inside the two class-synchronized methods, which serializes
     * access to it.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

    /**
     * Records one crash entry: a separator, the time, the crashing thread's name, the exception's
     * toString and the text from Maas360Logger.getExceptionString, then a dump of all threads with
     * the crashing one marked.
     */
    public synchronized static void logCrashStackTraces(Thread thread, Throwable uncaughtException, Context context) {
        try {
            Maas360Logger.i(TAG, "start collecting crash");
            // The logs directory is a sibling of files, not inside it: for a files dir of
            // /data/data/app/files this yields /data/data/app/logs/, with a trailing separator so
            // a file name can be appended directly.
            final String logDir = new StringBuilder(context.getFilesDir().getParentFile().getAbsolutePath())
                    .append(File.separator).append("logs").append(File.separator).toString();
            RollingLogFile crashFile = new RollingLogFile(new StringBuilder(logDir).append("crash_stack_traces.txt")
                    .toString());
            StringBuffer sb = new StringBuffer();
            sb.append("-------------------------------------------\n").append("CRASH AT: ")
                    .append(sDateFormat.format(new Date())).append("\n").append("THREAD: ").append(thread.getName())
                    .append("\n\n").append("UNCAUGHT EXCEPTION: ").append(uncaughtException.toString()).append("\n")
                    .append(Maas360Logger.getExceptionString(uncaughtException)).append("\n\n")
                    .append("STACK TRACES:\n\n");
            // getStackTraces returns null if building the dump fails; isEmpty treats null and ""
            // alike, so the entry is then written with only its header.
            final String stackTraces = getStackTraces(thread);
            if (!TextUtils.isEmpty(stackTraces)) {
                sb.append(stackTraces);
            }
            crashFile.log(sb.toString());
            // A new RollingLogFile is created on every call, so it is closed right after its
            // single write.
            crashFile.close();
            Maas360Logger.i(TAG, "finish collecting crash");
        } catch (Exception e) {
            // Catches everything, including a NullPointerException from a null thread or context,
            // so a failure while recording the crash does not propagate to the caller.
            Maas360Logger.e(TAG, "Failed to save crash stack trace", e);
        }
    }

    /**
     * Renders each thread as a header with name, priority, id, state, group and alive/interrupted
     * flags, then one "at" line per frame and a blank line. The thread identical to crashThread
     * gets " CRASHED" after its state; null marks none. Returns null on any exception.
     */
    private static String getStackTraces(Thread crashThread) {
        try {
            final StringBuffer sb = new StringBuffer();
            // A snapshot of the threads alive at this moment; the loop imposes no ordering, so
            // threads appear in whatever order the map iterates.
            final Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
            if (stackTraceMap != null) {
                for (final Iterator<Entry<Thread, StackTraceElement[]>> it = stackTraceMap.entrySet().iterator(); it
                        .hasNext();) {
                    Entry<Thread, StackTraceElement[]> entry = it.next();
                    Thread thread = entry.getKey();
                    StackTraceElement[] traces = entry.getValue();
                    if (thread != null) {
                        // For a thread named worker with priority 5 and id 12 in state WAITING
                        // this starts "worker" prio=5 tid=12 WAITING, followed by the " | group="
                        // and " | alive=... interrupted=..." lines.
                        sb.append("\"").append(thread.getName()).append("\"").append(" prio=")
                                .append(thread.getPriority()).append(" tid=").append(thread.getId()).append(" ")
                                .append(thread.getState())
                                .append(crashThread != null && crashThread == thread ? " CRASHED\n" : "\n")
                                .append(" | group=").append(thread.getThreadGroup()).append("\n").append(" | alive=")
                                .append(thread.isAlive()).append(" interrupted=").append(thread.isInterrupted())
                                .append("\n");
                    }
                    // A thread with no frames still gets its header and the separating blank line.
                    if (traces != null) {
                        for (final StackTraceElement traceElement : traces) {
                            sb.append("at ").append(traceElement.toString()).append("\n");
                        }
                    }
                    sb.append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            Maas360Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * Overwrites running_stack_traces.txt with a dump of all threads and returns true only if
     * writing, closing and the permission call all finish without an exception.
     */
    public synchronized static boolean logCurrentRunningThreads(Context context) {
        boolean res = false;
        FileWriter runningThreadsFileWriter = null;
        try {
            Maas360Logger.i(TAG, "start collecting running traces");
            final String logDir = new StringBuilder(context.getFilesDir().getParentFile().getAbsolutePath())
                    .append(File.separator).append("logs").append(File.separator).toString();
            File runningThreadsFile = new File(logDir, "running_stack_traces.txt");
            // FileWriter truncates an existing file, so only the latest dump is kept; it throws if
            // the logs directory is missing, which lands in the catch and returns false.
            runningThreadsFileWriter = new FileWriter(runningThreadsFile);
            StringBuffer sb = new StringBuffer();
            sb.append("-------------------------------------------\n").append("TRACES AT: ")
                    .append(sDateFormat.format(new Date())).append("\n").append("RUNNING TRACES:\n\n");
            // Passing null means no thread in this dump is tagged CRASHED.
            final String stackTraces = getStackTraces(null);
            if (!TextUtils.isEmpty(stackTraces)) {
                sb.append(stackTraces);
            }

            runningThreadsFileWriter.write(sb.toString());
            runningThreadsFileWriter.flush();
            runningThreadsFileWriter.close();
            // Runs after close so the mode is applied to the finished file; an exception here
            // leaves res false even though the dump is already on disk.
            FilePermissionUtils.setFilePermissions("775", runningThreadsFile.getAbsolutePath());
            Maas360Logger.i(TAG, "finish collecting running traces");
            res = true;
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Failed to save running stack trace", e);
            // closeQuietly ignores a null writer, covering failures before the FileWriter was
            // opened, and suppresses any error from closing.
            IOUtils.closeQuietly(runningThreadsFileWriter);
        }
        return res;
    }
}
