/*
 * Drives DebugRentrantLock's debug path and reads back what it writes. One thread holds the lock
 * while the test thread calls lockWithDebugEnabled, and the wait record written under external
 * storage is then checked. A latch makes sure the lock is taken before the debug wait starts, and
 * the owner releases it only once the record is complete.
 */
package net.sqlcipher.database;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DebugRentrantLockTest {

    // with its log tag at VERBOSE, each 5 s wait for the lock is written to external storage
    @Test
    public void recordsAWaitForTheLock() throws Exception {
        // Robolectric then treats this tag as loggable at VERBOSE.
        ShadowLog.setLoggable("DebugMaas360DbLock", Log.VERBOSE);
        final DebugRentrantLock lock = new DebugRentrantLock(true);
        lock.setDatabasePath("/data/kiosk.db");
        final CountDownLatch held = new CountDownLatch(1);
        // holds the lock until the wait has been written
        new Thread("lock owner") {
            @Override
            public void run() {
                lock.lock();
                held.countDown();
                try {
                    // Polling every 50 ms for the end marker keeps the test thread blocked until
                    // the whole record is on disk; unlock in finally releases it even on an error.
                    while (!report().endsWith("\n########End#########\n")) {
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    // released
                } finally {
                    lock.unlock();
                }
            }
        }.start();
        held.await();

        lock.lockWithDebugEnabled();
        assertTrue(lock.isHeldByCurrentThread());
        lock.unlock();
        String report = report();
        assertTrue(report.startsWith("Writing thread is:" + Thread.currentThread().getName() + "##Database path is:/data/kiosk.db\n"
                + "##Waited for 5 seconds to acquire the lock \n"));
        // The owner's stack frame in the anonymous thread class must appear, and the lack of a
        // 10-second entry shows only one wait was recorded.
        assertTrue(report.contains("##Owner Thread:Begin\n") && report.contains("DebugRentrantLockTest$1.run(")
                && !report.contains("Waited for 10 seconds"));
    }

    private static String report() throws Exception {
        File[] files = Environment.getExternalStorageDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().startsWith("anr_maas360SecureBrowser_");
            }
        });
        // Returns empty while no file with the prefix exists, so polling can start before the
        // first write.
        return files == null || files.length == 0 ? "" : FileUtils.readFileToString(files[0], StandardCharsets.UTF_8);
    }
}
