/*
 * Runs as a background writer: callers enqueue messages with queueForLogging, and run writes them
 * one at a time to a RollingLogFile until stop is called, then drains what is left and closes the
 * file.
 */
package com.zalrenex.maas360.util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class will continuously write log messages received from queueForLogging to the log file
 * passed into its constructor.
 */
public class MaaS360LogFileWriter implements Runnable {
	private static final String ANDROID_LOG_TAG = MaaS360LogFileWriter.class.getSimpleName();
	/**
	 * Bounded to 100 messages; put blocks producers while the queue is full.
	 */
	private final LinkedBlockingQueue<String> mMessageQueue = new LinkedBlockingQueue<String>(100);
	private final RollingLogFile mRollingLogFile;
	
	private volatile boolean mIsActive;
	
	public MaaS360LogFileWriter(String logFileBasePath) {
		mRollingLogFile = new RollingLogFile(logFileBasePath);
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String message = null;
		mIsActive = true;
		
		// stop takes effect only after take returns, so a writer waiting on an empty queue keeps
		// waiting until a message or an interrupt arrives.
		while(mIsActive) {
			try {
				message = mMessageQueue.take();
			} catch (InterruptedException e) {
				Log.e(ANDROID_LOG_TAG, "Unexpected interruption", e);
				message = null;
			}
			
			if(message != null) {
				mRollingLogFile.log(message);
			}
		}
		
		// Messages still queued after stop are written before closing.
		while((message = mMessageQueue.poll()) != null) {
			mRollingLogFile.log(message);
		}

        mRollingLogFile.close();
	}
	
	public void queueForLogging(String message) {
		boolean isInterrupted = Thread.currentThread().isInterrupted();
		//Ensure this queue insertion is uninterrupted
		if(isInterrupted) {
			// Clears the interrupt flag so put does not throw at once; the flag is restored
			// afterwards.
			Thread.interrupted();
		}
		
        try {
            mMessageQueue.put(message);
        } catch(InterruptedException ie) {
            Log.e(ANDROID_LOG_TAG, "Unexpected interruption", ie);
        }
		
        //Re-interrupt thread
        if(isInterrupted) {
            Thread.currentThread().interrupt();
        }
	}
	
	public void stop() {
		mIsActive = false;
	}

	public void clearQueue() {
		mMessageQueue.clear();
	}

	public void close() {
		mRollingLogFile.close();
	}
}
