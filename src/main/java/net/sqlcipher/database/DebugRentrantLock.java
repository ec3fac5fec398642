/*
 * Wraps ReentrantLock with an acquire path that, when verbose logging is on for
 * DebugMaas360DbLock, waits in five-second slices and writes a diagnostic report after each failed
 * slice. Each report records the database path, the waiting thread's stack, the owner's stack, the
 * hold count and the queued threads' stacks. It is handed to a per-lock single-thread executor,
 * which appends it to a file on external storage. Plain lock() is unchanged, so only callers of
 * lockWithDebugEnabled get the diagnostics.
 */
package net.sqlcipher.database;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DebugRentrantLock extends ReentrantLock {

	private static final String DEBUG_LOG_TAG = "DebugMaas360DbLock";
	private static final String TAG = "DebugRentrantLock";

	static final int MIN_WAITING_TIME_TO_LOG = 5; // in seconds
	static final int MAX_WAITING_TIME_TO_LOG = 25; // in seconds

	private String databasePath = null;
	/**
	 * Each thread keeps one runnable per lock, reused across its failed attempts instead of
	 * allocating a new one.
	 */
	private ThreadLocal<AnRLoggerRunnable> anrLoggerRunnable = new ThreadLocal<AnRLoggerRunnable>();

	/**
	 * Read once at class load, so changing the log level later has no effect on this process.
	 */
	private static final boolean IS_DEBUG_ENABLED_FOR_LOGGING = Log
			.isLoggable(DEBUG_LOG_TAG, Log.VERBOSE);
	private final ExecutorService anrLoggerScheduler = Executors
			.newSingleThreadExecutor();
	private static final String PROCESS_SPECIFIC_NAME = System
			.currentTimeMillis() + ""; // used for file
										// name, so each
										// process
										// get unique file

	public DebugRentrantLock(boolean fair) {
		super(fair);
	}

	public String getOwnerTrace() {
		// getOwner returns null when the lock is free, giving the fixed text instead of a stack.
		return getOwner() == null ? "No owner thread"
				: buildStringFromTrace(getOwner().getStackTrace());
	}

	public String getQueuedThreadsTrace() {
		StringBuilder sb = new StringBuilder();
		// The queued-thread list is a snapshot, and an empty queue yields the fixed message rather
		// than an empty string.
		if (this.getQueuedThreads().size() > 0) {
			for (Thread t : this.getQueuedThreads()) {
				sb.append("\n##THREAD BEGINS\n");
				sb.append(buildStringFromTrace(t.getStackTrace()));
				sb.append("\n##THREAD ENDS\n");
			}
			return sb.toString();
		} else {
			return "there are no queued threads";
		}
	}

	/**
	 * Each frame is prefixed with the line separator and two tabs; an empty array returns "".
	 */
	public static String buildStringFromTrace(
			StackTraceElement[] stackTraceElements) {
		String exceptionString = "";
		for (int index = 0; index < stackTraceElements.length; index++) {
			exceptionString += System.getProperty("line.separator") + "\t\t"
					+ stackTraceElements[index].toString();
		}
		return exceptionString;
	}

	@Override
	public void lock() {
		super.lock();
	}

	public void lockWithDebugEnabled() {
		if (IS_DEBUG_ENABLED_FOR_LOGGING) {
			// The total goes 5, 10, 15, 20, 25, then i=6 gives 30 and ends the loop, so there are
			// at most five timed attempts and about 25 seconds of waiting.
			for (int i = 1, totalTime = MIN_WAITING_TIME_TO_LOG; totalTime <= MAX_WAITING_TIME_TO_LOG; i++, totalTime = (i * MIN_WAITING_TIME_TO_LOG)) {
				boolean lockAcquired = false;
				try {
					// Returns as soon as the lock is taken within this slice, so no report is
					// written for waits under five seconds.
					lockAcquired = this.tryLock(MIN_WAITING_TIME_TO_LOG,
							TimeUnit.SECONDS);
					if (lockAcquired)
						return;

					StringBuilder anrHorrorBuffer = new StringBuilder();
					anrHorrorBuffer.append("##Database path is:"
							+ this.databasePath + "\n");
					anrHorrorBuffer.append("##Waited for " + totalTime
							+ " seconds to acquire the lock \n");
					anrHorrorBuffer
							.append("##Thread trying to get a lock##\n");
					anrHorrorBuffer.append("##Thread name:"
							+ Thread.currentThread().getName() + "\n");
					anrHorrorBuffer.append("##Thread id:"
							+ Thread.currentThread().getId() + "\n");
					anrHorrorBuffer.append("##Thread stack:Begin\n");
					anrHorrorBuffer.append(buildStringFromTrace(Thread
							.currentThread().getStackTrace()));
					anrHorrorBuffer.append("##Thread stack:End\n");
					anrHorrorBuffer.append("##Owner Thread:Begin\n");
					anrHorrorBuffer.append(getOwnerTrace() + "\n");
					anrHorrorBuffer.append("\n##Owner Thread:End\n");
					anrHorrorBuffer
							.append("##How many holds on this thread already:"
									+ this.getHoldCount() + "\n");
					anrHorrorBuffer
							.append("##how many threads are already queued for this lock:"
									+ this.getQueueLength() + "\n");
					anrHorrorBuffer.append("##printing queued threads##\n");
					anrHorrorBuffer.append(getQueuedThreadsTrace() + "\n");
					anrHorrorBuffer.append("\n########End#########\n");

					if (this.anrLoggerRunnable.get() == null) {
						this.anrLoggerRunnable.set(new AnRLoggerRunnable(
								Thread.currentThread().getName()));
					}
					this.anrLoggerRunnable.get().anrHorrorBufferString = anrHorrorBuffer
							.toString();
					// Logging runs on the executor so the waiting thread goes straight back to its
					// next tryLock.
					anrLoggerScheduler.submit(anrLoggerRunnable.get());

				} catch (InterruptedException e) {
					// The interrupt flag is restored and the loop stops, but the lock() below
					// still blocks without regard to interruption.
					Thread.currentThread().interrupt();
					break;
				}
			}
			// After the timed attempts are used up or interrupted, this blocks indefinitely, so
			// the method always returns holding the lock.
			this.lock();
		} else {
			this.lock();
		}

	}

	public String getDatabasePath() {
		return databasePath;
	}

	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	private static class AnRLoggerRunnable implements Runnable {
		/**
		 * Static, so writes from every lock instance's executor are serialized and reports in the
		 * shared file do not interleave.
		 */
		private static Object synLock = new Object();

		private String name = "";
		private String anrHorrorBufferString = "";

		public AnRLoggerRunnable(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			synchronized (synLock) {
				FileWriter out = null;
				try {
					// The buffer starts as "", so a runnable run before a report was stored writes
					// nothing.
					if (!anrHorrorBufferString.isEmpty()) {
						Log.v(TAG, "Writing thread is:" + this.name);
						Log.v(TAG, anrHorrorBufferString);
						char[] anrHorrorBuffer = anrHorrorBufferString
								.toCharArray();
						// Opens in append mode, so every report from this process accumulates in
						// the one file named by the class-load timestamp.
						out = new FileWriter(new File(Environment
								.getExternalStorageDirectory(),
								"anr_maas360SecureBrowser_"
								+ PROCESS_SPECIFIC_NAME + ".txt"), true);
						out.write("Writing thread is:" + this.name);
						out.write(anrHorrorBuffer);
					}
				} catch (IOException e) {
					Log.e(TAG, "writing to buffer failed");
				} finally {
					if (null != out) {
						// Close failures are ignored, since the report has already been written or
						// has failed.
						try {
							out.close();
						} catch (IOException stre) {

						}
					}
				}
			}
		}

	}
}
